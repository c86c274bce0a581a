/*
 * Robolectric tests of the PRO upgrade flow and of what PRO changes: buying through a bound
 * billing service, verifying the purchase with the backend, handling an already owned purchase,
 * and showing or hiding the ad, plus the rating prompt and the update dialog. Before each test,
 * the billing bind intent is routed to an in-process PlayBillingService, so tests can sell
 * purchases, add owned ones and read consumed tokens. Tests whose purchases must verify first call
 * billWithOwnKey, which matches the key that proPurchase signs with. Backend verification is
 * counted from the backend's request log, and dialogs are found by their shown text.
 */
package io.zaltalia.rdr2map

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import adnetwork.BannerAdView
import io.zaltalia.rdr2map.backend.UserManager
import io.zaltalia.rdr2map.data.store.AppAction
import io.zaltalia.rdr2map.data.store.store
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.SplashScreenActivity
import io.zaltalia.rdr2map.ui.fragment.UpgradeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.solovyev.android.checkout.Billing
import playstore.PlayBillingService
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ProTest : AppTestSupport() {
    /**
     * Read from the Robolectric runtime on each access, so it names the current test's
     * application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App
    private lateinit var play: PlayBillingService
    /**
     * One RSA pair per test instance: the public half goes into the app's Billing configuration
     * and the private half signs purchase data, so these signatures verify only after
     * billWithOwnKey.
     */
    private val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()

    @Before
    fun bindPlayBilling() {
        play = PlayBillingService(app)
        // The shadow application answers a bind of this intent with play, so the app's billing
        // connection reaches this object instead of finding no service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(PlayBillingService.BIND_ACTION).setPackage(PlayBillingService.PACKAGE),
            ComponentName(PlayBillingService.PACKAGE, "InAppBillingService"), play)
    }

    /** The app checks purchases against this test's own key, as it would against the store's. */
    private fun billWithOwnKey() {
        // The X.509-encoded public key as Base64, the form getPublicKey returns.
        val key = Base64.getEncoder().encodeToString(keys.public.encoded)
        // Replaces app.billing, so purchase checks that read it afterwards use this test's key.
        app.billing = Billing(app, object : Billing.DefaultConfiguration() {
            override fun getPublicKey() = key
        })
    }

    /** A PRO purchase as the store hands it out: its data and the data's signature. */
    private fun proPurchase(token: String): Pair<String, String> {
        // orderId and purchaseToken are built from token, so each test's purchase is told apart by
        // it; for example, "token-1" gives orderId "GPA.token-1".
        val data = """{"orderId":"GPA.$token","packageName":"${app.packageName}","productId":"pro_upgrade",""" +
            """"purchaseTime":1,"purchaseState":0,"purchaseToken":"$token"}"""
        // Signs the exact bytes of data, so any change to data after this line would fail the
        // signature check.
        val signer = Signature.getInstance("SHA1withRSA").apply { initSign(keys.private); update(data.toByteArray()) }
        return data to Base64.getEncoder().encodeToString(signer.sign())
    }

    /**
     * Returns the latest AlertDialog that is still showing and holds the text, or null, so it
     * serves both waitFor conditions and assertNull.
     */
    private fun dialogShowing(text: String): AlertDialog? = ShadowDialog.getShownDialogs()
        .filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && text in shownTexts(it.window!!.decorView) }

    private fun openUpgradeFromTheDrawer(activity: MapActivity): UpgradeFragment {
        // Opens without animation, and the idle lays out the navigation view so its upgrade button
        // can take the click.
        activity.drawerLayout.openDrawer(Gravity.LEFT, false)
        idle()
        activity.navigationView.upgradeButton.performClick()
        idle()
        // The cast throws if no fragment has the "upgrade_dialog" tag, which fails the test here.
        return activity.supportFragmentManager.findFragmentByTag("upgrade_dialog") as UpgradeFragment
    }

    /**
     * Counts every verify-purchase POST, retries included.
     */
    private fun verifyCalls() = backend.requests.count { it.startsWith("POST /api/v1/verify-purchase") }

    @Test
    fun aPurchaseIsVerifiedWithTheBackendConsumedAndRestartsTheAppAsPro() {
        billWithOwnKey()
        val (data, signature) = proPurchase("token-1")
        play.sell(data, signature)
        logIn("free@example.com")
        val activity = launchMap()

        openUpgradeFromTheDrawer(activity).upgradeButton.performClick()
        // The purchase screen starts as an IntentSender request, and its request code is what the
        // result below must carry back.
        waitFor("store purchase screen") { shadowOf(activity).lastIntentSenderRequest != null }
        // The store hands the result back as the Play app does.
        MapActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
            .apply { isAccessible = true }
            .invoke(activity, shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, play.completeSale())
        idle()

        // Not paid at the backend: verification is tried twice, then the Retry dialog.
        val retry = dialogShowing("Something went wrong while upgrading your account :(")!!
        // Two POSTs mean one automatic retry happened before the dialog showed.
        assertEquals(2, verifyCalls())
        assertFalse(UserManager.instance.currentUser!!.isPro)

        // From here the backend reports this signature as paid, so the Retry click succeeds.
        backend.markPurchasePaid(signature)
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("upgrade") { UserManager.instance.currentUser!!.isPro }
        // After the successful verification, exactly this token has been consumed.
        assertEquals(listOf("token-1"), play.consumed)
        assertEquals("Upgrade to pro successful! Restarting...", ShadowToast.getTextOfLatestToast())
        assertEquals(SplashScreenActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    fun unpaidTheBuyIsCancelledAndAnOwnedPurchaseTheAppCannotVerifyOffersTheSupportEmail() {
        logIn("free@example.com")
        val activity = launchMap()
        // Tracking categories 1 and 2 puts the user at the free limit quoted below, so the info
        // row opens the upgrade dialog instead of a category list.
        store.dispatch(AppAction.TrackCategory(1))
        store.dispatch(AppAction.TrackCategory(2))
        activity.drawerLayout.openDrawer(Gravity.RIGHT, false)
        idle()
        fun upgradeFromTheLimit(): UpgradeFragment {
            activity.userPanel.recyclerView.findViewById<View>(R.id.info_button).performClick()
            idle()
            return activity.supportFragmentManager.findFragmentByTag("upgrade_dialog") as UpgradeFragment
        }

        val upgrade = upgradeFromTheLimit()
        assertEquals("Free users can only track 2 categories at a time. Upgrade your account to PRO to track unlimited categories!",
            upgrade.messageView.text.toString())
        upgrade.upgradeButton.performClick()
        // Nothing was offered through play.sell here, so the buy ends as cancelled.
        waitFor("cancel") { ShadowToast.getTextOfLatestToast() == "Purchase cancelled" }
        assertFalse(UserManager.instance.currentUser!!.isPro)

        // Owned at the store, but the app's own key verifies no purchase.
        val (data, signature) = proPurchase("token-2")
        // billWithOwnKey was not called, so this signature does not verify with the app's key, and
        // the flow goes from Item Already Owned to the support email offer.
        play.addOwnedPurchase(data, signature)
        upgradeFromTheLimit().upgradeButton.performClick()
        waitFor("owned dialog") { dialogShowing("Item Already Owned") != null }
        dialogShowing("Item Already Owned")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("support offer") { dialogShowing("Send Email") != null }
        dialogShowing("Send Email")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("mailto:support@mapapp.example", nextStarted()!!.dataString)
        // No request reached the backend, because the purchase failed the local signature check
        // first.
        assertEquals(0, verifyCalls())
        assertFalse(UserManager.instance.currentUser!!.isPro)
    }

    @Test
    fun anAlreadyOwnedPurchaseIsFoundAndApplied() {
        billWithOwnKey()
        val (data, signature) = proPurchase("token-3")
        play.addOwnedPurchase(data, signature)
        // The backend already counts this purchase as paid, so confirming the owned dialog
        // upgrades without a retry.
        backend.markPurchasePaid(signature)
        logIn("free@example.com")
        val activity = launchMap()

        openUpgradeFromTheDrawer(activity).upgradeButton.performClick()
        waitFor("owned dialog") { dialogShowing("Item Already Owned") != null }
        dialogShowing("Item Already Owned")!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("upgrade") { UserManager.instance.currentUser!!.isPro }
        assertEquals(listOf("token-3"), play.consumed)
    }

    @Test
    fun aFreeUserSeesTheAdAndAnAdFreeUserTheSaveButtonAtTheBottom() {
        // Launched before any logIn.
        val free = launchMap()
        assertEquals(View.VISIBLE, free.adViewContainer.visibility)
        assertEquals("Ad", (free.adViewContainer.getChildAt(0) as BannerAdView).text)

        logIn("pro@example.com")
        val adFree = launchMap()
        assertEquals(View.GONE, adFree.adViewContainer.visibility)
        // Once the ad container is gone, the save button is aligned to the parent's bottom.
        val rules = (adFree.saveButton.layoutParams as RelativeLayout.LayoutParams).rules
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
    }

    @Test
    fun theRatingPromptWaitsForTwoDaysAndThreeLaunches() {
        // install_date holds milliseconds, and installed(n) backdates it by n days.
        val prefs = app.getSharedPreferences("prompt_dialog", Context.MODE_PRIVATE)
        fun installed(daysAgo: Long) =
            prefs.edit().putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo)).commit()
        // The trace: launchMap and the first launch() make two launches at two days, with no
        // prompt; the third launch is at one day, with no prompt; the fourth, back at two days,
        // shows it.
        val intent = launchMap().intent
        fun launch() = Robolectric.buildActivity(MapActivity::class.java, intent).setup().also { idle() }
        val prompt = app.getString(R.string.prompt_rate_message)

        installed(2)
        launch()
        assertNull("2 launches", dialogShowing(prompt))
        installed(1)
        launch()
        assertNull("1 day", dialogShowing(prompt))
        installed(2)
        launch()
        assertNotNull(dialogShowing(prompt))
    }

    @Test
    fun theUpdateDialogShowsOnlyWhenTheStoreHasANewerVersionAndOpensTheStorePage() {
        val title = app.getString(R.string.update_available_title)
        launchMap()
        assertNull(dialogShowing(title))

        // Makes the store offer version code 1; it is set back to 0 at the end so the offer does
        // not carry into later tests.
        AppUpdateManagerFactory.offerVersionCode(1)
        launchMap()
        dialogShowing(title)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("market://details?id=io.zaltalia.rdr2map", nextStarted()!!.dataString)
        AppUpdateManagerFactory.offerVersionCode(0)
    }
}
