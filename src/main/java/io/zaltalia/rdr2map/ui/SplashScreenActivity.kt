/*
 * Loads the game's map data on a splash screen, then opens the map screen, or shows an error view
 * with a retry. onCreate binds the views, checks Play services and wires the click listeners.
 * Every onStart calls checkAndLoad, which either opens the map at once or runs load. load picks
 * the starting map, fills the shared store and launches the map intent. Failures go to showError,
 * which may first run reCAPTCHA and then call load again with a token. Subscriptions are added to
 * disposables, and onStop clears them.
 */
package io.zaltalia.rdr2map.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import base.BaseActivity
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.android.gms.safetynet.SafetyNet
import config.AppConfig
import io.zaltalia.rdr2map.App
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.isStoreReady
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.domain.LoadSplashDataUseCase
import io.zaltalia.rdr2map.utils.AnalyticsTracker
import io.zaltalia.rdr2map.utils.CategoryVisibilityManager
import io.zaltalia.rdr2map.utils.CategoryVisibilityStore
import io.zaltalia.rdr2map.utils.EmptyOptional
import io.zaltalia.rdr2map.utils.Navigator
import io.zaltalia.rdr2map.utils.RemoteConfigManager
import io.zaltalia.rdr2map.utils.applySchedulers
import io.zaltalia.rdr2map.utils.showToast
import io.zaltalia.rdr2map.utils.toSingle
import io.reactivex.rxkotlin.addTo
import maps.MapInfo
import timber.log.Timber
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Implements OnMapsSdkInitializedCallback only to log which renderer the Maps SDK reports.
 */
@SuppressLint("CustomSplashScreen")
class SplashScreenActivity : BaseActivity(), OnMapsSdkInitializedCallback {
    /**
     * Shown only after a failure, and tapping it retries through checkAndLoad.
     */
    @BindView(R.id.error_message)
    lateinit var errorView: TextView

    @BindView(R.id.logo)
    lateinit var logoView: View

    @BindView(R.id.button_visit_website)
    lateinit var visitWebsiteButton: TextView

    /**
     * Assigned in onCreate and read in onStart, so onStart relies on onCreate having run first.
     */
    lateinit var userManager: UserManager

    /**
     * recaptchaToken is null on the first attempt and set only when verifyRecaptchaThenLoad
     * succeeds.
     */
    private fun load(recaptchaToken: String? = null) {
        LoadSplashDataUseCase.loadSplashData(recaptchaToken)
            .applySchedulers()
            .toSingle()
            .subscribe({ (result, visibleTags) ->
                val mapList = result.maps.map {
                    // workInProgress is negated with a safe call, so a null flag stays null
                    // instead of becoming true or false.
                    MapInfo(
                        it.id,
                        it.title,
                        it.slug,
                        it.available,
                        it.workInProgress?.not()
                    )
                }
                
                // Select the saved map or default to the first one
                val initialMap = if (CategoryVisibilityStore.instance.hasMapIdSelected()) {
                    val savedMapId = CategoryVisibilityStore.instance.getMapId()
                    // If the saved id is 3 and the maps have ids 1 and 2, the first map is used.
                    // An empty list makes mapList[0] throw here.
                    mapList.find { it.id == savedMapId } ?: mapList[0]
                } else {
                    mapList[0]
                }
                
                // The store has to be initialised before openMap, which reads
                // store.state.game.title.
                store.initGame(result, mapList, initialMap.id)

                CategoryVisibilityManager.instance.setMapId(initialMap)

                if (AppConfig.instance.isWebMapEnabled()) {
                    AppConfig.instance.onGameLoaded(result)
                }

                if (AppConfig.instance.getTagFilterMode() == 1 && visibleTags != EmptyOptional) {
                    // The !! can only be reached after the EmptyOptional check above, and every
                    // cycle key is passed as selected.
                    val cyclesMap = visibleTags.orNull()!!.cycles
                    store.dispatch(AppAction.SetCategoryTags(cyclesMap, cyclesMap.keys))
                }

                openMap()
            }, {
                showError(it)
            })
            .addTo(disposables)
    }

    private fun showError(error: Throwable) {
        Timber.e(error)

        // A reCAPTCHA demand skips the error UI and starts verification, which calls load again if
        // it succeeds.
        if (error is LoadSplashDataUseCase.RecaptchaRequiredError) {
            verifyRecaptchaThenLoad()
            return
        }

        // UnknownHostException and ConnectException both map to the no-connection message, and any
        // unlisted error gets the generic one.
        errorView.setText(when (error) {
            is NoMapsFoundException -> {
                R.string.failed_to_load_map_data
            }
            is ApiException -> R.string.auth_failed
            is UnknownHostException, is ConnectException -> R.string.no_internet_connection
            else -> R.string.something_broke
        })

        logoView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        visitWebsiteButton.visibility = View.VISIBLE
    }

    private fun openMap() {
        AnalyticsTracker.setCategory(store.state.game.title)
        AnalyticsTracker.logEvent("open map")
        startActivity(AppConfig.instance.createMapIntent(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logo)
        ButterKnife.bind(this)
        
        // Only shows a resolution dialog with request code 10 and does not block loading.
        val code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
        if (code != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(code, this, 10)?.show()
        }
        
        userManager = UserManager.instance

        // The native Maps SDK is initialised only when the web map is off, and onStart repeats
        // this on every start.
        if (!AppConfig.instance.isWebMapEnabled()) {
            MapsInitializer.initialize(App.instance, MapsInitializer.Renderer.LATEST, this)
        }

        errorView.setOnClickListener {
            checkAndLoad()
        }

        visitWebsiteButton.setOnClickListener {
            Navigator.openWebsite(this)
        }

        RemoteConfigManager.fetchAll()
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Timber.i("The latest version of the renderer is used.")
            MapsInitializer.Renderer.LEGACY -> Timber.i("The legacy version of the renderer is used.")
        }
    }

    override fun onStart() {
        super.onStart()

        if (!AppConfig.instance.isWebMapEnabled()) {
            MapsInitializer.initialize(App.instance, MapsInitializer.Renderer.LATEST, this)
        }

        // Starts loading the user only for a logged-in user who is not loaded yet. It does not
        // wait for that load before checkAndLoad runs.
        if (!userManager.isUserLoaded() && userManager.isLoggedIn()) {
            userManager.loadUser()
        }
        checkAndLoad()
    }

    private fun checkAndLoad() {
        // Resets the views to the loading state, so a retry hides any earlier error.
        logoView.visibility = View.VISIBLE
        errorView.visibility = View.GONE
        visitWebsiteButton.visibility = View.GONE
        // All three checks must pass to skip the network load and open the map straight away.
        // Otherwise load runs.
        val freeWeekEnded = CategoryVisibilityManager.instance.hasFreeWeekNeededGoldBeenShown() &&
                UserManager.instance.isReady() &&
                isStoreReady()

        if (freeWeekEnded) {
            openMap()
        } else {
            load()
        }
    }

    override fun onStop() {
        super.onStop()
        // Clearing here drops any load still in progress when the activity stops, and the next
        // onStart starts a fresh one.
        disposables.clear()
    }

    private fun verifyRecaptchaThenLoad() {
        SafetyNet.getClient(this)
            .verifyWithRecaptcha("YOUR_RECAPTCHA_SITE_KEY")
            .addOnSuccessListener(this) { response ->
                val userResponseToken = response.tokenResult
                // The token from SafetyNet is passed into the use case as recaptchaToken.
                load(userResponseToken)
            }
            .addOnFailureListener(this) { error ->
                if (error is ApiException) {
                    showToast("Recaptcha verification failed")
                    Timber.w("Recaptcha Error: ${CommonStatusCodes.getStatusCodeString(error.statusCode)}")
                } else {
                    Timber.w("Recaptcha Error: ${error.message}")
                }
                // An ApiException from verification ends on the auth-failed message rather than
                // looping back into reCAPTCHA.
                showError(error)
            }
    }

    companion object {
        fun createIntent(activity: Activity): Intent {
            val intent = Intent(activity, SplashScreenActivity::class.java)
            // CLEAR_TASK together with NEW_TASK clears the existing task, so the splash becomes
            // its root and Back cannot return to earlier screens.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        fun start(activity: Activity) {
            activity.startActivity(createIntent(activity))
        }
    }
}
