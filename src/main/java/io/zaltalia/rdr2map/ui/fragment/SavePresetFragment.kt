/*
 * Dialog asking for a preset name. onSave collects the ids of the categories the store marks
 * visible and posts them with the name through savePreset. On success the returned preset is
 * dispatched to the store, the navigation view's category adapter is refreshed and the dialog
 * closes. On failure the error is logged and toasted and the dialog stays open. Pending requests
 * are disposed when the view is destroyed.
 */
package io.zaltalia.rdr2map.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.backend.request.SavePresetRequestBody
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.toast
import io.zaltalia.rdr2map.utils.withProgress
import timber.log.Timber

/**
 * Saves the categories now visible on the current map as a named preset.
 */
open class SavePresetFragment : DialogFragment() {

    @BindView(R.id.savePresetTitleInput) lateinit var titleInput: EditText

    /**
     * Cleared in onDestroyView, so a request that finishes after the view is gone no longer calls
     * back.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_save_preset, container, false)
        ButterKnife.bind(this, view)

        view.findViewById<View>(R.id.savePresetSaveButton).setOnClickListener { onSave() }
        view.findViewById<View>(R.id.savePresetCancelButton).setOnClickListener { dismiss() }
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun onSave() {
        val title = titleInput.text.toString().trim()
        // An empty or whitespace-only name stops here with an error on the input and no request.
        if (title.isEmpty()) {
            titleInput.error = "Please enter a name"
            return
        }

        // Keeps store order, e.g. categories [1 visible, 2 hidden, 3 visible] send [1, 3]; an
        // empty list is still sent.
        val categoryIds = AppSelectors.getCategories(store.state).filter { it.isVisible }.map { it.id }

        ApiClient.apiService.savePreset(SavePresetRequestBody(title, categoryIds))
            .applySchedulers()
            .withProgress(requireContext(), "Saving preset...")
            .subscribe({ preset ->
                store.dispatch(AppAction.AddPreset(preset))
                (activity as? MapActivity)?.navigationView?.refreshCategoryAdapter()
                dismiss()
            }, {
                Timber.w(it)
                context?.toast("Couldn't save the preset")
            })
            .addTo(disposables)
    }

    companion object {
        fun newInstance(): SavePresetFragment = SavePresetFragment()
    }
}
