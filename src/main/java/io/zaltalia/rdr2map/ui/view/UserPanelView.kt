/*
 * A side panel view that inflates its layout, binds its widgets and wires clicks for login,
 * registration, notes, found-location toggling, website or settings, and account. Clicks dispatch
 * actions to the global store or open screens through Navigator. Four store subscriptions keep the
 * login views, the title, the toggle alphas, the note count and the category progress list in step
 * with state. Each subscription is added to the hosting MapActivity's disposables, so the view
 * must be created with a MapActivity context or the cast throws ClassCastException.
 * updateLocations turns tracked categories and found locations into progress items for the
 * adapter.
 */
package io.zaltalia.rdr2map.ui.view

import android.app.ProgressDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import config.BuildFlavor

import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.AppState
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.domain.SessionManager
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.adapter.CategoryProgressAdapter
import io.zaltalia.rdr2map.ui.adapter.CategoryProgressItem
import io.zaltalia.rdr2map.ui.adapter.NullAdapter
import io.zaltalia.rdr2map.utils.Navigator
import io.zaltalia.rdr2map.utils.ViewUtils
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.showToast

import io.reactivex.rxkotlin.addTo

import reactive.asObservable

import retrofit2.HttpException

import timber.log.Timber

class UserPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.notesEnabledSwitch) lateinit var notesEnabledSwitch: SwitchCompat
    @BindView(R.id.showNotesButton) lateinit var showNotesButton: TextView
    @BindView(R.id.toggleFoundLocationsButton) lateinit var toggleFoundLocationsButton: TextView
    @BindView(R.id.visitWebsiteButton) lateinit var visitWebsiteButton: TextView
    @BindView(R.id.settingsButton) lateinit var settingsButton: TextView
    @BindView(R.id.loggedOutView) lateinit var loggedOutView: View
    @BindView(R.id.loggedInView) lateinit var loggedInView: View
    @BindView(R.id.registerButton) lateinit var registerButton: View
    @BindView(R.id.loginButton) lateinit var loginButton: View
    @BindView(R.id.emailInput) lateinit var emailInput: EditText
    @BindView(R.id.passwordInput) lateinit var passwordInput: EditText
    @BindView(R.id.targetRecyclerView) lateinit var recyclerView: RecyclerView
    @BindView(R.id.titleView) lateinit var titleView: TextView
    @BindView(R.id.proTitleView) lateinit var proTitleView: TextView

    @BindView(R.id.accountButton)
    lateinit var accountButton: TextView

    @BindView(R.id.addNoteButton)
    lateinit var addNoteButton: View

    init {
        LayoutInflater.from(context).inflate(R.layout.user_panel_view, this, true)
        ButterKnife.bind(this)

        registerButton.setOnClickListener {
            Navigator.openRegister(it.context)
        }

        // updateLocations casts recyclerView.adapter back to CategoryProgressAdapter, so putting
        // another adapter here would make that cast fail.
        val adapter = CategoryProgressAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        loginButton.setOnClickListener {
            ViewUtils.hideKeyboard(it)

            // The indeterminate dialog is dismissed in both the success and the error callback, so
            // every outcome closes it.
            val dialog = ProgressDialog.show(context, "", "Logging in...", true);

            val email = emailInput.text.toString()
            val password = passwordInput.text.toString()

            UserManager.instance.login(email, password)
                .applySchedulers()
                .subscribe({ user ->
                    dialog.dismiss()
                    // The safe cast passes null rather than throwing when the context is not a
                    // MapActivity.
                    SessionManager.onUserLoggedIn(context as? MapActivity, user)
                }, { t ->
                    dialog.dismiss()
                    // HTTP 401 and 403 are read as bad credentials. Any other status is shown with
                    // its code, so a 500 gives "Couldn't log in: 500". Non-HTTP errors are logged
                    // and get a generic toast.
                    if (t is HttpException) {
                        when (t.code()) {
                            401, 403 -> showToast(context, "Incorrect login details")
                            else -> showToast(context, "Couldn't log in: ${t.code()}")
                        }
                    } else {
                        Timber.e(t)
                        showToast(context, "Couldn't log in :(")
                    }
                })
        }

        showNotesButton.setOnClickListener {
            // The toggle negates the current store value; the alpha subscription below then
            // redraws the button.
            store.dispatch(AppAction.SetShowNotes(!store.state.mapState.notesEnabled))
        }

        // Returning true consumes the long press, so no normal click follows it.
        showNotesButton.setOnLongClickListener {
            (context as MapActivity).showNoteList()
            true
        }

        toggleFoundLocationsButton.setOnClickListener {
            store.dispatch(AppAction.SetShowFound(!store.state.mapState.foundLocationsEnabled))
        }

        toggleFoundLocationsButton.setOnLongClickListener {
            Navigator.openLocationFilters(it.context)
            true
        }

        // For these flavor ids the website button opens the settings instead
        when (BuildFlavor.current().id) {
            7, 12 -> {
                // The settings button is hidden so settings stays reachable only through the
                // relabelled website button.
                settingsButton.visibility = View.GONE
                visitWebsiteButton.setText(R.string.text_settings)
                visitWebsiteButton.setOnClickListener {
                    Navigator.openSettings(context as AppCompatActivity)
                }
            }
            else -> {
                visitWebsiteButton.setOnClickListener {
                    Navigator.openWebsite(context)
                }
            }
        }


        settingsButton.setOnClickListener {
            Navigator.openSettings(context as AppCompatActivity)
        }

        accountButton.setOnClickListener {
            Navigator.openAccount(it.context)
        }

        // The keyboard's Go action runs the same path as tapping login. Returning false leaves the
        // event unconsumed.
        passwordInput.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loginButton.performClick()
            }
            false
        }

        // The long press is consumed even when no user is logged in and nothing opens.
        titleView.setOnLongClickListener {
            if (UserManager.instance.isLoggedIn()) {
                Navigator.openAccount(context)
            }
            true
        }

        // This fills the list before any subscription. The first subscription's startWith emission
        // calls updateLocations again, so it runs twice during construction.
        updateLocations(store.state)

        // startWith renders at once. The comparator passes a state only when the user differs by
        // equals, so login and logout reach this block but unrelated state changes do not.
        store.asObservable()
            .startWith(store.state)

            .distinctUntilChanged { prevState, state ->
                prevState.userState.user == state.userState.user
            }

            .subscribe({
                updateLoginState(it)
                updateLocations(it)
                val user = it.userState.user
                // The title is only set for a non-null user, so after logout it keeps the last
                // username.
                user?.let { titleView.text = it.username }
                if (user != null && user.isPro) {
                    proTitleView.visibility = View.VISIBLE
                } else {
                    proTitleView.visibility = View.GONE
                }
            }, {
                Timber.e(it)
            })
            .addTo((context as MapActivity).disposables)

        // This subscription has no distinct filter, so it runs on every store emission. It reads
        // store.state directly rather than the emitted value.
        store.asObservable()
            .startWith(store.state)

            .subscribe({
                showNotesButton.alpha = if (store.state.mapState.notesEnabled) 1f else 0.3f
                toggleFoundLocationsButton.alpha = if (store.state.mapState.foundLocationsEnabled) 1f else 0.3f
            }, {
                Timber.e(it)
            })
            .addTo((context as MapActivity).disposables)

        // Notes are compared by reference, so the count is recomputed only when the notes object
        // is replaced or the current map changes, not when a list is changed in place.
        store.asObservable()
            .startWith(store.state)

            .distinctUntilChanged { prevState, state ->
                prevState.userState.notes === state.userState.notes
                        && prevState.mapState.currentMapId == state.mapState.currentMapId
            }

            .subscribe({
                val size = LocationSelectors.notedLocationIds(it).size
                showNotesButton.text = context.getString(R.string.text_custom_markers, size)
            }, {
                Timber.e(it)
            })
            .addTo((context as MapActivity).disposables)

        // There is no startWith here because the calls above already filled the list. All three
        // checks must hold for a state to be skipped, so a new trackedCategories or foundLocations
        // object, or a map switch, rebuilds the list.
        store.asObservable()
            .distinctUntilChanged { prevState, state ->
                prevState.userState.trackedCategories === state.userState.trackedCategories
                        && prevState.mapState.currentMapId == state.mapState.currentMapId
                        && prevState.userState.foundLocations === state.userState.foundLocations
            }

            .subscribe({ it ->
                updateLocations(it)
            }, {
                Timber.e(it)
            })
            .addTo((context as MapActivity).disposables)
    }

    /**
     * Rebinds every row without submitting a new list.
     */
    fun refreshAdapter() {
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Shows exactly one of the logged-in and logged-out views, chosen from UserManager's login
     * status.
     */
    fun updateLoginState(state: AppState) {
        when {
            UserManager.instance.isLoggedIn() -> {
                loggedInView.visibility = View.VISIBLE
                loggedOutView.visibility = View.GONE
            }
            else -> {
                loggedInView.visibility = View.GONE
                loggedOutView.visibility = View.VISIBLE
            }
        }
    }

    fun updateLocations(state: AppState) {
        val foundLocations = LocationSelectors.foundLocationIds(state)
        // mapNotNull drops tracked ids that have no matching category, so they produce no row.
        val trackedCategories = state.userState.trackedCategories.mapNotNull { categoryId ->
            AppSelectors.getCategory(state, categoryId)
        }

        // Map of category id to number of found locations in that category
        val foundCountsByCategoryId = mutableMapOf<Int?, Int>().also { counts ->
            for (locationId in foundLocations) {
                // Found ids missing from the locations map are skipped rather than counted.
                val location = state.mapState.locations[locationId] ?: continue
                val categoryId = location.categoryId
                // For found locations in categories 5, 5 and 8, counts becomes {5: 2, 8: 1}. A
                // tracked category with no found locations later falls back to 0.
                counts[categoryId] = (counts[categoryId] ?: 0) + 1
            }
        }

        // The map id comes from the global store, not from the state argument.
        val currentMapId = store.state.mapState.currentMapId
        // NullAdapter is appended after the category rows as the list's final entry.
        val items = trackedCategories.map { category ->
            CategoryProgressItem(currentMapId, category, foundCountsByCategoryId[category.id] ?: 0)
        }

        (recyclerView.adapter as CategoryProgressAdapter).submitList(items + listOf(NullAdapter))

        // The button label takes the total number of found ids, including any skipped above for
        // having no location entry.
        toggleFoundLocationsButton.text = context.getString(R.string.text_found_locations, foundLocations.size)
    }

    /**
     * The add-note action is supplied by the host rather than handled in this view.
     */
    fun setAddNoteClickListener(listener: OnClickListener) {
        addNoteButton.setOnClickListener(listener)
    }
}
