package com.dalrira.utils.update.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalrira.cardmanagerutil.PackageUtils;

/**
 * Package and receiver helpers of the update library.
 */
public class AndroidUtils {

    /**
     * True when the package is installed and enabled.
     */
    public static boolean isAppWorking(PackageManager pm, String packageName) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info != null && info.enabled;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Installed version code of this app, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        return PackageUtils.getVersionCode(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Unregisters the receiver; a null or unregistered receiver is ignored.
     */
    public static void tryUnregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Logger.d("AndroidUtils", "unregisterReceiver: %s", e);
        }
    }
}
