/*
 * Robolectric tests of the splash screen. It loads the game data off the main thread, keeps only
 * the enabled maps, restores the picked map and a kept login, and opens MapActivity. On failure it
 * shows an error message with a website button, and tapping the error loads again. keepTokenOf
 * logs in through the API and stores only the token, as a later start finds it.
 * SplashKeptProUserTest is a separate class because its user must not be loaded when the app
 * starts.
 */
package io.zaltalia.rdr2map

import android.content.Context
import android.content.Intent
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import io.zaltalia.rdr2map.backend.api.ApiClient
import io.zaltalia.rdr2map.data.store.AppSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Resolves a string resource of the current test's application.
 */
private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

/** Leaves only the token of an earlier run's login behind, as a restart finds it. */
private fun keepTokenOf(email: String) {
    // Logs in through the API with password "secret" and keeps only the returned token, under
    // "api_token" in the "user" preferences.
    val token = ApiClient.apiService.login(email, "secret").blockingFirst().authToken
    RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
        .edit().putString("api_token", token).commit()
}

@RunWith(RobolectricTestRunner::class)
class SplashTest : AppTestSupport() {
    private fun openedMap() = nextStarted()?.component?.className == MapActivity::class.java.name

    private fun errorShown(splash: SplashScreenActivity, message: Int) =
        assertEquals(listOf(string(message), string(R.string.visit_website)), shownTexts(splash))

    /** Launches against a stand-in serving an edited copy of its data file. */
    private fun launchWithData(edit: (String) -> String): SplashScreenActivity {
        // The finally block stops this server even when the launch throws.
        val other = serveEditedData(edit)
        try {
            return launchSplash().get()
        } finally {
            other.stop()
        }
    }

    @Test
    fun loadsOffTheMainThreadAndOpensTheFirstEnabledMap() {
        val io = TestScheduler()
        // Io work waits on this scheduler until triggerActions, so nothing is requested or opened
        // before then.
        RxJavaPlugins.setIoSchedulerHandler { io }
        launchSplash()
        assertTrue(backend.requests.none { "games/1/full" in it })
        assertFalse(openedMap())

        io.triggerActions()
        idle()
        assertTrue(openedMap())
        // Map 3 is not enabled.
        assertEquals(listOf(1, 2), store.state.mapState.maps.map { it.id })
        assertEquals(1, store.state.mapState.currentMapId)
    }

    @Test
    fun theNextStartOpensTheMapTheUserPicked() {
        val activity = launchMap()
        // Selection index 1 is map 2, as the assertion below shows.
        activity.navigationView.mapPicker.setSelection(1)
        idle()
        assertEquals(2, store.state.mapState.currentMapId)

        launchSplash()
        assertTrue(openedMap())
        assertEquals(2, store.state.mapState.currentMapId)
    }

    @Test
    fun aFreeUsersPremiumCategoryIsListedWithoutLocations() {
        keepTokenOf("free@example.com")
        launchSplash()
        assertEquals("free@example.com", store.state.userState.user?.email)
        assertTrue(AppSelectors.getCategory(store.state, 10)!!.locations.isEmpty())
    }

    @Test
    fun noEnabledMapAndOtherFailuresShowTheirMessages() {
        // Every map is disabled, so no map can open.
        errorShown(launchWithData { it.replace("\"enabled\": true", "\"enabled\": false") },
            R.string.failed_to_load_map_data)
        // The server holds another game: its game data answers 404.
        errorShown(launchWithData { it.replaceFirst("\"id\": 1,", "\"id\": 2,") }, R.string.something_broke)
        // Neither failed launch started another activity.
        assertNull(nextStarted())
    }

    @Test
    fun unreachableBackendShowsNoInternetTheWebsiteAndTappingLoadsAgain() {
        backend.stop()
        val splash = launchSplash().get()
        errorShown(splash, R.string.no_internet_connection)

        splash.visitWebsiteButton.performClick()
        val website = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, website.action)
        assertEquals("https://mapapp.example", website.dataString)

        // The restarted backend lets the tap on the error view load again and open the map.
        backend.start()
        splash.errorView.performClick()
        idle()
        assertTrue(openedMap())
    }

    @Test
    fun aRecaptchaDemandIsVerifiedAndTheLoadRepeatsWithTheToken() {
        backend.demandRecaptcha = true
        launchSplash()
        // The first load is answered with a recaptcha demand and is repeated once with the token.
        assertEquals(2, backend.requests.count { "games/1/full" in it })
        assertFalse("the stand-in took a token", backend.demandRecaptcha)
        assertTrue(openedMap())
    }
}

/** Its own class (JVM): the user must not be loaded yet when the app starts. */
@RunWith(RobolectricTestRunner::class)
class SplashKeptProUserTest : AppTestSupport() {
    @Test
    fun aKeptProUserIsLoadedBeforeThePremiumCategoriesAreFiltered() {
        keepTokenOf("pro@example.com")
        launchSplash()
        // The PRO user sees all 3 locations of premium category 10, while a free user gets an
        // empty list.
        assertEquals(3, AppSelectors.getCategory(store.state, 10)!!.locations.size)
    }
}
