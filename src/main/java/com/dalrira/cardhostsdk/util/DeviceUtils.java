package com.dalrira.cardhostsdk.util;

import android.content.res.Resources;
import android.os.SystemProperties;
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

    /** True on the maker's own OS, which names itself in the UI version property. */
    public static boolean is360OS() {
        return SystemProperties.get("ro.build.uiversion", "").contains("360OS");
    }

    private static DisplayMetrics metrics() {
        android.content.Context context = unnamed.HostUtils.getAppContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
