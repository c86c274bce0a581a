/*
 * Robolectric tests of the map screen: marker and polygon taps, the info panel and its gallery,
 * video, share and edit actions, map switching through the layers button, and back handling. Taps
 * go through the Google map object. Each tap or click runs idle and then settle, which advances
 * the main looper in 50 ms steps and drives computeScroll on the sliding panel and the drawer
 * layout by hand. Markers are identified by their tag: an Int for a location, or a Note or Region
 * object.
 */
package io.zaltalia.rdr2map

import android.content.Intent
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.maps.model.Marker
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.Region
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.gallery.YouTubePlayerFragment
import io.zaltalia.rdr2map.utils.CategoryVisibilityManager
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapScreenTest : AppTestSupport() {
    private lateinit var activity: MapActivity
    /**
     * A getter, so each read fetches the current map again after a relaunch or map switch.
     */
    private val map get() = (MapManager.instance as GoogleMapManager).googleMap!!
    private val panel get() = activity.infoPanel

    private fun locationIds() = map.markers.mapNotNull { it.tag as? Int }.toSet()

    /** The panel and the drawers slide; nothing draws here, so their settling is run by hand. */
    private fun settle() = repeat(20) {
        // Twenty rounds of 50 ms move the clock on by one second in total.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        activity.slidingPanel.computeScroll()
        activity.drawerLayout.computeScroll()
    }

    /**
     * first throws when no marker carries that location id.
     */
    private fun tap(locationId: Int) = tap(map.markers.first { it.tag == locationId })

    private fun tap(marker: Marker) {
        assertTrue(map.performMarkerClick(marker))
        idle()
        settle()
    }

    private fun click(view: View) {
        view.performClick()
        idle()
        settle()
    }

    /**
     * Pages are counted only while the gallery is visible. A hidden gallery, or a missing pager or
     * adapter, counts as 0.
     */
    private fun galleryPages() = panel.findViewById<View>(R.id.info_panel_gallery).takeIf { it.visibility == View.VISIBLE }
        ?.findViewById<ViewPager>(R.id.media_view_pager)?.adapter?.count ?: 0

    @Test
    fun proUserOpensALocationPlaysItsVideoSharesItAndSwitchesMap() {
        logIn()
        activity = launchMap()

        tap(100)
        assertEquals(PanelState.ANCHORED, activity.slidingPanel.panelState)
        assertEquals(listOf("Riverside", "Towns", "Found", "A small town by the river."), shownTexts(panel))
        assertTrue(panel.foundView.isChecked)
        // The icon drawable is polled for instead of being asserted at once.
        waitFor("category icon") { panel.iconView.drawable != null }
        // Location 100 has two gallery pages, so the page indicator is shown.
        assertEquals(2, galleryPages())
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.media_pager_indicator).visibility)

        click(panel.videoPlayButton)
        val player = activity.supportFragmentManager.findFragmentByTag("youtube_player") as YouTubePlayerFragment
        assertEquals("M7lc1UVf-VE", player.requireArguments().getString("video_id"))
        player.dismiss()
        idle()

        click(panel.shareButton)
        // Share starts a chooser that wraps an ACTION_SEND intent. Its text is the title, a blank
        // line, then the description.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Riverside\n\nA small town by the river.", share.getStringExtra(Intent.EXTRA_TEXT))

        assertEquals(View.VISIBLE, activity.layersButton.visibility)
        // For a pro user each layers click switches to the other map and shows a toast. After the
        // first click the island's locations 300 to 304 are drawn.
        click(activity.layersButton)
        assertEquals("Island map activated!", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf(300, 301, 302, 303, 304), locationIds())
        click(activity.layersButton)
        assertEquals("Frontier map activated!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mapDrawsShownCategoriesNotesAndRegionsAndEachMarkerKindHasItsInfo() {
        logIn()
        activity = launchMap()

        // Category 654 is hidden by the data; hiding Towns takes its locations off.
        assertTrue(locationIds().containsAll(listOf(100, 101, 102, 103, 110)))
        assertFalse(228 in locationIds() || 229 in locationIds())
        // Category 1 is hidden through CategoryVisibilityManager directly, with no idle before the
        // check. Its locations 100 to 102 go while 103 stays.
        CategoryVisibilityManager.instance.setCategoryVisible(AppSelectors.getCategory(store.state, 1)!!, false)
        assertTrue(locationIds().none { it in 100..102 } && 103 in locationIds())
        assertEquals(listOf("n1"), map.markers.mapNotNull { (it.tag as? Note)?.id })
        // The note marker carries its Note and each region marker its Region, here regions 1 to 3.
        assertEquals(listOf(1, 2, 3), map.markers.mapNotNull { (it.tag as? Region)?.id })

        tap(map.markers.first { it.tag is Note })
        assertEquals(listOf("Camp spot", "Note", "Edit", "Good place to rest"), shownTexts(panel))
        // The note panel's Edit opens the add-note dialog, which must be added under the tag
        // add_note_dialog.
        click(panel.editButton)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("add_note_dialog")?.isAdded == true)

        tap(map.markers.first { it.tag is Region })
        assertEquals(listOf("Northern Frontier", "Region"), shownTexts(panel))
        // Clicking the single drawn polygon puts its own title in the panel and leaves the panel
        // anchored.
        assertTrue(map.performPolygonClick(map.polygons.single()))
        idle()
        assertEquals("Lost Gold Field", panel.titleView.text.toString())
        assertEquals(PanelState.ANCHORED, activity.slidingPanel.panelState)

        // Dispatching SetShowNotes(false) to the store removes every note marker once idle has
        // run.
        store.dispatch(AppAction.SetShowNotes(false))
        idle()
        assertTrue(map.markers.none { it.tag is Note })
    }

    @Test
    fun oneImageStillGoesToTheGalleryWithoutDotsAndNoMediaShowsNone() {
        logIn()
        activity = launchMap()

        // Location 101 has one image: it gets one gallery page with no indicator and no video
        // button. Location 102 has no media, so the gallery is hidden, and it is not marked found.
        tap(101)
        assertEquals(1, galleryPages())
        assertEquals(View.GONE, panel.findViewById<View>(R.id.media_pager_indicator).visibility)
        assertEquals(View.GONE, panel.videoPlayButton.visibility)
        tap(102)
        assertEquals(0, galleryPages())
        assertFalse(panel.foundView.isChecked)
    }

    @Test
    fun panelTogglesBetweenAnchoredAndExpandedAndBackClosesADrawerFirst() {
        logIn()
        activity = launchMap()
        tap(100)

        // The panel and its title, icon and category views each toggle the panel to expanded and
        // back to anchored on a second click.
        for (view in listOf(panel, panel.titleView, panel.iconView, panel.categoryView)) {
            click(view)
            assertEquals(PanelState.EXPANDED, activity.slidingPanel.panelState)
            click(view)
            assertEquals(PanelState.ANCHORED, activity.slidingPanel.panelState)
        }

        activity.drawerLayout.openDrawer(Gravity.RIGHT, false)
        idle()
        // With the right drawer open, back only closes the drawer.
        activity.onBackPressed()
        settle()
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.RIGHT))
        assertFalse(activity.isFinishing)
        // With no drawer open, back finishes the activity even though the panel is still anchored
        // on a location.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun freeUserHasNoLayersButton() {
        logIn("free@example.com")
        activity = launchMap()

        assertEquals(View.GONE, activity.layersButton.visibility)
    }
}
