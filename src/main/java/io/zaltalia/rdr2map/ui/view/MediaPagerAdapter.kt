package io.zaltalia.rdr2map.ui.view

import androidx.viewpager.widget.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.model.MediaItem

class MediaPagerAdapter(val items: List<MediaItem>) : PagerAdapter() {

    override fun getCount(): Int {
        return items.size
    }

    /**
     * instantiateItem returns the inflated view itself as the item, so identity comparison matches a view to its
     * item.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // Removes the view that instantiateItem added to the container.
        container.removeView(item as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val ctx = container.context
        val media = items[position]
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_media_image, container, false)
        // The layout is inflated without attaching, so it has to be added explicitly before being
        // returned.
        container.addView(view)

        val image = view.findViewById<ImageView>(R.id.photo)
        Glide.with(ctx).load(media.urlValue).into(image)

        return view
    }
}
