/*
 * Runs the map screen. It binds views with ButterKnife, hands the shared MapManager to a
 * SupportMapFragment, and shows map selections in a sliding info panel. Resets, note deletion and
 * searches call ApiClient, pass through withProgress and applySchedulers, and on success dispatch
 * actions to the shared store; each subscription is added to disposables. Purchases go through a
 * Checkout bound to the activity: a finished purchase flow is verified on the server, then
 * consumed, then the app restarts through SplashScreenActivity. onCreate must complete before the
 * public helpers are used, because they read lateinit views and mapManager that onCreate leaves
 * unset when it returns early.
 */
package io.zaltalia.rdr2map.ui

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import base.BaseActivity
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import config.AppConfig
import config.Settings
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.backend.request.VerifyPurchaseRequestBody
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.isStoreReady
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.domain.UsageLimits
import io.zaltalia.rdr2map.model.Location
import io.zaltalia.rdr2map.model.Note
import io.zaltalia.rdr2map.model.SearchResult
import io.zaltalia.rdr2map.ui.fragment.AddNoteFragment
import io.zaltalia.rdr2map.ui.fragment.EditNoteFragment
import io.zaltalia.rdr2map.ui.fragment.NoteListFragment
import io.zaltalia.rdr2map.ui.view.InfoPanel
import io.zaltalia.rdr2map.ui.view.NavigationView
import io.zaltalia.rdr2map.ui.view.SearchBox
import io.zaltalia.rdr2map.ui.view.UserPanelView
import io.zaltalia.rdr2map.utils.AnalyticsTracker
import io.zaltalia.rdr2map.utils.BillingResponses
import io.zaltalia.rdr2map.utils.GoogleMapManager
import io.zaltalia.rdr2map.utils.MapManager
import io.zaltalia.rdr2map.utils.Navigator
import io.zaltalia.rdr2map.utils.PlayStoreHelper
import io.zaltalia.rdr2map.utils.SearchListener
import io.zaltalia.rdr2map.utils.WindowInsetsHelper
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.toast
import io.zaltalia.rdr2map.utils.withProgress
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import org.solovyev.android.checkout.BillingRequests
import org.solovyev.android.checkout.Checkout
import org.solovyev.android.checkout.ProductTypes
import org.solovyev.android.checkout.Purchase
import org.solovyev.android.checkout.Purchases
import org.solovyev.android.checkout.RequestListener
import prompt.PromptDialog
import retrofit2.HttpException
import timber.log.Timber

class MapActivity : BaseActivity() {

    @BindView(R.id.search_box)
    lateinit var searchBox: SearchBox

    @BindView(R.id.drawer_layout)
    lateinit var drawerLayout: DrawerLayout

    @BindView(R.id.navigation_view)
    lateinit var navigationView: NavigationView

    @BindView(R.id.sliding_panel)
    lateinit var slidingPanel: SlidingUpPanelLayout

    @BindView(R.id.info_panel)
    lateinit var infoPanel: InfoPanel

    @BindView(R.id.userPanel)
    lateinit var userPanel: UserPanelView

    @BindView(R.id.fab_save)
    lateinit var saveButton: ExtendedFloatingActionButton

    @BindView(R.id.fab_layers)
    lateinit var layersButton: FloatingActionButton

    @BindView(R.id.adViewContainer)
    lateinit var adViewContainer: FrameLayout


    // region Fields

    private val checkout = Checkout.forActivity(this, App.instance.billing)
    /**
     * Assigned in onCreate only after the readiness check passes, which is why onStart and onStop
     * test isInitialized before using it.
     */
    private lateinit var mapManager: MapManager
    /**
     * Holds the banner view that setupAds created and attached, so the next setupAds call or
     * onDestroy can detach it. It is null before setup and for ad-free users.
     */
    var adView: View? = null

    // endregion

    // region Store Operations
    
    fun resetAllFoundLocations() {
        // Both filters are null, so the server resets the whole game. toSingle builds the ID list
        // from the store only after the reset completes, so a failed server call unmarks nothing
        // locally.
        ApiClient.apiService.resetAccount(AppConfig.instance.gameId, null, null)
                .toSingle { getAllLocationIds() }
                .withProgress(this, "Resetting progress...")
                .applySchedulers()
                .subscribe(this::consumeResetAllResult, this::consumeResetAllError)
                .addTo(disposables)
    }

    /**
     * Unmarks every location of every map in the store, matching the unfiltered server reset, and
     * is the only reset path that logs an analytics event.
     */
    private fun consumeResetAllResult(locationIds: List<Int>) {
        store.dispatch(AppAction.UnmarkLocations(locationIds))

        toast("Progress reset!")
        AnalyticsTracker.logEvent("reset progress")
    }

    /**
     * The error is only logged and shown. Local found state stays as it was because the store is
     * never touched on failure.
     */
    private fun consumeResetAllError(e: Throwable) {
        Timber.w(e)
        toast("Error resetting progress: ${e.message}")
    }

    fun resetFoundLocations(categoryId: Int) {
        // Resets only the given category, sent as a string. The local reset covers every location
        // whose categoryId is this category.
        ApiClient.apiService.resetAccount(AppConfig.instance.gameId, categoryId.toString(), null)
                .toSingle { getLocationIDsByCategory(categoryId) }
                .withProgress(this, "Resetting progress...")
                .applySchedulers()
                .subscribe(this::consumeResetFoundResult, this::consumeResetFoundError)
                .addTo(disposables)
    }

    fun resetCycleProgress(cycle: Int) {
        // Resets the found locations of one cycle (location tag) on the current map.
        ApiClient.apiService.resetAccount(AppConfig.instance.gameId, null, cycle.toString())
                .toSingle { getFoundLocationIdsByCycle(cycle) }
                .withProgress(this, "Resetting progress...")
                .applySchedulers()
                .subscribe(this::consumeResetFoundResult, this::consumeResetFoundError)
                .addTo(disposables)
    }


    /**
     * Shared by the category and cycle resets, which differ only in how the ID list passed in is
     * built.
     */
    private fun consumeResetFoundResult(locationIds: List<Int>) {
        store.dispatch(AppAction.UnmarkLocations(locationIds))
        toast("Progress reset!")
    }


    private fun consumeResetFoundError(e: Throwable) {
        Timber.w(e)
        toast("Error resetting progress: ${e.message}")
    }
    

    //endregion

    // region Map Operations

    fun selectNavigationItem(mapId: Int) {
        navigationView.selectMap(mapId)
    }

    fun clearInfoPanel() {
        infoPanel.clear()
    }

    fun closeDrawer() {
        drawerLayout.closeDrawers()
    }

    fun collapsePanel() {
        slidingPanel.panelState = PanelState.COLLAPSED
    }

    /**
     * Re-running setupAds reads currentUser again, so a user who has just gained ad-free access
     * loses the banner and the earlier view is detached.
     */
    fun refreshAdView() {
        setupAds()
    }


    /**
     * A null note means no stored note is involved. The add dialog is dismissed and add mode is
     * stopped without any server call. A non-null note is deleted on the server first.
     */
    fun onPressNoteDelete(note: Note?) {
        if (note != null) {

            // The store and the panels change only after deleteNote succeeds. On error the note
            // stays both locally and on screen, and only a toast is shown.
            ApiClient.apiService.deleteNote(note.id)
                    .withProgress(this)
                    .applySchedulers()
                    .subscribe({ onNoteDeleted(note, this) }, {
                        Timber.w(it)
                        toast("Error deleting note: ${it.message}")
                    })
                    .addTo(disposables)
        }
        else {
            AddNoteFragment.dismiss(supportFragmentManager)
            mapManager.stopAddingNote()
        }
    }

    /**
     * Removes the note from the store first, then collapses and clears the info panel so it no
     * longer shows the deleted note, and closes any open edit dialog.
     */
    private fun onNoteDeleted(note: Note, activity: MapActivity) {
        store.dispatch(AppAction.DeleteNote(note))

        activity.collapsePanel()
        activity.clearInfoPanel()
        EditNoteFragment.dismiss(activity.supportFragmentManager)
        toast("Note deleted!")
    }

    fun showNoteList() {
        NoteListFragment.show(supportFragmentManager)
    }

    fun openEndDrawer() {
        // Opens the right-hand drawer, the same one the search box's right menu button opens.
        drawerLayout.openDrawer(Gravity.RIGHT)
    }

    fun refreshCategories() {
        navigationView.refreshCategories()
    }

    /**
     * Redraws the map through the manager and then rebuilds the navigation category list, so the
     * two stay in step.
     */
    fun refreshMap() {
        mapManager.refresh()
        navigationView.refreshCategories()
    }

    fun showAddNoteFragment() {
        AddNoteFragment().show(supportFragmentManager, "add_note_dialog")
    }
    
    fun setupAds() {
        // An ad view from an earlier call is released first.
        adView?.let { App.instance.adProvider.detach(it); adViewContainer.removeView(it) }
        adView = null
        // No ads for ad-free accounts
        val currentUser = UserManager.instance.currentUser
        // A null currentUser falls through to the ad branch, so only a signed-in user with ad-free
        // access skips the banner.
        if (currentUser != null && currentUser.hasAdFreeAccess()) {
            // Align the save button to the bottom when there is no banner
            val params = saveButton.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            saveButton.layoutParams = params

            // Hide the view
            adViewContainer.visibility = View.GONE
        } else {
            // Use the provider to implement the ads
            val adProvider = App.instance.adProvider
            // Each call creates a new ad view and adds it to the container. It is kept in adView
            // for detaching in the next call or in onDestroy.
            val view = adProvider.createView(this)
            // The view goes into the container before the provider attaches to it, and it is
            // stored in adView only after both steps.
            adViewContainer.addView(view)
            adProvider.attach(view)
            adView = view
        }
    }


    /**
     * The edit dialog uses the same fragment tag as the add note dialog.
     */
    fun showEditNoteDialog(note: Note) {
        val fragment = EditNoteFragment.create(note)
        fragment.show(supportFragmentManager, "add_note_dialog")
    }

    /**
     * ANCHORED opens the panel to the 0.4 anchor point set in onCreate. The four show*Info methods
     * differ only in what they pass to infoPanel.
     */
    fun showMarkerInfo(marker: Marker) {
        infoPanel.setMarker(marker)
        slidingPanel.panelState = PanelState.ANCHORED
    }

    fun showPolygonInfo(polygon: Polygon) {
        infoPanel.setPolygon(polygon)
        slidingPanel.panelState = PanelState.ANCHORED
    }

    fun showLocationInfo(location: Location) {
        infoPanel.setLocation(location)
        slidingPanel.panelState = PanelState.ANCHORED
    }

    fun showNoteInfo(note: Note) {
        infoPanel.setNote(note)
        slidingPanel.panelState = PanelState.ANCHORED
    }

    //endregion

    // region Account Management

    fun refreshUserPanel() {
        userPanel.refreshAdapter()
    }

    // region In App Purchases

    fun loadPurchases() {
        // Loads all in-app purchases and consumes only the first one in the list. An empty list
        // does nothing, and both load and consume failures are only logged.
        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.getAllPurchases(ProductTypes.IN_APP, object : RequestListener<Purchases> {
                    override fun onSuccess(purchases: Purchases) {
                        if (purchases.list.isNotEmpty()) {
                            requests.consume(purchases.list[0].token, object : RequestListener<Any> {
                                override fun onSuccess(result: Any) {
                                    Timber.d("onSuccess: $result")
                                }

                                override fun onError(response: Int, e: Exception) {
                                    Timber.e(e, "Couldn't consume purchase: $response")
                                }
                            })
                        }
                    }

                    override fun onError(response: Int, e: Exception) {
                        Timber.e(e, "Couldn't load purchases: $response")
                    }
                })

            }
        })
    }

    /**
     * The purchase result does not come back here. It reaches the purchase flow listener
     * registered in onCreate, through the onActivityResult forwarding to checkout.
     */
    fun requestPurchase() {
        // Purchase the InApp product
        checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.purchase(ProductTypes.IN_APP, proSku, null, checkout.purchaseFlow)
            }
        })
    }

    /**
     * Verification is retried once, so it is tried at most twice. Consumption runs only after
     * verification succeeds. The progress dialog covers both steps, and success leads to
     * onUpgradeComplete while any error leads to upgradeError with the same purchase.
     */
    fun upgradeAccount(purchase: Purchase) {
        // Verify purchase with API Server

        ApiClient.apiService.verifyGooglePlayPurchase(VerifyPurchaseRequestBody(purchase.signature, purchase.data))
                .retry(1)
                .applySchedulers()
                .andThen(Completable.create { emitter ->
                    consumePurchase(this, purchase, emitter)
                })
                .withProgress(this, "Upgrading account...")
                .subscribe(Action { onUpgradeComplete(this) }, Consumer { upgradeError(it, purchase) })
                .addTo(disposables)
    }

    /**
     * The dialog cannot be cancelled and its only button calls upgradeAccount again with the same
     * purchase, so the user stays in this retry loop until an attempt succeeds.
     */
    private fun upgradeError(e: Throwable, purchase: Purchase) {
        Timber.w(e)

        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("Something went wrong while upgrading your account :(")
            .setCancelable(false)
            .setPositiveButton("Retry") { d, i -> upgradeAccount(purchase) }
            .show()
    }

    // endregion

    //endregion

    // region Utils

    // Every map's locations: a reset without filters resets the whole game on the backend.
    private fun getAllLocationIds(): List<Int> =
        store.state.game.maps.flatMap { it.groups }.flatMap { it.categories }.flatMap { it.locations }.map { it.id }

    /**
     * Unlike getAllLocationIds, this reads only store.state.mapState.locations, walking it by
     * index. For example, ids 10, 11 and 12 with categoryIds 4, 4 and 7 give [10, 11] for
     * categoryId 4. An unknown category gives an empty list.
     */
    private fun getLocationIDsByCategory(categoryId: Int): List<Int> {
        val locations = store.state.mapState.locations
        val locationIds = ArrayList<Int>()

        for (i in 0 until locations.size()) {
            val location = locations.valueAt(i)

            // If the location belongs to this category
            if (location.categoryId == categoryId) {
                locationIds.add(location.id)
            }
        }

        return locationIds
    }

    /**
     * Only found locations are kept, and only those whose tag equals the cycle. A found ID missing
     * from mapState.locations gives a null tag and is dropped. For example, found IDs [5, 6, 9]
     * with tags 2, 3 and 2 give [5, 9] for cycle 2.
     */
    private fun getFoundLocationIdsByCycle(cycle: Int): List<Int> {
        val locations = store.state.mapState.locations
        return LocationSelectors.foundLocationIds(store.state).filter { locations.get(it)?.tag == cycle }
    }




    fun hideSaveButton() {
        saveButton.visibility = View.GONE
    }

    // endregion

    // region Lifecycle

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Checkout needs the activity result to finish the purchase flow and call the listener
        // registered in onCreate.
        super.onActivityResult(requestCode, resultCode, data)
        checkout.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // A back press with either drawer open only closes the drawers. The activity is left only
        // when both drawers are closed.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT) || drawerLayout.isDrawerOpen(Gravity.RIGHT))
            drawerLayout.closeDrawers()
        else
            super.onBackPressed()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Verify app is initialized
        if (!MapManager.available() || !isStoreReady()) {
            // Returning here skips setContentView and all setup, so the bound views, mapManager
            // and adView stay unset while the splash screen runs.
            SplashScreenActivity.start(this)
            return
        }
        
        // Setup view
        setContentView(R.layout.activity_map)
        // Binding must follow setContentView so the @BindView IDs resolve against the inflated
        // layout.
        ButterKnife.bind(this)
        
        // Setup MapManager

        val mapManager = MapManager.instance
        this.mapManager = mapManager

        // load map
        val map = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // The cast throws ClassCastException if MapManager.instance is any other MapManager type.
        // The manager receives the GoogleMap through the async callback.
        map.getMapAsync(mapManager as GoogleMapManager)

        // prompt dialog
        PromptDialog.configure(this)
            .setTitle(R.string.app_name)
            .setTheme(R.style.PromptDialogTheme)
            .setInstallDays(2)
            .setLaunchTimes(3)
            .setRemindInterval(2)
            .setCancelable(false)
            .build()
        
        // show the update prompt when the prompt dialog is not shown
        try {
            // The update prompt is skipped only when PromptDialog.isDebug returns true. A
            // NumberFormatException from either call is logged at verbose level and the rest of
            // onCreate goes on.
            if (!PromptDialog.isDebug(this)) PlayStoreHelper.showUpdate(this)
        } catch (e: NumberFormatException) {
            Timber.v(e)
        }

        // Setup Insets for SearchBox and InfoPanel
        ViewCompat.setOnApplyWindowInsetsListener(searchBox.rootView) { v, insets ->
            onApplyWindowInsets(this, v, insets)
        }

        // Setup SlidingPanel
        slidingPanel.setDragView(infoPanel)
        // The panel starts hidden and appears only when a show*Info call anchors it.
        slidingPanel.setAnchorPoint(0.4f)
        slidingPanel.panelState = PanelState.HIDDEN

        // OnClickListener for Panel Views
        val panelClickListener = View.OnClickListener {
            // Every panel view below shares this listener, so a tap on any of them switches the
            // panel between anchored and expanded.
            onPanelToggleClick(this, it)
        }

        // Setup Panel Controls
        infoPanel.setOnClickListener(panelClickListener)
        // The panel itself and its icon, category and title views all toggle the panel. Other
        // child views keep their own behaviour.
        infoPanel.iconView.setOnClickListener(panelClickListener)
        infoPanel.categoryView.setOnClickListener(panelClickListener)
        infoPanel.titleView.setOnClickListener(panelClickListener)

        // Set SearchBox Controls
        searchBox.setMenuListener(object : SearchBox.MenuListener {
            override fun onLeftMenuClick() {
                drawerLayout.openDrawer(Gravity.LEFT)
            }

            override fun onRightMenuClick() {
                drawerLayout.openDrawer(Gravity.RIGHT)
            }
        })

        // SearchBox Listener
        val listener = object : SearchListener() {
            // Holds the set returned by showSearchResults. It is null while no search result is
            // shown.
            var categoriesVisibleBeforeSearch: Set<Int>? = null

            // Categories are restored only when a search result was shown. Resetting the saved set
            // to null makes a second clear a no-op.
            override fun onSearchCleared() {
                categoriesVisibleBeforeSearch?.let {
                    this@MapActivity.mapManager.setCategoriesVisible(it, true)
                    refreshCategories()
                    categoriesVisibleBeforeSearch = null
                }
            }

            override fun onSearch(query: String) {
                // The dialog is dismissed by showSearchResults or showSearchError, whichever the
                // subscription reaches.
                val progressDlg = ProgressDialog.show(this@MapActivity, "", getString(R.string.loading_msg), true)

                AnalyticsTracker.logSearch(query)

                // The search is limited to the current map, and resolveLocations turns the
                // returned IDs into store locations. The elvis keeps the first saved set: after
                // two searches in a row, clearing restores the categories visible before the first
                // search, not the filtered view left by the first search.
                ApiClient.apiService.search(query, store.state.mapState.currentMapId)
                        .map { resolveLocations(it) }
                        .applySchedulers()
                        .subscribe({ locations ->
                            showSearchResults(progressDlg, locations)?.let { categoriesVisibleBeforeSearch = categoriesVisibleBeforeSearch ?: it }
                        }, { showSearchError(progressDlg, it) })
                        .addTo(disposables)
            }
        }

        searchBox.setSearchListener(listener)
        
        // tint search icons for newer themes
        if (Settings.instance.getTheme() > 8) {
            searchBox.leftIcon.setColorFilter(resources.getColor(R.color.black))
            searchBox.rightIcon.setColorFilter(resources.getColor(R.color.black))
        }

        // add note button
        userPanel.setAddNoteClickListener { view -> onAddNoteClick(this, view) }

        // Ads
        setupAds()

        // Billing
        checkout.start()
        // checkout.start runs before the flow is created. The listener handles every purchase
        // started by requestPurchase.
        checkout.createPurchaseFlow(object : RequestListener<Purchase> {
            override fun onError(response: Int, e: Exception) {
                // Each error is logged once at info level before one of three outcomes: an offer
                // to apply an owned purchase, an error dialog, or a cancel toast.
                Timber.i(e, "Error completing purchase: ${BillingResponses.describe(response)}")

                // An already-owned item leads to a dialog whose Upgrade button looks up the
                // existing purchase and applies it to the account.
                if (response == BillingResponses.itemAlreadyOwned) {
                    Timber.e(e, "Error creating purchase flow: ${BillingResponses.describe(response)}")

                    AlertDialog.Builder(this@MapActivity)
                        .setTitle("Item Already Owned")
                        .setMessage("It looks like you've already purchased PRO, but the upgrade might not have been applied to your account yet.  Would you like to apply the upgrade to your account now?")
                        .setPositiveButton("Upgrade") { d, i -> onApplyOwnedPurchaseClick(this@MapActivity, d, i) }
                        .setNegativeButton("Not now", null)
                        .show()
                    return
                }

                // Any error other than a user cancel gets a dialog showing the described response
                // code. A cancel falls through to the toast.
                if (response != BillingResponses.userCanceled) {
                    Timber.e(e, "Error creating purchase flow: ${BillingResponses.describe(response)}")

                    AlertDialog.Builder(this@MapActivity)
                        .setTitle("Error")
                        .setMessage("Couldn't complete Google Play purchase.\n\nError : " + BillingResponses.describe(response))
                        .setPositiveButton("Ok", null)
                        .show()
                    return
                }

                toast("Purchase cancelled")
            }

            override fun onSuccess(result: Purchase) {
                Timber.d("Purchase successful: " + result.orderId)
                Timber.d("Purchase signature: " + result.signature)
                Timber.d("Purchase data: " + result.data)

                // The app is notified before the server upgrade starts, so it runs even if
                // verification later fails.
                App.instance.onPurchaseCompleted()
                upgradeAccount(result)
            }
        })

        // Map layers
        if (Settings.instance.isPro && Settings.instance.getTheme() == 1) {
            // selectedIcon is a one-element array so the click lambda can change the current index
            // that onLayersClick advances.
            val icons = intArrayOf(R.drawable.ic_road, R.drawable.ic_sat)
            val selectedIcon = intArrayOf(0)
            layersButton.setImageResource(icons[selectedIcon[0]])
            layersButton.visibility = View.VISIBLE

            layersButton.setOnClickListener { view -> onLayersClick(this, icons, selectedIcon, view) }
        }

        // For pro users with more than one map, the button switches the map layer and toasts the
        // result. With one map, or for non-pro users, it is hidden.
        if (Settings.instance.isPro) {
            if (store.state.game.maps.size > 1) {
                layersButton.setImageResource(R.drawable.ic_road)
                layersButton.visibility = View.VISIBLE
                layersButton.setOnClickListener { onMapActivatedClick(this, it) }
            } else {
                layersButton.visibility = View.GONE
            }
        } else {
            layersButton.visibility = View.GONE
        }

    }

    override fun onDestroy() {
        // Detaches the banner kept by setupAds, then stops Checkout before the base class finishes
        // destruction.
        adView?.let { App.instance.adProvider.detach(it) }

        checkout.stop()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Skipped when onCreate returned early to the splash screen, because mapManager was never
        // assigned then.
        if (::mapManager.isInitialized) {
            mapManager.onStart(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (::mapManager.isInitialized) {
            mapManager.onStop(this)
        }
    }

    /**
     * Gets the locations specified in the search result.
     */
    private fun resolveLocations(searchResult: SearchResult): ArrayList<Location> {
        // The list is sized for the full ID count, but it can end up shorter once unknown IDs are
        // skipped.
        val results = ArrayList<Location>(searchResult.locations.size)
        val locations = store.state.mapState.locations

        for (id in searchResult.locations) {
            // IDs with no matching location are skipped, and the result keeps the search order.
            val location = locations.get(id)

            if (location != null)
                results.add(location)
        }

        return results
    }

    /**
     * Shows the found locations and returns the categories that were visible before, or null when nothing was found.
     */
    private fun showSearchResults(progress: ProgressDialog, locations: ArrayList<Location>): Set<Int>? {
        // The progress dialog is dismissed first on every path, including the empty one.
        progress.dismiss()

        // An empty result returns null, so the search listener saves no state and the map stays as
        // it was.
        if (locations.size == 0) {
            toast(getString(R.string.progress_toast_no_results))
            return null
        }

        // Remember the visible categories to restore them when the search is cleared
        val visibleCategories = LinkedHashSet<Int>()
        // Records the IDs of visible categories in store order. LinkedHashSet keeps that order and
        // drops duplicates.
        val categories = AppSelectors.getCategories(store.state)
        for (category in categories) {
            if (category.isVisible) {
                visibleCategories.add(category.id)
            }
        }

        // Show all locations in result
        mapManager.setLocationsVisible(false)

        // After all locations are hidden, only the results are shown. The category list is then
        // refreshed so the drawer reflects the new visibility.
        mapManager.showLocations(locations, true)
        refreshCategories()

        mapManager.highlightLocations(locations)

        // With exactly one result, that location is selected and its marker opens the info panel.
        // The marker lookup needs a GoogleMapManager, so with another manager, or without a
        // marker, the panel stays as it was.
        if (locations.size == 1) {
            // Show Info Panel if result is unique
            MapManager.instance.selectLocation(locations[0].id)

            val mapManager = this.mapManager as? GoogleMapManager
            val marker = mapManager?.markers()?.getLocationMarker(locations[0].id)
            if (marker != null) {
                showMarkerInfo(marker)
            }
        }

        return visibleCategories
    }

    private fun showSearchError(progress: ProgressDialog, e: Throwable) {
        progress.dismiss()
        // A 404 is treated as no results and shown with a long toast without logging. Every other
        // error is logged and gets a generic message.
        if (e is HttpException && e.code() == 404) {
            toast(getString(R.string.error_no_results), Toast.LENGTH_LONG)
            return
        }
        Timber.w(e)
        toast(getString(R.string.error_loading_data))
    }


    // endregion

    private fun onApplyWindowInsets(
        activity: MapActivity,
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // With a 24 px top bar, a 48 px bottom bar and a 16 px status_bar_padding, the search box
        // gets a 24 px top inset and the info panel a 64 px bottom inset. The insets are returned
        // unconsumed so other views still receive them.
        val systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        WindowInsetsHelper.setTopInset(activity.searchBox, systemInsets.top)

        WindowInsetsHelper.setBottomInset(activity.infoPanel,
                activity.resources.getDimensionPixelSize(R.dimen.status_bar_padding) + systemInsets.bottom)

        return insets
    }

    /**
     * ANCHORED goes to EXPANDED, and every other state, including EXPANDED, COLLAPSED and HIDDEN,
     * goes to ANCHORED.
     */
    private fun onPanelToggleClick(activity: MapActivity, v: View) {
        if (activity.slidingPanel.panelState == PanelState.ANCHORED) {
            activity.slidingPanel.panelState = PanelState.EXPANDED
        }
        else {
            activity.slidingPanel.panelState = PanelState.ANCHORED
        }
    }

    private fun onAddNoteClick(activity: MapActivity, v: View) {
        // UsageLimits decides whether a note may be added. When it allows it, the drawers close
        // and the map enters add mode. The save button appears only if the setting allows it and
        // stays until hideSaveButton.
        if(UsageLimits.canSaveNote()) {
            activity.drawerLayout.closeDrawers()
            activity.mapManager.startAddingNote()

            if (Settings.instance.shouldShowSaveButton()) {
                activity.saveButton.visibility = View.VISIBLE
            }
        }
        else{
            Navigator.showToast(activity, "Free users can only save 5 notes. Upgrade your account to PRO to add unlimited notes!")
        }
    }

    private fun onLayersClick(activity: MapActivity, icons: IntArray, selectedIcon: IntArray, v: View) {
        activity.mapManager.switchMapLayer()

        if (Settings.instance.getTheme() == 1) {
            // The index is incremented before the modulo. From 0, the first click gives 1 % 2 = 1,
            // the satellite icon, and the next gives 2 % 2 = 0, the road icon. The icon changes
            // only under theme 1, while the layer always switches.
            activity.layersButton.setImageResource(icons[++selectedIcon[0] % icons.size])
        }
    }

    private fun onMapActivatedClick(activity: MapActivity, v: View) {
        // The toast text starts with the value that switchMapLayer returns.
        activity.toast("${activity.mapManager.switchMapLayer()} map activated!")
    }

    private fun consumePurchase(
            activity: MapActivity,
            purchase: Purchase,
            emitter: CompletableEmitter,
    ) {
        // The completable finishes only when Checkout is ready and the consume request answers.
        // Neither path calls onError, so consumePurchase never makes the upgrade fail.
        activity.checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.consume(purchase.token, object : RequestListener<Any> {
                    override fun onSuccess(result: Any) {
                        emitter.onComplete()
                        Timber.i("Purchase consumed: $result")
                    }

                    override fun onError(response: Int, e: Exception) {
                        Timber.e(e, "Error consuming purchase: ${purchase.orderId}")

                        // Complete anyway so the upgrade goes on
                        emitter.onComplete()
                    }
                })
            }
        })
    }

    /**
     * Marks the current user upgraded, shows a toast, then restarts through SplashScreenActivity.
     * The log line reads the user before the upgrade call, and a null user logs "null".
     */
    private fun onUpgradeComplete(activity: MapActivity) {
        val user = UserManager.instance.currentUser
        Timber.i("Account upgraded: ${user?.id}")

        // Upgrade in singleton
        UserManager.instance.upgrade()

        activity.toast("Upgrade to pro successful! Restarting...")

        SplashScreenActivity.start(activity)
    }

    // Loads the purchases of the Play Store account and applies the PRO purchase to the account
    private fun onApplyOwnedPurchaseClick(activity: MapActivity, di: DialogInterface, i: Int) {
        // The progress dialog is dismissed in both callbacks before any follow-up dialog or
        // upgrade starts.
        val dialog = ProgressDialog.show(activity, "Loading purchases...", null, true)

        activity.checkout.whenReady(object : Checkout.EmptyListener() {
            override fun onReady(requests: BillingRequests) {
                requests.getAllPurchases(ProductTypes.IN_APP, object : RequestListener<Purchases> {
                    override fun onSuccess(result: Purchases) {
                        // Only purchases of the PRO SKU count. The first match is verified and
                        // applied through upgradeAccount, and no match leads to a dialog offering
                        // a support email.
                        val proPurchases = result.list.filter { it.sku == proSku }

                        dialog.dismiss()

                        if (proPurchases.isNotEmpty()) {
                            activity.upgradeAccount(proPurchases.first())
                            return
                        }

                        AlertDialog.Builder(activity)
                            .setTitle("Something went wrong")
                            .setMessage("We didn't find any purchases on your account - which is very strange :/ Please email support@mapapp.example and we'll get you sorted ASAP!")
                            .setPositiveButton("Send Email") { d, which -> onEmailMissingClick(activity, d, which) }
                            .show()
                    }

                    override fun onError(response: Int, e: Exception) {
                        Timber.e(e, "Couldn't load purchases: $response")

                        dialog.dismiss()

                        AlertDialog.Builder(activity)
                            .setTitle("Something went wrong")
                            .setMessage("We couldn't load your Play Store account purchases - which is very strange :/ Please email support@mapapp.example and we'll get you sorted ASAP!")
                            .setPositiveButton("Send Email") { d, which -> onEmailErrorClick(activity, d, which) }
                            .show()
                    }
                })
            }
        })
    }

    /**
     * Both email handlers open the same subject. The dialog that triggers them differs only by
     * whether loading failed or found nothing.
     */
    private fun onEmailErrorClick(activity: MapActivity, di: DialogInterface, i: Int) {
        Navigator.openEmail(activity, "Android PRO Upgrade Issue")
    }

    private fun onEmailMissingClick(activity: MapActivity, di: DialogInterface, i: Int) {
        Navigator.openEmail(activity, "Android PRO Upgrade Issue")
    }

    // region Static

    companion object {
        /**
         * Read once, when the class is initialized. requestPurchase and the owned-purchase lookup
         * both compare against this value, so a later change to the setting is not seen.
         */
        private val proSku = Settings.instance.getProSku()
    }

}
