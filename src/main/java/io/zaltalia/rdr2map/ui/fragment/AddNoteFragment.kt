/*
 * Dialog that collects a note's title, description and colour and creates the note on the server
 * for the current map. onCreateView binds the inputs and fills the palette from resources,
 * preselecting the first colour. onSave validates the input and calls createNote through
 * schedulers and a progress indicator. On success it stops note placement and hands the note to
 * onNoteSaved, which dispatches it, refreshes the activity and dismisses. Requests live in
 * disposables, which is cleared when the view is destroyed, and EditNoteFragment reuses the
 * protected helpers while overriding onSave and onCancelPressed.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import butterknife.BindView
import butterknife.ButterKnife
import com.thebluealliance.spectrum.SpectrumPalette
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.toast
import io.zaltalia.rdr2map.utils.withProgress
import timber.log.Timber

/**
 * Names and colours a new note at the point tapped on the map (MapManager.notePosition).
 * Cancelling ends the note placement through MapActivity.onPressNoteDelete(null).
 */
open class AddNoteFragment : DialogFragment() {

    @BindView(R.id.addNoteTitleInput) lateinit var titleInput: EditText
    @BindView(R.id.addNoteDescriptionInput) lateinit var descriptionInput: EditText
    @BindView(R.id.addNoteColorSelector) lateinit var colorPickerView: SpectrumPalette

    /**
     * The palette's current colour as an ARGB int: the first resource colour after view creation,
     * then whatever the palette listener reports, turned into hex on save.
     */
    protected var selectedColor = 0
    /**
     * Holds save requests, so clearing it in onDestroyView drops results that would otherwise
     * arrive after the view is gone.
     */
    protected val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_add_note, container, false)
        ButterKnife.bind(this, view)

        val colors = noteColors(requireContext())
        colorPickerView.setColors(colors)
        colorPickerView.setOnColorSelectedListener { selectedColor = it }
        // The first colour is the default, so a note saved without touching the palette still has
        // one; an empty note_colors array would make this index throw.
        selectedColor = colors[0]
        colorPickerView.setSelectedColor(selectedColor)

        view.findViewById<View>(R.id.addNoteSaveButton).setOnClickListener { onSave() }
        view.findViewById<View>(R.id.addNoteCancelButton).setOnClickListener { onCancelPressed() }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog's window exists, so the dialog spans the full width and
        // its height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Back press or an outside touch takes the same path as the cancel button.
        onCancelPressed()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    protected fun setHeading(text: String) {
        requireView().findViewById<TextView>(R.id.addNoteHeading).text = text
    }

    /**
     * The trimmed title, or null (with the input showing an error) when it is empty.
     */
    protected fun readTitle(): String? {
        val title = titleInput.text.toString().trim()
        if (title.isEmpty()) {
            titleInput.error = "Please enter a title"
            return null
        }
        return title
    }

    protected fun readDescription(): String = descriptionInput.text.toString().trim()

    protected open fun onSave() {
        // An empty title returns here with the error already shown on the input.
        val title = readTitle() ?: return
        val position = MapManager.instance.notePosition
        // Without a notePosition there is nowhere to place the note, so the user is prompted and
        // no request is made.
        if (position == null) {
            requireContext().toast("Tap the map where the note goes")
            return
        }

        ApiClient.apiService.createNote(title, readDescription(), colorToHex(selectedColor),
                position.latitude, position.longitude, store.state.mapState.currentMapId)
            .applySchedulers()
            .withProgress(requireContext(), "Saving note...")
            .subscribe({
                // stopAddingNote runs only on success, so a failed save leaves the dialog open and
                // MapManager's placement state unchanged for a retry.
                MapManager.instance.stopAddingNote()
                onNoteSaved(it)
            }, { onSaveError(it) })
            .addTo(disposables)
    }

    protected open fun onCancelPressed() {
        (activity as? MapActivity)?.onPressNoteDelete(null)
    }

    /**
     * Shared by create and update: the note is dispatched to the store before the activity
     * refreshes run, and the dialog closes last.
     */
    protected fun onNoteSaved(note: Note) {
        store.dispatch(AppAction.SaveNote(note))
        (activity as? MapActivity)?.let {
            it.refreshMap()
            it.refreshUserPanel()
        }
        dismiss()
    }

    /**
     * Failures are logged and toasted; context is read nullably, so a detached fragment only logs.
     */
    protected fun onSaveError(e: Throwable) {
        Timber.w(e)
        context?.toast("Couldn't save the note")
    }

    companion object {
        const val TAG = "add_note_dialog"

        /**
         * Finds only a fragment shown under TAG; EditNoteFragment's dismiss looks up the same TAG.
         */
        fun dismiss(fm: FragmentManager) {
            (fm.findFragmentByTag(TAG) as? DialogFragment)?.dismiss()
        }

        fun noteColors(context: Context): IntArray {
            // Reads the colours in resource order, using 0 for an entry that is not a colour;
            // recycle returns the typed array once the values are copied into the IntArray.
            val array = context.resources.obtainTypedArray(R.array.note_colors)
            val colors = IntArray(array.length()) { array.getColor(it, 0) }
            array.recycle()
            return colors
        }

        /**
         * Masks off alpha and prints six uppercase hex digits, e.g. 0xFF3366CC and 0xFFFFFF gives
         * 0x3366CC, which formats as "#3366CC"; a transparent colour yields just its RGB.
         */
        fun colorToHex(color: Int): String = String.format("#%06X", 0xFFFFFF and color)
    }
}
