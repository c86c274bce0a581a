// Stand-in for Google Play's in-app update client (app-update): a plain replacement of the real type, same package and members.
package com.google.android.play.core.appupdate;

import com.google.android.gms.tasks.Task;

public interface AppUpdateManager {
    Task<AppUpdateInfo> getAppUpdateInfo();
}
