/*
 * Inflates its layout into itself, binds the pager and its dot indicator, and on each setItems
 * call builds a fresh adapter for the given items before tying the dots to that pager.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.MediaItem

/**
 * Pages through a location's images, with dots below.
 */
class MediaGalleryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.media_view_pager) lateinit var viewPager: ViewPager
    @BindView(R.id.media_pager_indicator) lateinit var viewPagerIndicator: SpringDotsIndicator

    init {
        LayoutInflater.from(context).inflate(R.layout.view_media_gallery, this, true)
        // Binding must come after the inflate, since both fields are looked up among the views
        // just added to this frame.
        ButterKnife.bind(this)
    }

    fun setItems(items: List<MediaItem>) {
        viewPager.adapter = MediaPagerAdapter(items)
        // The dots are attached after the adapter is set, so they count the pages of the new item
        // list.
        viewPagerIndicator.setViewPager(viewPager)
        // A single page needs no dots.
        viewPagerIndicator.visibility = if (items.size > 1) View.VISIBLE else View.GONE
    }
}
