/*
 * Binds an InfoViewHolder's title and button for ButterKnife, and unbind sets both back to null.
 * Like the category binding, it can be unbound only once.
 */
package io.zaltalia.rdr2map.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.annotation.UiThread

import butterknife.Unbinder
import butterknife.internal.Utils

import io.zaltalia.rdr2map.R

// ButterKnife finds this class by the holder's binary name plus "_ViewBinding".
class `CategoryProgressAdapter$InfoViewHolder_ViewBinding` @UiThread constructor(target: CategoryProgressAdapter.InfoViewHolder, source: View) : Unbinder {
    private var target: CategoryProgressAdapter.InfoViewHolder? = target

    init {
        target.title = Utils.findRequiredViewAsType(source, R.id.info_title, "field 'title'", TextView::class.java)
        // The button is looked up without a type check, so any View with this id is accepted.
        target.button = Utils.findRequiredView(source, R.id.info_button, "field 'button'")
    }

    override fun unbind() {
        // target is cleared here, so a later call finds null and throws.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.title = null
        target.button = null
    }
}
