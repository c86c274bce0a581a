package io.zaltalia.rdr2map

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.adapter.CategoryAdapter
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CycleFilterTest : AppTestSupport() {
    /** The drawer's rows, each bound through the adapter, with the texts it shows. */
    private fun rows(activity: MapActivity): List<Pair<RecyclerView.ViewHolder, List<String>>> {
        val list = activity.navigationView.recyclerView
        val adapter = list.adapter!!
        // Creates and binds a holder per position instead of reading the laid-out list, whose
        // children cover only visible rows.
        return (0 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder to shownTexts(holder.itemView)
        }
    }

    /** The toggle row just above the row of this category. */
    private fun toggleAbove(activity: MapActivity, title: String): CategoryAdapter.FilterViewHolder {
        val rows = rows(activity)
        // A title that no row shows gives index -1, so -2 is looked up and the call throws.
        return rows[rows.indexOfFirst { it.second.first() == title } - 1].first as CategoryAdapter.FilterViewHolder
    }

    @Test
    fun aToggleRowSetsTheCycleOfEveryCategoryOfTheRow() {
        val activity = launchMap()
        val tags = store.state.filterState.categoryTags
        assertEquals(listOf(1, 5, 6, 1, 2, 4), listOf(554, 564, 565, 566, 567, 1459).map { tags[it] })
        val link = rows(activity).first { it.first is CategoryAdapter.LinkItemViewHolder }.second.first()
        assertTrue(link, link.startsWith("Cycles: 554→1, 555→2") && link.endsWith("Cycle data accurate for today"))
        // The row of 564-567 shows the cycle of its first category (5).
        assertEquals(R.id.button_4, toggleAbove(activity, "Cards: Cups").toggleGroup.selectedId)

        // The buttons map to cycles in order: button_0 is cycle 1, so the earlier button_4 meant
        // cycle 5.
        toggleAbove(activity, "Cards: Cups").toggleGroup.clickButton(R.id.button_0)

        assertEquals(listOf(1, 1, 1, 1), listOf(564, 565, 566, 567).map { store.state.filterState.categoryTags[it] })
        assertEquals(R.id.button_0, toggleAbove(activity, "Cards: Cups").toggleGroup.selectedId)
        val counts = rows(activity).map { it.second }.filter { it.first().startsWith("Cards") }
        // The second text of each "Cards" row is its count for the chosen cycle; under cycle 1
        // only the third row has a location.
        assertEquals(listOf("0", "0", "1", "0"), counts.map { it[1] })
        // Location markers carry their id as an Int tag. Of the ids 220 to 227, only 224 is still
        // drawn under cycle 1.
        val shown = (MapManager.instance as GoogleMapManager).googleMap!!.markers.mapNotNull { it.tag as? Int }
        assertEquals(listOf(224), shown.filter { it in 220..227 })
    }

    @Test
    fun longPressResetsTheFoundLocationsOfThatCycle() {
        // Logging in first makes the found locations come from the account, so there is progress
        // to reset.
        logIn()
        val activity = launchMap()
        assertTrue(LocationSelectors.foundLocationIds(store.state).containsAll(listOf(200, 202)))

        // A long press, not a click, on cycle 1's button opens the reset dialog.
        toggleAbove(activity, "Arrowheads").toggleGroup.findViewById<View>(R.id.button_0).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Reset Progress for Cycle 1", shownTexts(dialog.window!!.decorView).first())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertTrue(backend.requests.contains("POST /api/v1/account/reset game_id=1&tag_ids=1"))
        val found = LocationSelectors.foundLocationIds(store.state)
        // The reset clears only 200, which is in the cycle that was reset; 202 stays found.
        assertTrue(found.toString(), 200 !in found && 202 in found)
    }
}
