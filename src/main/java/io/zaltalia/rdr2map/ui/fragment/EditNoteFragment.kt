/*
 * Edits an existing note. onCreate looks the note up in the store by the id that create put into
 * the arguments. onViewCreated fills the inherited heading, inputs and palette from it and shows a
 * delete button. onSave sends updateNote with the note's stored position and map. Success shows
 * the updated note in the activity's info panel and then reuses AddNoteFragment's onNoteSaved,
 * while cancelling only dismisses the dialog.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import io.reactivex.rxkotlin.addTo
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.data.store.NotesSelector
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.withProgress

/**
 * The add-note dialog for an existing note: prefilled, saved with updateNote, and able to delete
 * it. It inherits AddNoteFragment's view binding.
 */
open class EditNoteFragment : AddNoteFragment() {

    /**
     * Null when the id is not in the store; onViewCreated and onSave return early in that case.
     */
    private var note: Note? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The note is looked up again by id, so a recreated dialog edits the stored version.
        val noteId = requireArguments().getString(ARG_NOTE_ID)
        note = NotesSelector.getNotes(store.state).firstOrNull { it.id == noteId }
        // An unknown id closes the dialog, and the later callbacks see a null note and do nothing.
        if (note == null) dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val note = note ?: return

        setHeading("Edit note")
        titleInput.setText(note.title)
        descriptionInput.setText(note.description)
        // A colour that fails to parse keeps the first palette colour chosen by the superclass.
        parseColor(note.color)?.let {
            selectedColor = it
            colorPickerView.setSelectedColor(it)
        }

        val deleteButton = view.findViewById<View>(R.id.addNoteDeleteButton)
        deleteButton.visibility = View.VISIBLE
        deleteButton.setOnClickListener { (activity as? MapActivity)?.onPressNoteDelete(note) }
    }

    override fun onSave() {
        val note = note ?: return
        val title = readTitle() ?: return

        // Position and map come from the stored note, not from MapManager, so an edit never moves
        // the note.
        ApiClient.apiService.updateNote(note.id, title, readDescription(), colorToHex(selectedColor),
                note.latitude, note.longitude, note.mapId)
            .applySchedulers()
            .withProgress(requireContext(), "Saving note...")
            .subscribe({
                (activity as? MapActivity)?.showNoteInfo(it)
                onNoteSaved(it)
            }, { onSaveError(it) })
            .addTo(disposables)
    }

    /**
     * Unlike adding, cancelling an edit does not call onPressNoteDelete; it only closes the
     * dialog.
     */
    override fun onCancelPressed() {
        dismiss()
    }

    /**
     * Returns null for a null string or one that Color.parseColor rejects, e.g. "#12".
     */
    private fun parseColor(color: String?): Int? =
        try {
            color?.let { Color.parseColor(it) }
        } catch (e: IllegalArgumentException) {
            null
        }

    companion object {
        private const val ARG_NOTE_ID = "note_id"

        fun create(note: Note): EditNoteFragment =
            EditNoteFragment().apply {
                arguments = Bundle().apply { putString(ARG_NOTE_ID, note.id) }
            }

        fun dismiss(fm: FragmentManager) {
            (fm.findFragmentByTag(TAG) as? DialogFragment)?.dismiss()
        }
    }
}
