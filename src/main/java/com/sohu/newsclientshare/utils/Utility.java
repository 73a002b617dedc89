package com.sohu.newsclientshare.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utility {
    public static boolean isApkInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
