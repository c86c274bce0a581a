/*
 * Opens the app's outside pages and shows its dialogs for whatever context the caller holds. Web
 * pages are the configured website URL plus a path, sent as a VIEW intent, and support mail is a
 * SENDTO mailto intent. Both kinds go through start(), which makes intents launchable from a
 * non-activity context and turns a missing handler app into a toast. The drawer and dialog methods
 * cast or wrap the context they get, so each needs a context of the right activity type.
 */
package io.zaltalia.rdr2map.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import config.AppConfig
import io.zaltalia.rdr2map.ui.MapActivity
import io.zaltalia.rdr2map.ui.fragment.UpgradeFragment
import io.zaltalia.rdr2map.ui.view.RegistrationView

/**
 * Screens that have no activity of their own: the web app's pages open in the browser, the rest
 * are dialogs or drawers of MapActivity.
 */
object Navigator {

    /**
     * Recipient of every message that openEmail() builds; only the subject varies per call.
     */
    private const val SUPPORT_EMAIL = "support@mapapp.example"

    /**
     * An empty path gives the bare website URL.
     */
    fun openWebsite(context: Context) = openWebPage(context, "")

    fun openAccount(context: Context) = openWebPage(context, "/account")

    fun openSettings(activity: AppCompatActivity) = openWebPage(activity, "/settings")

    fun openLocationFilters(context: Context) = openWebPage(context, "/filters")

    fun openAnimalHeatmap(context: Context) = openWebPage(context, "/heatmap")

    /**
     * The ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject goes in as
     * EXTRA_SUBJECT.
     */
    fun openEmail(context: Context, subject: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$SUPPORT_EMAIL"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
        start(context, intent)
    }

    /**
     * The login form is in MapActivity's end drawer.
     */
    fun openLogin(activity: Activity) {
        // The cast throws ClassCastException for any other activity. The open drawer is closed
        // before the end drawer is opened.
        val mapActivity = activity as MapActivity
        mapActivity.closeDrawer()
        mapActivity.openEndDrawer()
    }

    /**
     * The context must be the MapActivity: RegistrationView uses it for reCAPTCHA and the login.
     */
    fun openRegister(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Create account")
            .setView(RegistrationView(context))
            .setNegativeButton("Close", null)
            .show()
    }

    /**
     * Only forwards to showUpgradeDialog(), so both entry points behave the same.
     */
    fun openUpgradePage(context: Context, message: String) {
        showUpgradeDialog(context, message)
    }

    fun showUpgradeDialog(context: Context, message: String) {
        // Needs an AppCompatActivity for its fragment manager; the tag lets the shown fragment be
        // looked up by name.
        UpgradeFragment.newInstance(message)
            .show((context as AppCompatActivity).supportFragmentManager, "upgrade_dialog")
    }

    fun showMessage(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showToast(context: Context, message: String) {
        context.toast(message)
    }

    private fun openWebPage(context: Context, path: String) {
        // The trailing slash is trimmed so that a base ending in '/' plus "/settings" gives one
        // slash, not two.
        val url = AppConfig.instance.websiteUrl.trimEnd('/') + path
        start(context, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun start(context: Context, intent: Intent) {
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.toast("No app found to open this")
        }
    }
}
