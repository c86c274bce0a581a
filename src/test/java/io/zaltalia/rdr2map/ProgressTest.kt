/*
 * Robolectric tests of progress tracking: marking locations found, tracking and hiding categories
 * from the user panel, the long-press menu with highlight, reset and untrack, and account resets.
 * Each check is made against the GoogleMap markers, the panel texts, the store state and the
 * backend request log. Markers are found by their Int tag, which holds the location id. The dialog
 * helpers drive the latest AlertDialog by list entry or by positive button, and every helper idles
 * the looper after acting so the next assertion sees the result.
 */
package io.zaltalia.rdr2map

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.fragment.UpgradeFragment
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ProgressTest : AppTestSupport() {
    /**
     * Throws if the map manager is not a GoogleMapManager or its map is still null.
     */
    private val map: GoogleMap get() = (MapManager.instance as GoogleMapManager).googleMap!!

    /**
     * first throws when no marker carries that id.
     */
    private fun marker(id: Int) = map.markers.first { it.tag == id }

    /**
     * Markers whose tag is not an Int are left out.
     */
    private fun shownIds() = map.markers.mapNotNull { it.tag as? Int }.toSet()

    private fun openPanel(activity: MapActivity): List<String> {
        activity.drawerLayout.openDrawer(Gravity.RIGHT, false)
        idle()
        return shownTexts(activity.userPanel.recyclerView)
    }

    /** The tracked row of this category title. */
    private fun row(activity: MapActivity, title: String): View {
        val list = activity.userPanel.recyclerView
        // Searches only the rows the RecyclerView has laid out, and first throws when no row shows
        // the title.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { title in shownTexts(it) }
    }

    /** Picks an entry of the latest dialog's list; returns the entries. */
    private fun pick(entry: String): List<String> {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        val entries = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        // Returns the entries read before the click, so callers can check the menu's contents and
        // order.
        list.performItemClick(null, entries.indexOf(entry), 0)
        idle()
        return entries
    }

    private fun confirm(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is read before the click that closes the dialog.
        val message = shownTexts(dialog.window!!.decorView).joinToString("\n")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return message
    }

    @Test
    fun markFoundTrackACategoryAndToggleWhatIsShown() {
        logIn()
        val activity = launchMap()
        val panel = activity.userPanel
        // Each tracked category is followed by its found / total count.
        assertEquals(listOf("Legendary Animals", "1 / 3", "Arrowheads", "1 / 1"), openPanel(activity).take(4))
        val bar = row(activity, "Legendary Animals").findViewById<ProgressBar>(R.id.category_progress_bar)
        assertEquals(listOf(1, 3), listOf(bar.progress, bar.max))
        assertEquals("Found locations (5)", panel.toggleFoundLocationsButton.text.toString())

        // The found chip marks, a second tap unmarks.
        map.performMarkerClick(marker(111))
        activity.infoPanel.foundView.performClick()
        idle()
        assertEquals("PUT /api/v1/user/locations/111", backend.requests.last())
        assertEquals("Found locations (6)", panel.toggleFoundLocationsButton.text.toString())
        assertTrue(shownTexts(panel.recyclerView).contains("2 / 3"))
        // A found marker is drawn at half alpha, and unmarking restores full alpha.
        assertEquals(0.5f, marker(111).alpha)
        activity.infoPanel.foundView.performClick()
        idle()
        assertEquals("DELETE /api/v1/user/locations/111", backend.requests.last())
        assertEquals("Found locations (5)", panel.toggleFoundLocationsButton.text.toString())
        assertEquals(1f, marker(111).alpha)

        // The found-locations button hides and shows the found ones.
        panel.toggleFoundLocationsButton.performClick()
        // Of locations 110..112, only 110 is found, so hiding found locations leaves 111 and 112.
        assertEquals(setOf(111, 112), shownIds().filter { it in 110..112 }.toSet())
        panel.toggleFoundLocationsButton.performClick()
        assertTrue(110 in shownIds())

        // The info row lists the untracked categories by name and tracks the picked one.
        panel.recyclerView.findViewById<View>(R.id.info_button).performClick()
        val names = pick("Towns")
        // The list holds 20 untracked categories, sorted by name, and the tracked Arrowheads is
        // not among them.
        assertEquals(20, names.size)
        assertEquals(names.sorted(), names)
        assertFalse(names.contains("Arrowheads"))
        assertEquals("POST /api/v1/user/categories category=1", backend.requests.last())
        assertTrue(shownTexts(panel.recyclerView).containsAll(listOf("Towns", "2 / 3")))

        // A tap on a tracked row hides, a second shows its category.
        row(activity, "Towns").performClick()
        // Location 100 belongs to Towns, which was tracked just above.
        assertFalse(100 in shownIds())
        row(activity, "Towns").performClick()
        assertTrue(100 in shownIds())
    }

    @Test
    fun aFreeUserTrackingTwoCategoriesGetsTheUpgradeDialog() {
        logIn("free@example.com")
        // Categories are added straight through the API, and the second logIn reloads the user so
        // the app starts with two tracked.
        ApiClient.apiService.addCategory(1).blockingAwait()
        ApiClient.apiService.addCategory(2).blockingAwait()
        logIn("free@example.com")
        val activity = launchMap()
        openPanel(activity)

        activity.userPanel.recyclerView.findViewById<View>(R.id.info_button).performClick()
        idle()
        val upgrade = activity.supportFragmentManager.findFragmentByTag("upgrade_dialog") as UpgradeFragment
        assertEquals("Free users can only track 2 categories at a time. Upgrade your account to PRO to track unlimited categories!",
            upgrade.messageView.text.toString())
    }

    @Test
    fun longPressHighlightsResetsAndUntracks() {
        logIn()
        val activity = launchMap()
        openPanel(activity)

        row(activity, "Legendary Animals").performLongClick()
        assertEquals(listOf("Highlight Locations", "Untrack Category", "Reset Category Progress"), pick("Highlight Locations"))
        // Highlighting leaves only the category's three locations on the map, drawn in azure.
        assertEquals(setOf(110, 111, 112), shownIds())
        assertEquals(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE), marker(111).icon)
        // The pick also closes the right drawer.
        settleDrawers(activity)
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.RIGHT))

        openPanel(activity)
        row(activity, "Legendary Animals").performLongClick()
        pick("Reset Category Progress")
        // One found location, 110, is unmarked, so the found count drops from 5 to 4.
        assertTrue(confirm().contains("This will unmark 1 locations."))
        assertEquals("POST /api/v1/user/categories/10/reset", backend.requests.last())
        assertFalse(110 in LocationSelectors.foundLocationIds(store.state))
        assertEquals("Found locations (4)", activity.userPanel.toggleFoundLocationsButton.text.toString())

        row(activity, "Legendary Animals").performLongClick()
        pick("Untrack Category")
        confirm()
        assertEquals("DELETE /api/v1/user/categories/10", backend.requests.last())
        assertFalse(shownTexts(activity.userPanel.recyclerView).contains("Legendary Animals"))
    }

    @Test
    fun resetCallsResetOnTheBackendAndUnmarkInTheApp() {
        logIn()
        val activity = launchMap()

        // Sends category_ids=1 and drops that category's found locations, leaving 110, 200 and
        // 202.
        activity.resetFoundLocations(1)
        idle()
        assertEquals("POST /api/v1/account/reset game_id=1&category_ids=1", backend.requests.last())
        assertEquals(setOf(110, 200, 202), LocationSelectors.foundLocationIds(store.state))

        activity.resetAllFoundLocations()
        idle()
        assertEquals("POST /api/v1/account/reset game_id=1", backend.requests.last())
        assertEquals(emptySet<Int>(), store.state.userState.foundLocations.values.flatten().toSet())
        // Resetting everything empties both the app state and the backend's copy of the user's
        // locations.
        assertEquals(emptySet<Int>(), ApiClient.apiService.fetchFullUser().blockingFirst().locations.toSet())
    }
}
