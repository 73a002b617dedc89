package com.dalrira.cardhostsdk.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen sizes and system checks of the card host.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getDeviceWidth() {
        return metrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return metrics().heightPixels;
    }

    /** Whether the system is a 360 OS build: its manufacturer string contains 360. */
    public static boolean is360OS() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("360");
    }

    private static DisplayMetrics metrics() {
        android.content.Context context = unnamed.HostUtils.getAppContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
