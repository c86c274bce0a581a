/*
 * Robolectric tests of the map search box. A query is typed and submitted with the search editor
 * action. The checks cover the backend request, the location markers left on the map with their
 * hues, and the visible categories in the store. The cases are: several matches highlighted with
 * categories hidden, a single match selected with its info panel, the toasts for no result, an
 * unknown map and an unreachable backend, and the box's two icons opening the drawers.
 */
package io.zaltalia.rdr2map

import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTestSupport() {
    private lateinit var activity: MapActivity
    /**
     * Looked up on each access, so it reads whichever activity the test launched last.
     */
    private val input get() = activity.searchBox.findViewById<EditText>(R.id.search_box_input)

    private fun search(query: String) {
        input.setText(query)
        // Submits as a keyboard's search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /** Location id -> marker hue of the location markers on the map. */
    private fun markers() = (MapManager.instance as GoogleMapManager).googleMap!!.markers
        .filter { it.tag is Int }.associate { it.tag as Int to it.icon.hue }

    private fun visibleCategories() = AppSelectors.getCategories(store.state).filter { it.isVisible }.map { it.id }

    @Test
    fun searchShowsOnlyTheFoundLocationsHighlightedAndClearingRestores() {
        logIn()
        activity = launchMap()
        val before = visibleCategories()
        val markersBefore = markers().keys

        search("camp")

        assertTrue(backend.requests.contains("GET /api/v1/search?query=camp&map_id=1"))
        val azure = BitmapDescriptorFactory.HUE_AZURE
        assertEquals(mapOf(103 to azure, 104 to azure), markers())
        // Only the matches stay, both in azure, while every category is hidden.
        assertEquals(emptyList<Int>(), visibleCategories())
        // A second search before clearing: clearing still restores what was visible before the first.
        search("lake")
        // The second search replaces the first one's markers instead of adding to them.
        assertEquals(mapOf(104 to azure, 114 to azure), markers())

        // Cleared on the other map (the PRO layers button switches): the first map's categories come back.
        activity.layersButton.performClick()
        activity.searchBox.findViewById<android.view.View>(R.id.search_box_clear).performClick()
        idle()
        activity.layersButton.performClick()
        idle()
        // Switching back lands on map 1, the map the search started on.
        assertEquals(1, store.state.mapState.currentMapId)
        assertEquals(before, visibleCategories())
        assertEquals(markersBefore, markers().keys)
    }

    @Test
    fun oneMatchIsSelectedWithItsInfoPanel() {
        activity = launchMap()
        search("riverside")

        val marker = (MapManager.instance as GoogleMapManager).markers().getLocationMarker(100)!!
        assertEquals(listOf(100), markers().keys.toList())
        // A single match is selected, so its info window and info panel show.
        assertTrue(marker.isInfoWindowShown)
        assertEquals("Riverside", activity.infoPanel.titleView.text.toString())
    }

    @Test
    fun noMatchUnknownMapAndFailureEachShowTheirToast() {
        activity = launchMap()
        search("nothing like this")
        assertEquals(activity.getString(R.string.progress_toast_no_results), ShadowToast.getTextOfLatestToast())

        // The backend no longer knows the app's map 1.
        val server = serveEditedData {
            // Renames map 1 to id 9 in the served data, keeping the whitespace, so a search on map
            // 1 finds no map at the backend.
            it.replaceFirst(Regex("\"id\": 1,(\\s*)\"title\": \"Frontier\""), "\"id\": 9,$1\"title\": \"Frontier\"")
        }
        search("camp")
        assertEquals(activity.getString(R.string.error_no_results), ShadowToast.getTextOfLatestToast())

        server.stop()
        search("lake")
        // With the server stopped, the request fails and shows the loading error instead of the
        // no-results toast.
        assertEquals(activity.getString(R.string.error_loading_data), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theBoxIconsOpenTheCategoryDrawerAndTheUserPanel() {
        activity = launchMap()
        activity.searchBox.leftIcon.performClick()
        settleDrawers(activity)
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.LEFT))
        activity.drawerLayout.closeDrawers()
        activity.searchBox.rightIcon.performClick()
        settleDrawers(activity)
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.RIGHT))
    }
}
