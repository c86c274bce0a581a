package io.zaltalia.rdr2map

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.data.store.LocationSelectors
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.domain.SessionManager
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import io.zaltalia.rdr2map.ui.view.RegistrationView
import io.zaltalia.rdr2map.ui.view.UserPanelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTestSupport() {

    /**
     * Opens the drawer without animation. The idle lets the panel bind the current user state
     * before it is returned.
     */
    private fun openPanel(activity: MapActivity): UserPanelView {
        activity.drawerLayout.openDrawer(Gravity.RIGHT, false)
        idle()
        return activity.userPanel
    }

    /**
     * The idle lets the login request, the store update and the panel's redraw all finish before
     * the caller asserts.
     */
    private fun UserPanelView.logIn(email: String, password: String) {
        emailInput.setText(email)
        passwordInput.setText(password)
        loginButton.performClick()
        idle()
    }

    /**
     * Searches the dialog's view tree depth-first and returns the first RegistrationView found, or
     * null if there is none. It searches because the dialog wraps its custom view inside framework
     * layouts.
     */
    private fun registrationIn(view: View): RegistrationView? = when (view) {
        is RegistrationView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { registrationIn(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun loggingInBringsTheUsersDataIntoThePanelAndKeepsTheToken() {
        val panel = openPanel(launchMap())
        // Logged out, a long press on the title starts no activity.
        panel.titleView.performLongClick()
        assertNull("logged out, the title opens nothing", nextStarted())

        panel.logIn("pro@example.com", "secret")

        // After login the panel swaps to its logged-in view and shows the account's username and
        // the PRO badge.
        assertEquals(View.VISIBLE, panel.loggedInView.visibility)
        assertEquals(View.GONE, panel.loggedOutView.visibility)
        assertEquals("ProPlayer", panel.titleView.text.toString())
        assertEquals(View.VISIBLE, panel.proTitleView.visibility)
        val user = store.state.userState
        // 110 is in a PRO category, which loads with the restart.
        assertEquals(setOf(100, 101, 200, 202), LocationSelectors.foundLocationIds(store.state))
        // Tracked categories, notes and presets all come from the logged-in account's data.
        assertEquals(setOf(10, 554), user.trackedCategories)
        assertEquals(listOf("n1", "n2"), user.notes.map { it.id })
        assertEquals(listOf("Collectibles run"), user.presets.map { it.name })
        // A PRO login restarts through the splash screen, which starts logged in from the kept token.
        assertEquals(SplashScreenActivity::class.java.name, nextStarted()!!.component!!.className)
        // The token survives the restart, so a fresh launch opens the panel already logged in.
        assertTrue(UserManager.instance.isLoggedIn())
        assertEquals(View.VISIBLE, openPanel(launchMap()).loggedInView.visibility)

        // Each link opens the website URL plus a path: the bare site, then settings. The title's
        // long press and the account button both open the account page.
        panel.visitWebsiteButton.performClick()
        assertEquals("https://mapapp.example", nextStarted()!!.dataString)
        panel.settingsButton.performClick()
        assertEquals("https://mapapp.example/settings", nextStarted()!!.dataString)
        panel.titleView.performLongClick()
        assertEquals("https://mapapp.example/account", nextStarted()!!.dataString)
        panel.accountButton.performClick()
        assertEquals("https://mapapp.example/account", nextStarted()!!.dataString)

        // With no activity to restart from, a PRO login still goes through.
        SessionManager.onUserLoggedIn(null, store.state.userState.user!!)
        // A null activity means there is nothing to restart, so no intent is started, yet the user
        // stays in the store.
        assertNull(nextStarted())
        assertEquals("ProPlayer", store.state.userState.user?.username)
    }

    @Test
    fun aWrongPasswordOrAnUnreachableBackendLeavesTheUserLoggedOut() {
        val panel = openPanel(launchMap())

        // A rejected password and an unreachable backend give different toasts.
        panel.logIn("free@example.com", "wrong")
        assertEquals("Incorrect login details", ShadowToast.getTextOfLatestToast())

        backend.stop()
        panel.logIn("free@example.com", "secret")
        assertEquals("Couldn't log in :(", ShadowToast.getTextOfLatestToast())
        assertFalse(UserManager.instance.isLoggedIn())
        assertEquals(View.VISIBLE, panel.loggedOutView.visibility)
    }

    @Test
    fun registeringShowsFieldErrorsThenCreatesTheAccountAndLogsIn() {
        val panel = openPanel(launchMap())
        panel.registerButton.performClick()
        idle()
        // Registration opens as a dialog, so the form is found in the latest dialog's window.
        val form = registrationIn(ShadowDialog.getLatestDialog().window!!.decorView)!!
        fun fill(username: String, email: String, password: String) {
            form.usernameInput.setText(username)
            form.emailInput.setText(email)
            form.passwordInput.setText(password)
            form.registerButton.performClick()
            idle()
        }

        // Each invalid field gets its own error at once, and nothing is sent that logs the user
        // in.
        fill("ab", "not-an-email", "123")
        assertEquals("The username must be at least 3 characters.", form.usernameInput.error?.toString())
        assertEquals("The email must be a valid email address.", form.emailInput.error?.toString())
        assertEquals("The password must be at least 6 characters.", form.passwordInput.error?.toString())
        assertFalse(UserManager.instance.isLoggedIn())

        fill("NewRider", "new@example.com", "secret1")
        // Valid input clears all three errors.
        assertEquals(listOf(null, null, null), listOf(form.usernameInput, form.emailInput, form.passwordInput).map { it.error })
        assertEquals("NewRider", store.state.userState.user?.username)
        assertTrue(UserManager.instance.isLoggedIn())
        assertEquals("NewRider", panel.titleView.text.toString())
        // The new account is not PRO, so the badge stays hidden.
        assertEquals(View.GONE, panel.proTitleView.visibility)
    }
}
