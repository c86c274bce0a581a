/*
 * Binds a CategoryViewHolder's four view fields for ButterKnife. The constructor looks up each
 * required view by id, and unbind sets the fields back to null. unbind may be called only once.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.UiThread

import butterknife.Unbinder
import butterknife.internal.Utils

import io.zaltalia.rdr2map.R

// ButterKnife finds this class by the holder's binary name plus "_ViewBinding".
class `CategoryProgressAdapter$CategoryViewHolder_ViewBinding` @UiThread constructor(target: CategoryProgressAdapter.CategoryViewHolder, source: View) : Unbinder {
    /**
     * target is nullable so that unbind can clear it and detect a second call.
     */
    private var target: CategoryProgressAdapter.CategoryViewHolder? = target

    init {
        // findRequiredViewAsType throws if the id is missing or the view has another type, so a
        // finished bind leaves every field non-null.
        target.title = Utils.findRequiredViewAsType(source, R.id.category_title, "field 'title'", TextView::class.java)
        target.icon = Utils.findRequiredViewAsType(source, R.id.category_icon, "field 'icon'", ImageView::class.java)
        target.progress = Utils.findRequiredViewAsType(source, R.id.category_progress, "field 'progress'", TextView::class.java)
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.category_progress_bar, "field 'progressBar'", ProgressBar::class.java)
    }

    override fun unbind() {
        // A second unbind throws, because target was cleared by the first.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.title = null
        target.icon = null
        target.progress = null
        target.progressBar = null
    }
}
