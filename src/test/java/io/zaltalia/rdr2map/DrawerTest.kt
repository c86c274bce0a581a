/*
 * Robolectric tests of the map screen's left drawer. They bind drawer rows through the
 * RecyclerView's adapter, click them, and check the effect in three places: the store's category
 * state, the markers on the Google map, and the visibility saved by CategoryVisibilityStore. Rows
 * are found by the first text they show, not by laying the list out. Every tap runs idle after its
 * click so that nothing is asserted before the queued work has run. Each test assigns the activity
 * field from launchMap, and a relaunch replaces it.
 */
package io.zaltalia.rdr2map

import android.graphics.Paint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.domain.SessionManager
import io.zaltalia.rdr2map.model.Category
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.adapter.CategoryAdapter
import io.zaltalia.rdr2map.utils.CategoryVisibilityStore
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class DrawerTest : AppTestSupport() {
    /**
     * Assigned by each test before any helper runs; the helpers read the drawer through it, and
     * lateinit throws if it is read first.
     */
    private lateinit var activity: MapActivity

    /**
     * The cast and the !! fail the test when the shared manager is not the Google one or its map
     * is not ready.
     */
    private fun map() = (MapManager.instance as GoogleMapManager).googleMap!!

    /** Ids of the locations drawn on the map. */
    private fun shown() = map().markers.mapNotNull { it.tag as? Int }.toSet()

    /** The drawer row whose first text starts with title, bound through the adapter. */
    private fun row(title: String): RecyclerView.ViewHolder {
        val list = activity.navigationView.recyclerView
        val adapter = list.adapter!!
        // Each position gets a fresh holder from createViewHolder plus bindViewHolder, so the
        // result follows the adapter's current data without any layout pass. The first matching
        // row wins, and first throws if no row's first text starts with title.
        return (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
        }.first { shownTexts(it.itemView).firstOrNull()?.startsWith(title) == true }
    }

    private fun tap(title: String) {
        // A header row is clicked on its title view and any other row on its whole item view; a
        // header's expand button is clicked separately by the tests.
        row(title).let { (it as? CategoryAdapter.HeaderViewHolder)?.title ?: it.itemView }.performClick()
        idle()
    }

    /**
     * The !! fails the test when the id is not among the store's categories.
     */
    private fun isVisible(categoryId: Int) = AppSelectors.getCategory(store.state, categoryId)!!.isVisible

    @Test
    fun drawerChoosesWhatTheMapShows() {
        // The free account is used so that the premium category is locked and the upgrade button
        // offers PRO.
        logIn("free@example.com")
        activity = launchMap()
        val drawer = activity.navigationView
        // The drawer is opened without animation and then idled, so it is open before any row is
        // read.
        activity.drawerLayout.openDrawer(Gravity.LEFT, false)
        idle()

        assertEquals(listOf("Towns", "3"), shownTexts(row("Towns").itemView))
        // Tapping Towns hides its locations: ids 100 to 102 leave the map while 103 and 104 stay.
        // The row is then rebound, and its title must carry the strike-through paint flag.
        tap("Towns")
        assertTrue(shown().containsAll(listOf(103, 104)) && shown().none { it in 100..102 })
        val towns = row("Towns") as CategoryAdapter.CategoryViewHolder
        assertTrue(towns.title.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)

        // A free user may not use the premium category: locked, and a tap says how to unlock it.
        assertEquals(listOf("Legendary Animals  PRO"), shownTexts(row("Legendary").itemView))
        tap("Legendary")
        // The latest dialog's decor view is scanned for text, and its first text must begin with
        // the upgrade prompt.
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)[0].startsWith("Upgrade to PRO"))

        val header = row("Places") as CategoryAdapter.HeaderViewHolder
        // Collapsing Places sets its child rows' height to 0 instead of removing them, so row()
        // still finds Camps. The header is rebound before the second click, which restores
        // WRAP_CONTENT.
        header.expandButton.performClick()
        assertEquals(0, row("Camps").itemView.layoutParams.height)
        (row("Places") as CategoryAdapter.HeaderViewHolder).expandButton.performClick()
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row("Camps").itemView.layoutParams.height)

        // A long press on a category row opens an AlertDialog listing that category's locations by
        // name.
        row("Camps").itemView.performLongClick()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val names = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it) }
        assertEquals(listOf("Hunter's Camp", "Lakeside Camp"), names)
        // Picking position 1 chooses Lakeside Camp. It must close the drawer, move the camera to
        // that camp's latitude and fill the info panel.
        picker.listView.performItemClick(null, 1, 1L)
        // The drawer's closing is settled before isDrawerOpen is checked.
        settleDrawers(activity)
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.LEFT))
        assertEquals(-51.8, map().cameraPosition.target.latitude, 0.001)
        assertEquals("Lakeside Camp", activity.infoPanel.titleView.text.toString())

        val regions = drawer.regionSelectorPicker
        // Each entry is read from getDropDownView. Child regions are listed after their parent
        // with a four-space and dash prefix, and the expected list checks that prefix.
        val regionNames = (0 until regions.adapter.count).map { (regions.adapter.getDropDownView(it, null, regions) as TextView).text }
        assertEquals(listOf("Northern Frontier", "    - Pine Valley", "    - Stone Ridge"), regionNames)
        // Selecting position 1, Pine Valley, must move the camera to zoom 6 at latitude -36.
        regions.setSelection(1)
        idle()
        assertEquals(6f, map().cameraPosition.zoom, 0f)
        assertEquals(-36.0, map().cameraPosition.target.latitude, 0.001)

        assertEquals("Upgrade to PRO", drawer.upgradeButton.text.toString())
        drawer.upgradeButton.performClick()
        idle()
        // For a free user the upgrade button shows the PRO text, and clicking it adds a fragment
        // tagged upgrade_dialog.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("upgrade_dialog"))

        // The drawer is opened again so the test can check that switching maps closes it.
        activity.drawerLayout.openDrawer(Gravity.LEFT, false)
        // Position 1 in the map picker is map id 2. Choosing it replaces the drawn locations with
        // 300 to 304, hides the region selector and swaps the category rows for the new map's.
        drawer.mapPicker.setSelection(1)
        settleDrawers(activity)
        assertEquals(2, store.state.mapState.currentMapId)
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.LEFT))
        assertEquals(setOf(300, 301, 302, 303, 304), shown())
        assertEquals(View.GONE, drawer.regionSelectorView.visibility)
        assertEquals(listOf("Points of Interest"), shownTexts(row("Points").itemView))

        // After a restart the picker starts on the map in use.
        activity = launchMap()
        // The relaunched screen reads currentMapId 2 from the store and sets the picker to
        // position 1 instead of 0.
        assertEquals(1, activity.navigationView.mapPicker.selectedItemPosition)
        assertEquals(2, store.state.mapState.currentMapId)
    }

    @Test
    fun headerShowsAMostlyHiddenGroupElseHidesIt() {
        // No logIn here, so the upgrade button asks the user to log in.
        activity = launchMap()
        assertEquals("Log in to unlock PRO", activity.navigationView.upgradeButton.text.toString())

        // Places holds categories 1 and 2, which cover locations 100 to 104. With both visible a
        // header tap hides both, and with none visible the next tap shows both.
        tap("Places")
        assertFalse(isVisible(1) || isVisible(2))
        assertTrue(shown().none { it in 100..104 })
        tap("Places")
        assertTrue(isVisible(1) && isVisible(2))
        assertTrue(shown().containsAll((100..104).toList()))
        // A tie (one shown, one hidden) hides the group.
        tap("Towns")
        // Towns was hidden just before this tap, so one of two is visible, and that tie hides the
        // group.
        tap("Places")
        assertFalse(isVisible(1) || isVisible(2))
        // 15 of the 16 collectibles are visible (one starts hidden).
        tap("Collectibles")
        // Group 8's categories are read through size() and valueAt(). After the tap none is
        // visible, because 15 of 16 visible counts as mostly shown.
        assertTrue(store.state.categoryState.categoriesByGroup.getValue(8).let { c -> (0 until c.size()).none { c.valueAt(it).isVisible } })
    }

    @Test
    fun theCollectiblesHeaderRebindsEveryCategoryRowOfItsGroup() {
        activity = launchMap()
        // The test relies on buildItems yielding the same list as the adapter holds, so its
        // indices match adapter positions.
        val items = CategoryAdapter.buildItems(activity, AppSelectors.getCategoryGroups(store.state))
        // Group 8 interleaves a link row and toggle rows with its categories.
        val collectibles = items.indices.filter { (items[it] as? Category)?.groupId == 8 }
        val rebound = mutableSetOf<Int>()
        // Each position reported through onItemRangeChanged is collected. RecyclerView's payload
        // variant of this callback forwards to the two-argument form by default, so payload
        // updates are counted too.
        activity.navigationView.recyclerView.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int) { rebound += start until start + count }
        })

        (row("Collectibles") as CategoryAdapter.HeaderViewHolder).expandButton.performClick()
        // containsAll still lets the adapter rebind extra rows; only a category row of group 8
        // that was not rebound fails the check.
        assertTrue(rebound.containsAll(collectibles))
        rebound.clear()
        tap("Collectibles")
        assertTrue(rebound.containsAll(collectibles))
    }

    @Test
    fun pickingAnUnavailableMapLeavesThePickerOnTheMapInUse() {
        // The regex captures the text from island up to the available key, and $1 puts it back
        // with true rewritten as false.
        val server = serveEditedData { it.replace(Regex("(island\",\\s*\"available\": )true"), "\$1false") }
        // The finally block stops the edited server even when an assertion fails.
        try {
            activity = launchMap()
            activity.navigationView.mapPicker.setSelection(1)
            idle()
            // Choosing the unavailable map is refused: currentMapId stays 1 and the picker is set
            // back to position 0.
            assertEquals(1, store.state.mapState.currentMapId)
            assertEquals(0, activity.navigationView.mapPicker.selectedItemPosition)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aDestroyedMapScreensDrawerNoLongerFollowsTheUser() {
        launchSplash()
        // This first map screen is built from the intent the splash launch started. It is then
        // taken through pause, stop and destroy before a second screen opens.
        val closed = Robolectric.buildActivity(MapActivity::class.java, nextStarted()).setup()
        closed.pause().stop().destroy()
        val open = launchMap()

        SessionManager.onUserLoggedIn(open, logIn("free@example.com"))
        idle()
        // Only the live screen's button changes after login. The destroyed screen keeps the
        // logged-out text, which shows it no longer receives the session change.
        assertEquals("Upgrade to PRO", open.navigationView.upgradeButton.text.toString())
        assertEquals("Log in to unlock PRO", closed.get().navigationView.upgradeButton.text.toString())
    }

    @Test
    fun showAllAndHideAllSaveAndRememberSavesSingleChanges() {
        logIn()
        activity = launchMap()
        val drawer = activity.navigationView
        // A bound reference, so every saved() call reads the saved map as it is at that moment.
        val saved = CategoryVisibilityStore.instance::getSavedVisibility
        assertEquals(View.GONE, drawer.upgradeView.visibility)

        // Hide all empties the map and saves false for every category id in the store; Show all
        // then saves true for all of them.
        drawer.hideAllButton.performClick()
        idle()
        assertTrue(shown().isEmpty())
        assertEquals(AppSelectors.getCategories(store.state).map { it.id }.toSet(), saved().keys)
        assertEquals(setOf(false), saved().values.toSet())
        drawer.showAllButton.performClick()
        idle()
        assertEquals(setOf(true), saved().values.toSet())

        // "Remember selection" off: a single change is not saved.
        tap("Towns")
        // Category 1 keeps the true saved by Show all, even though Towns is now hidden.
        assertEquals(true, saved()[1])
        // On: the current selection is saved at once, and single changes from then on.
        row("Remember selection").itemView.performClick()
        // Turning remember on writes the current state straight away, so category 1's hidden state
        // is now stored.
        assertEquals(false, saved()[1])
        tap("Camps")
        assertEquals(false, saved()[2])

        // The relaunch restores the saved state: categories 1 and 2 stay hidden, category 20 stays
        // visible, and location 120 is still drawn.
        activity = launchMap()
        assertFalse(isVisible(1) || isVisible(2))
        assertTrue(isVisible(20))
        assertTrue(shown().none { it in 100..104 } && 120 in shown())
    }
}
