package com.dalrira.utils.update.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Text dumps of the device build and of this app's package, for the start-up log.
 */
public class Env {

    public static String getBuild() {
        return "model=" + Build.MODEL + ", brand=" + Build.BRAND + ", sdk=" + Build.VERSION.SDK_INT
                + ", incremental=" + Build.VERSION.INCREMENTAL + ", fingerprint=" + Build.FINGERPRINT;
    }

    public static String getPackageInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "package=" + info.packageName + ", versionCode=" + info.versionCode
                    + ", versionName=" + info.versionName
                    + ", sourceDir=" + (info.applicationInfo == null ? null : info.applicationInfo.sourceDir);
        } catch (Exception e) {
            return "package info unavailable: " + e;
        }
    }
}
