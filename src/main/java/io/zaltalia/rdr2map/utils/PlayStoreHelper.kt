/*
 * Works with the app's store listing. showUpdate() asks the Play Core update service for the
 * store's update status and, only when an update is available, shows a dialog whose positive
 * button calls openStorePage(). openStorePage() first tries the store app's market scheme and then
 * falls back to the web listing.
 */
package io.zaltalia.rdr2map.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.UpdateAvailability
import io.zaltalia.rdr2map.R

object PlayStoreHelper {

    /**
     * Asks the store for its latest version, and offers the store page when it reports one newer
     * than the installed version.
     */
    fun showUpdate(activity: Activity) {
        // Registered with the activity, so the listener is tied to that activity's lifecycle. A
        // failed request has no listener and shows nothing.
        AppUpdateManagerFactory.create(activity).appUpdateInfo.addOnSuccessListener(activity) { info ->
            if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return@addOnSuccessListener

            // "Later" has no handler and only closes the dialog.
            AlertDialog.Builder(activity)
                .setTitle(R.string.update_available_title)
                .setMessage(R.string.update_available_message)
                .setPositiveButton(R.string.update_now) { _, _ -> openStorePage(activity) }
                .setNegativeButton(R.string.update_later, null)
                .show()
        }
    }

    fun openStorePage(context: Context) {
        // The app's own package id selects its listing in both URIs.
        val packageName = context.packageName
        try {
            // The market scheme is handled only by a store app; without one the
            // ActivityNotFoundException sends the user to the web listing instead.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
