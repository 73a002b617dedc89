// Stand-in for Google Play Core's AppUpdateManagerFactory (Maven Central doesn't serve Play Core).
// There is no Play store here, so the manager it makes answers "no update available", unless a
// test's own call (setUpdateAvailability) says otherwise. Starting the store's update flow is
// refused (false): no store screen exists to show it; completing a downloaded update fails.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManagerFactory {
    private static volatile int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    private AppUpdateManagerFactory() {
    }

    /** For tests only: what the managers made from now on answer. */
    public static void setUpdateAvailability(int updateAvailability) {
        availability = updateAvailability;
    }

    public static AppUpdateManager create(Context context) {
        final int answer = availability;
        return new AppUpdateManager() {
            @Override
            public Task<AppUpdateInfo> getAppUpdateInfo() {
                return new Task<>(new AppUpdateInfo(answer, InstallStatus.UNKNOWN), null);
            }

            @Override
            public boolean startUpdateFlowForResult(AppUpdateInfo info, int appUpdateType, Activity activity, int requestCode) {
                return false;
            }

            @Override
            public Task<Void> completeUpdate() {
                // Nothing was downloaded by a store here, so there is no update to install.
                return new Task<>(null, new IllegalStateException("no downloaded update"));
            }
        };
    }
}
