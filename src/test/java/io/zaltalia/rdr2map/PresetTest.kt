/*
 * Robolectric tests of the drawer's preset rows: saving the current visibility as a preset,
 * applying it, deleting it, a delete that fails, and the cases where no preset rows appear. Rows
 * are read from real laid-out holders: row() scrolls to a position, measures and lays out the
 * RecyclerView at its current size, then asks it for that position's holder. presetRows turns the
 * adapter's view types into the labels the assertions compare. openDrawer must run first in each
 * test, because it assigns the activity the other helpers read.
 */
package io.zaltalia.rdr2map

import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.View.MeasureSpec
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.CategoryVisibilityStore
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class PresetTest : AppTestSupport() {
    private lateinit var activity: MapActivity

    /**
     * Logs in, launches the map, opens the left drawer without animation and returns the preset
     * labels.
     */
    private fun openDrawer(email: String = "pro@example.com"): List<String> {
        logIn(email)
        activity = launchMap()
        activity.drawerLayout.openDrawer(Gravity.LEFT, false)
        idle()
        return presetRows()
    }

    private val list get() = activity.navigationView.recyclerView

    /** The presets' rows in the drawer: the link's title, each preset's name, "+" for the add row. */
    private fun presetRows(): List<String> {
        // Only rows of type 5 or 8 are laid out to read a title. A type 8 row always gives its
        // title, a type 5 row only when the title equals the custom-presets string, and type 9
        // gives "+".
        val adapter = list.adapter!!
        val link = activity.getString(R.string.layer_custom_presets)
        return (0 until adapter.itemCount).mapNotNull {
            val type = adapter.getItemViewType(it)
            val title = if (type == 5 || type == 8) row(it).findViewById<TextView>(R.id.title).text.toString() else null
            when {
                type == 9 -> "+"
                type == 8 || title == link -> title
                else -> null
            }
        }
    }

    /** The laid-out row at the adapter position, scrolled into view. */
    private fun row(position: Int): View {
        // Measure and layout are run by hand after the scroll so a holder exists for the position;
        // the !! fails the test if there still is none.
        list.scrollToPosition(position)
        list.measure(MeasureSpec.makeMeasureSpec(list.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(list.height, MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Picks the index-th row of the given view type; an index past the last such row throws.
     */
    private fun rowOf(viewType: Int, index: Int = 0): View {
        val adapter = list.adapter!!
        return row((0 until adapter.itemCount).filter { adapter.getItemViewType(it) == viewType }[index])
    }

    private fun visibleIds() = AppSelectors.getCategories(store.state).filter { it.isVisible }.map { it.id }.toSet()

    /**
     * Maps every location marker's tag to its location's categoryId, giving the categories that
     * actually have markers drawn.
     */
    private fun categoriesOnMap(): Set<Int> {
        val locations = store.state.mapState.locations
        return (MapManager.instance as GoogleMapManager).googleMap!!.markers
            .mapNotNull { (it.tag as? Int)?.let { id -> locations.get(id).categoryId } }.toSet()
    }

    @Test
    fun presetIsSavedAppliedAndDeleted() {
        // The pro user starts with one preset, Collectibles run.
        assertEquals(listOf("Custom presets", "Collectibles run", "+"), openDrawer())
        // Remember is switched on so that applying a preset also saves the visibility.
        CategoryVisibilityStore.instance.setRemembered(true)

        rowOf(9).findViewById<View>(R.id.add_preset).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("save_preset_dialog") as DialogFragment
        dialog.dialog!!.findViewById<EditText>(R.id.savePresetTitleInput).setText("Everything")
        dialog.dialog!!.findViewById<Button>(R.id.savePresetSaveButton).performClick()
        idle()
        val all = visibleIds()
        // The POST body must contain the visible ids joined by commas. The request log is the
        // failure message.
        assertTrue(backend.requests.toString(),
            backend.requests.any { it.startsWith("POST /api/v1/user/presets") && it.contains(all.joinToString(",")) })
        assertEquals(listOf("Custom presets", "Collectibles run", "Everything", "+"), presetRows())

        // The first type 8 row is Collectibles run. Applying it leaves exactly categories 554 to
        // 556 visible and drawn, and the saved state of category 1 becomes false.
        rowOf(8).performClick()
        idle()
        assertEquals(setOf(554, 555, 556), visibleIds())
        assertEquals(setOf(554, 555, 556), categoriesOnMap())
        assertEquals(false, CategoryVisibilityStore.instance.getSavedVisibility()[1])

        rowOf(8).performLongClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming the delete sends a DELETE for that preset's server id 1 and drops its row.
        assertTrue(backend.requests.contains("DELETE /api/v1/user/presets/1"))
        assertEquals(listOf("Custom presets", "Everything", "+"), presetRows())
    }

    @Test
    fun failedDeleteShowsErrorAndKeepsTheRow() {
        openDrawer()
        rowOf(8).performLongClick()
        idle()
        // The backend stops after the confirm dialog opens but before confirming, so the DELETE
        // fails. The error toast must appear, and the row must stay.
        backend.stop()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Something went wrong :(", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Custom presets", "Collectibles run", "+"), presetRows())
    }

    @Test
    fun noPresetRowsWithoutIgnPlusOrWithPresetsOff() {
        // The free account gets no preset rows at all.
        assertEquals(emptyList<String>(), openDrawer("free@example.com"))

        // With presets_enabled set to false in the served data, even the pro user gets no preset
        // rows.
        val server = serveEditedData { it.replace("\"presets_enabled\": true", "\"presets_enabled\": false") }
        try {
            assertEquals(emptyList<String>(), openDrawer())
        } finally {
            server.stop()
        }
    }
}
