package com.norrinix.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Method;

/**
 * Device facts the ad wrappers read.
 */
public class Device {
    private static volatile Boolean debuggable;

    public static boolean getSystemPropertyBoolean(String key, boolean def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) get.invoke(null, key, def);
        } catch (Throwable t) {
            return def;
        }
    }

    public static boolean isDebuggable() {
        return debuggable != null && debuggable;
    }

    public static void init(Context context) {
        debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
