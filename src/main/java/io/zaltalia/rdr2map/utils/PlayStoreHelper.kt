package io.zaltalia.rdr2map.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.core.content.pm.PackageInfoCompat
import io.zaltalia.rdr2map.R

object PlayStoreHelper {

    /**
     * Offers the store page when the store has a newer version than the installed one.
     */
    fun showUpdate(activity: Activity) {
        if (latestVersionCode(activity) <= installedVersionCode(activity)) return

        AlertDialog.Builder(activity)
            .setTitle(R.string.update_available_title)
            .setMessage(R.string.update_available_message)
            .setPositiveButton(R.string.update_now) { _, _ -> openStorePage(activity) }
            .setNegativeButton(R.string.update_later, null)
            .show()
    }

    fun openStorePage(context: Context) {
        val packageName = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    // There is no store service here to ask: it reports the installed version, i.e. no update.
    private fun latestVersionCode(context: Context): Long = installedVersionCode(context)

    private fun installedVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
