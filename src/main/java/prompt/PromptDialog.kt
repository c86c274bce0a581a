/*
 * Stores the rate prompt's counters in a private SharedPreferences file and decides, on each
 * build(), whether to show the prompt. A caller takes an instance from configure(), chains the
 * setters, and ends with build(). build() records the first-seen time, bumps the launch count,
 * then calls shouldShow(). That check applies the opt-out flag, the launch count, the time since
 * install and the reminder wait, in that order. The dialog's buttons write the opt-out flag or the
 * reminder time that later build() calls read.
 */
package prompt

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import io.zaltalia.rdr2map.R
import io.zaltalia.rdr2map.utils.PlayStoreHelper
import java.util.concurrent.TimeUnit

/**
 * A "rate this app" prompt. Each build() counts one launch; the prompt shows once the app has been
 * installed for installDays days and launched launchTimes times. "Later" asks again after
 * remindInterval days; "Rate" and "No, thanks" stop it for good.
 */
class PromptDialog private constructor(private val context: Context) {

    @StringRes private var titleRes = R.string.prompt_rate_title
    /**
     * Zero lets AlertDialog.Builder take the context's default dialog theme.
     */
    @StyleRes private var themeRes = 0
    private var installDays = 10
    private var launchTimes = 10
    private var remindInterval = 1
    private var cancelable = true

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun setTitle(@StringRes titleRes: Int) = apply { this.titleRes = titleRes }

    fun setTheme(@StyleRes themeRes: Int) = apply { this.themeRes = themeRes }

    fun setInstallDays(days: Int) = apply { installDays = days }

    fun setLaunchTimes(times: Int) = apply { launchTimes = times }

    fun setRemindInterval(days: Int) = apply { remindInterval = days }

    fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun build() {
        val now = System.currentTimeMillis()
        // Written only on the first build(), so later launches keep measuring from the first one.
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            prefs.edit().putLong(KEY_INSTALL_DATE, now).apply()
        }
        // The first build() counts as launch 1. "Later" never resets this count, so once the
        // threshold is reached only the time checks gate the prompt.
        val launches = prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1
        prefs.edit().putInt(KEY_LAUNCH_TIMES, launches).apply()

        if (shouldShow(now, launches)) show()
    }

    /**
     * With the defaults (10 launches, 10 days, remind 1), the 10th build() 11 days after install
     * with no reminder set shows the prompt. After "Later", the next build() at least 24 hours on
     * shows it again.
     */
    private fun shouldShow(now: Long, launches: Int): Boolean {
        if (prefs.getBoolean(KEY_OPT_OUT, false)) return false
        if (launches < launchTimes) return false
        // apply() updates the in-memory values at once, so the install date written in build() is
        // already readable here.
        if (now - prefs.getLong(KEY_INSTALL_DATE, now) < TimeUnit.DAYS.toMillis(installDays.toLong())) return false
        val remindFrom = prefs.getLong(KEY_REMIND_FROM, 0L)
        // Zero means "Later" was never pressed.
        return remindFrom == 0L || now - remindFrom >= TimeUnit.DAYS.toMillis(remindInterval.toLong())
    }

    private fun show() {
        AlertDialog.Builder(context, themeRes)
            .setTitle(titleRes)
            .setMessage(R.string.prompt_rate_message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.prompt_rate_now) { _, _ ->
                prefs.edit().putBoolean(KEY_OPT_OUT, true).apply()
                // The opt-out flag is written before leaving for the store, so the prompt stays
                // off even if the store cannot open.
                PlayStoreHelper.openStorePage(context)
            }
            .setNeutralButton(R.string.prompt_rate_later) { _, _ ->
                prefs.edit().putLong(KEY_REMIND_FROM, System.currentTimeMillis()).apply()
            }
            .setNegativeButton(R.string.prompt_rate_never) { _, _ ->
                prefs.edit().putBoolean(KEY_OPT_OUT, true).apply()
            }
            .show()
    }

    companion object {
        private const val PREFS_NAME = "prompt_dialog"
        private const val KEY_INSTALL_DATE = "install_date"
        private const val KEY_LAUNCH_TIMES = "launch_times"
        private const val KEY_REMIND_FROM = "remind_from"
        private const val KEY_OPT_OUT = "opt_out"

        @JvmStatic
        fun configure(context: Context) = PromptDialog(context)

        /**
         * Reads R.string.prompt_debug as a number; anything but 0 means debug.
         * @throws NumberFormatException if the value is not a number
         */
        @JvmStatic
        fun isDebug(context: Context): Boolean =
            context.getString(R.string.prompt_debug).trim().toInt() != 0
    }
}
