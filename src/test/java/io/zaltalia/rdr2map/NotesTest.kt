/*
 * Robolectric tests of user notes: adding through placement and a map tap, editing through the
 * info panel, listing, hiding, deleting, the free user's limit, and cancelling. Each server call
 * is checked against the backend's request log through lastRequest. noteTitles reads the note
 * markers' titles sorted, so the order on the map does not matter. colorItems walks the view tree
 * depth-first, so swatches come back in layout order.
 */
package io.zaltalia.rdr2map

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.thebluealliance.spectrum.internal.ColorItem
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.fragment.AddNoteFragment
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class NotesTest : AppTestSupport() {
    /**
     * A getter, so each read fetches the current map from the shared manager.
     */
    private val map: GoogleMap get() = (MapManager.instance as GoogleMapManager).googleMap!!

    private fun noteTitles() = map.markers.filter { it.tag is Note }.map { it.title }.sorted()

    /**
     * The cast fails the test when no fragment has that tag or it is another type.
     */
    private fun dialog(activity: MapActivity) =
        activity.supportFragmentManager.findFragmentByTag("add_note_dialog") as AddNoteFragment

    /**
     * A ColorItem is returned as it is, without looking into its children.
     */
    private fun colorItems(view: View): List<View> = when (view) {
        is ColorItem -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { colorItems(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The last request, form-decoded, with a note id as "ID". */
    private fun lastRequest() =
        URLDecoder.decode(backend.requests.last(), "UTF-8").replace(Regex("notes/[^ ]+"), "notes/ID")

    @Test
    fun addEditListHideAndDeleteANote() {
        logIn()
        val activity = launchMap()
        // The logged-in user starts with one note on this map.
        assertEquals(listOf("Camp spot"), noteTitles())
        assertEquals("Notes (1)", activity.userPanel.showNotesButton.text.toString())

        // Add: the button starts placement, a map tap opens the dialog.
        activity.userPanel.addNoteButton.performClick()
        // After the add button, this map tap is the note's position. It reappears as latitude
        // -41.5 and longitude 82.25 in the request body.
        map.performMapClick(LatLng(-41.5, 82.25))
        idle()
        val add = dialog(activity)
        add.titleInput.setText("Hidden cave")
        add.descriptionInput.setText("Behind the falls")
        // The third swatch is picked. The expected colour at 534 is derived the same way from
        // noteColors, so the test does not hard-code it.
        colorItems(add.colorPickerView)[2].performClick()
        add.requireView().findViewById<View>(R.id.addNoteSaveButton).performClick()
        idle()
        val color = AddNoteFragment.colorToHex(AddNoteFragment.noteColors(activity)[2])
        val body = "description=Behind the falls&color=$color&latitude=-41.5&longitude=82.25&map_id=1"
        // The title comes before the shared body, so the same body is reused for the PUT, where
        // only the title changes.
        assertEquals("POST /api/v1/user/notes title=Hidden cave&$body", lastRequest())
        assertEquals(listOf("Camp spot", "Hidden cave"), noteTitles())
        assertEquals("Notes (2)", activity.userPanel.showNotesButton.text.toString())

        // Edit through the info panel's edit chip.
        map.performMarkerClick(map.markers.first { it.title == "Hidden cave" })
        activity.infoPanel.editButton.performClick()
        idle()
        val edit = dialog(activity)
        assertEquals("Hidden cave", edit.titleInput.text.toString())
        edit.titleInput.setText("Dry cave")
        edit.requireView().findViewById<View>(R.id.addNoteSaveButton).performClick()
        idle()
        assertEquals("PUT /api/v1/user/notes/ID title=Dry cave&$body", lastRequest())
        assertEquals(listOf("Camp spot", "Dry cave"), noteTitles())
        // The panel already shown for this note takes the new title.
        assertEquals("Dry cave", activity.infoPanel.titleView.text.toString())

        // The notes button's long press opens the list of the map's notes; picking one shows it.
        activity.userPanel.showNotesButton.performLongClick()
        idle()
        val list = activity.supportFragmentManager.findFragmentByTag("note_list_dialog")!!
            .requireView().findViewById<ListView>(R.id.noteListView)
        // Rows are compared by their items' toString.
        val shown = (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
        assertEquals(listOf("Camp spot", "Dry cave"), shown)
        // Picking row 0 shows Camp spot in the panel and moves the camera to that note's position,
        // -42.5, 88.0.
        list.performItemClick(null, 0, 0)
        idle()
        assertEquals("Camp spot", activity.infoPanel.titleView.text.toString())
        assertEquals(LatLng(-42.5, 88.0), map.cameraPosition.target)

        // The show-notes button hides and shows the note markers.
        activity.userPanel.showNotesButton.performClick()
        // The show-notes click toggles the note markers with no idle in between.
        assertEquals(emptyList<String>(), noteTitles())
        activity.userPanel.showNotesButton.performClick()
        assertEquals(listOf("Camp spot", "Dry cave"), noteTitles())

        // Delete from the edit dialog.
        map.performMarkerClick(map.markers.first { it.title == "Dry cave" })
        activity.infoPanel.editButton.performClick()
        idle()
        dialog(activity).requireView().findViewById<View>(R.id.addNoteDeleteButton).performClick()
        idle()
        // Delete sends a DELETE with no body. It removes the marker, clears the panel title, shows
        // a toast and lowers the button's count to 1.
        assertEquals("DELETE /api/v1/user/notes/ID", lastRequest())
        assertEquals(listOf("Camp spot"), noteTitles())
        assertEquals("", activity.infoPanel.titleView.text.toString())
        assertEquals("Note deleted!", ShadowToast.getTextOfLatestToast())
        assertEquals("Notes (1)", activity.userPanel.showNotesButton.text.toString())
    }

    @Test
    fun aFreeUserWithFiveNotesGetsTheUpgradeMessageInsteadOfANewNote() {
        logIn("free@example.com")
        // Notes on another map count too.
        for (i in 1..5) {
            // Five notes are created for map 2 through the API, and blockingFirst waits for each
            // before the second logIn.
            ApiClient.apiService.createNote("Note $i", "", null, -40.0, 80.0 + i, 2).blockingFirst()
        }
        logIn("free@example.com")
        val activity = launchMap()

        activity.userPanel.addNoteButton.performClick()
        map.performMapClick(LatLng(-41.0, 81.0))
        idle()
        // Placing a sixth note shows the limit toast instead of opening the dialog.
        assertEquals("Free users can only save 5 notes. Upgrade your account to PRO to add unlimited notes!",
            ShadowToast.getTextOfLatestToast())
        assertNull(activity.supportFragmentManager.findFragmentByTag("add_note_dialog"))
    }

    @Test
    fun cancellingEndsPlacementAndSendsNothing() {
        logIn()
        val activity = launchMap()
        // The request count and marker count are taken before placement, so anything the cancel
        // path sends or draws would show up.
        val before = backend.requests.size
        val markers = map.markers.size

        activity.userPanel.addNoteButton.performClick()
        map.performMapClick(LatLng(-41.0, 81.0))
        idle()
        dialog(activity).requireView().findViewById<View>(R.id.addNoteCancelButton).performClick()
        idle()
        // After cancelling, this second map tap must open no dialog, because placement has ended.
        map.performMapClick(LatLng(-42.0, 82.0))
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("add_note_dialog"))
        assertEquals(markers, map.markers.size)
        // Nothing may have been sent after the snapshot taken above.
        assertEquals(emptyList<String>(), backend.requests.drop(before))
    }
}
