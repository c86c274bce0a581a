/*
 * Vertical layout that inflates view_info_panel, binds its views and fills them for one map pick
 * at a time. setMarker and setPolygon read the map object's tag and route to setLocation, setNote,
 * setRegion or clear, and each of those starts with clear so nothing from the previous pick
 * remains. The location, note and videoId fields record the current pick and drive the found chip,
 * edit button, play button and video playback. Found-state changes go to the server and, on
 * success, to the store and the activity's refresh calls; those requests are disposed when the
 * view leaves the window.
 */
package io.zaltalia.rdr2map.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.chip.Chip
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.gallery.YouTubePlayerFragment
import io.zaltalia.rdr2map.utils.CategoryIconProvider
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.toast
import timber.log.Timber

/**
 * The sliding panel's content: what was picked on the map (a location, a note or a region).
 * MapActivity sets its own click listeners on the panel, iconView, categoryView and titleView.
 */
class InfoPanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.info_panel_icon) lateinit var iconView: ImageView
    @BindView(R.id.info_panel_title) lateinit var titleView: TextView
    @BindView(R.id.info_panel_category) lateinit var categoryView: TextView
    @BindView(R.id.info_panel_description) lateinit var descriptionView: TextView
    @BindView(R.id.info_panel_image) lateinit var imageView: ImageView
    @BindView(R.id.info_panel_video_play) lateinit var videoPlayButton: ImageView
    @BindView(R.id.info_panel_found) lateinit var foundView: Chip
    @BindView(R.id.info_panel_edit) lateinit var editButton: Chip
    @BindView(R.id.info_panel_share) lateinit var shareButton: View

    /**
     * Shows the location's non-video media; it stays hidden after clear until showMedia finds
     * images.
     */
    private val galleryView: MediaGalleryView

    /**
     * At most one of location and note is set at a time, because every setter clears first; a
     * region sets neither.
     */
    private var location: Location? = null
    private var note: Note? = null
    /**
     * urlValue of the current location's first video, read by playVideo; null keeps the play
     * button hidden.
     */
    private var videoId: String? = null

    private val disposables = CompositeDisposable()

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_info_panel, this, true)
        // Binding must follow the inflate so the annotated views already exist under this layout.
        ButterKnife.bind(this)
        galleryView = findViewById(R.id.info_panel_gallery)

        foundView.setOnClickListener { onFoundClick() }
        // Does nothing unless the panel currently shows a note.
        editButton.setOnClickListener { note?.let { (context as MapActivity).showEditNoteDialog(it) } }
        shareButton.setOnClickListener { share() }
        videoPlayButton.setOnClickListener { playVideo() }
    }

    /**
     * A marker's tag is a location id, a Note or a Region (see MapOverlayManager).
     */
    fun setMarker(marker: Marker) {
        // A tag of 42 shows location 42 from the store, a Note or Region shows that object, and
        // any other tag, null included, empties the panel.
        when (val tag = marker.tag) {
            is Int -> showLocationById(tag)
            is Note -> setNote(tag)
            is Region -> setRegion(tag)
            else -> clear()
        }
    }

    /**
     * A polygon's tag is the id of the location it outlines.
     */
    fun setPolygon(polygon: Polygon) {
        // A tag that is not an Int, such as null, clears the panel rather than leaving the old
        // content.
        val id = polygon.tag as? Int
        if (id == null) clear() else showLocationById(id)
    }

    fun setLocation(location: Location) {
        clear()
        this.location = location

        // A category missing from the store leaves the category text empty and the icon blank,
        // since clear already removed the old icon.
        val category = AppSelectors.getCategory(store.state, location.categoryId)
        titleView.text = location.name
        categoryView.text = category?.title ?: ""
        descriptionView.text = location.description ?: ""
        if (category != null) {
            Glide.with(this).load(CategoryIconProvider.categoryIconUrl(category)).into(iconView)
        }

        // The found chip appears only for a logged-in user; otherwise it stays hidden and
        // unchecked from clear.
        if (UserManager.instance.isLoggedIn()) {
            foundView.isChecked = LocationSelectors.foundLocationIds(store.state).contains(location.id)
            foundView.visibility = View.VISIBLE
        }

        showMedia(location)
    }

    fun setNote(note: Note) {
        clear()
        this.note = note

        titleView.text = note.title
        // Notes get no icon, media or found chip, which clear already hid; only the edit button is
        // shown.
        categoryView.text = "Note"
        descriptionView.text = note.description
        editButton.visibility = View.VISIBLE
    }

    /**
     * Resets every field and view the setters write, so each setter can start from an empty panel.
     */
    fun clear() {
        location = null
        note = null
        videoId = null

        // Clearing through Glide cancels pending loads, so a slow image for the previous pick
        // cannot land on the new content.
        Glide.with(this).clear(iconView)
        Glide.with(this).clear(imageView)
        iconView.setImageDrawable(null)
        imageView.setImageDrawable(null)
        titleView.text = ""
        categoryView.text = ""
        descriptionView.text = ""

        imageView.visibility = View.GONE
        videoPlayButton.visibility = View.GONE
        galleryView.visibility = View.GONE
        foundView.visibility = View.GONE
        foundView.isChecked = false
        editButton.visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        // Disposes found-state requests so their callbacks no longer run for a detached panel.
        disposables.clear()
        super.onDetachedFromWindow()
    }

    private fun showLocationById(id: Int) {
        // Locations are keyed by id in the map state; an id with no entry clears the panel.
        val location = store.state.mapState.locations[id]
        if (location == null) clear() else setLocation(location)
    }

    /**
     * Shows only the name and a Region label; location and note stay null, so the chip and the
     * edit button stay hidden.
     */
    private fun setRegion(region: Region) {
        clear()
        titleView.text = region.name
        categoryView.text = "Region"
    }

    /**
     * The gallery pages through the images. A video shows the play button.
     */
    private fun showMedia(location: Location) {
        // Anything not typed video counts as an image, e.g. media [image, video, photo] gives two
        // gallery pages and uses the video for the play button.
        val images = location.media.filter { it.type != "video" }
        videoId = location.media.firstOrNull { it.type == "video" }?.urlValue

        // With no images the gallery stays hidden from clear, and without a video the play button
        // does too.
        if (images.isNotEmpty()) {
            galleryView.setItems(images)
            galleryView.visibility = View.VISIBLE
        }
        if (videoId != null) {
            videoPlayButton.visibility = View.VISIBLE
        }
    }

    private fun onFoundClick() {
        // Only a shown location can be marked; otherwise the tap sends nothing.
        val location = location ?: return
        // The chip has already toggled itself; its new state is what the server is told.
        val found = foundView.isChecked
        // Checked calls updateUserLocation and unchecked calls deleteUserLocation, for this one
        // id.
        val request = if (found) {
            ApiClient.apiService.updateUserLocation(location.id)
        } else {
            ApiClient.apiService.deleteUserLocation(location.id)
        }

        request.applySchedulers()
            .subscribe({
                // The store changes only after the server confirms, using a one-element id list.
                val ids = listOf(location.id)
                store.dispatch(if (found) AppAction.MarkLocations(ids) else AppAction.UnmarkLocations(ids))
                (context as? MapActivity)?.let {
                    it.refreshMap()
                    it.refreshUserPanel()
                }
            }, {
                Timber.w(it)
                // The chip is reverted only if the panel still shows the same location, so a
                // failure arriving after the user picked something else leaves that pick's chip
                // alone.
                if (this.location?.id == location.id) foundView.isChecked = !found
                context.toast("Couldn't update the location")
            })
            .addTo(disposables)
    }

    private fun playVideo() {
        // Needs both a video id and an AppCompatActivity host to show the dialog; otherwise the
        // tap does nothing.
        val videoId = videoId ?: return
        val activity = context as? AppCompatActivity ?: return
        YouTubePlayerFragment.newInstance(videoId).show(activity.supportFragmentManager, "youtube_player")
    }

    private fun share() {
        val title = titleView.text.toString()
        // Blank parts are dropped before joining, e.g. a title with an empty description shares
        // only the title, with no trailing blank lines.
        val text = listOf(title, descriptionView.text.toString())
            .filter { it.isNotBlank() }
            .joinToString("\n\n")

        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, text)
        // The chooser asks the user which app receives the text each time.
        context.startActivity(Intent.createChooser(intent, "Share"))
    }
}
