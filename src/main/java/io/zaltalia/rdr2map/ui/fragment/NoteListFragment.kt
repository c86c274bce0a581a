/*
 * Dialog listing the titles of the notes that NotesSelector returns from the store, read once when
 * the view is created. Tapping a row dismisses the dialog, shows that note in the activity's info
 * panel and animates the Google map camera to the note. With another MapManager type the camera is
 * left alone. An empty list shows the noteListEmpty view instead.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.data.store.NotesSelector
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager

/**
 * The user's notes on the current map; picking one centres the map on it and shows it in the info panel.
 */
class NoteListFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_note_list, container, false)
        // One snapshot backs both the adapter and the click handler, so a row position maps
        // straight to its note even if the store changes while the dialog is open.
        val notes = NotesSelector.getNotes(store.state)

        val listView = view.findViewById<ListView>(R.id.noteListView)
        listView.emptyView = view.findViewById(R.id.noteListEmpty)
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, notes.map { it.title })
        listView.setOnItemClickListener { _, _, position, _ ->
            val activity = activity as? MapActivity
            dismiss()
            val note = notes[position]
            activity?.showNoteInfo(note)
            (MapManager.instance as? GoogleMapManager)?.googleMap
                ?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(note.latitude, note.longitude)))
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        private const val TAG = "note_list_dialog"

        fun show(fm: FragmentManager) {
            NoteListFragment().show(fm, TAG)
        }
    }
}
