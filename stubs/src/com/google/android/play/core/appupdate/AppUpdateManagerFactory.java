// Stand-in for Google Play's in-app update client (com.google.android.play:app-update), which asks the
// Play Store app, not here: a plain replacement of the real class, same package, the members the app
// calls. The store offers no version, so no update, unless a test's own call offers one.
package com.google.android.play.core.appupdate;

import android.content.Context;
import android.content.pm.PackageManager;
import androidx.core.content.pm.PackageInfoCompat;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateManagerFactory {
    private static volatile int offeredVersionCode;

    private AppUpdateManagerFactory() {
    }

    /** For tests: the version code the store has from now on; 0 offers none. */
    public static void offerVersionCode(int versionCode) {
        offeredVersionCode = versionCode;
    }

    /** An update is available when the store offers a higher version code than the installed one. */
    public static AppUpdateManager create(Context context) {
        return () -> {
            try {
                long installed = PackageInfoCompat.getLongVersionCode(
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
                return Tasks.forResult(new AppUpdateInfo(offeredVersionCode > installed
                        ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE));
            } catch (PackageManager.NameNotFoundException e) {
                return Tasks.forException(e);
            }
        };
    }
}
