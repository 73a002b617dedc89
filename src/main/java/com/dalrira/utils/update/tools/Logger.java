package com.dalrira.utils.update.tools;

import android.util.Log;

/**
 * Log helper of the update library. Messages are formatted with {@link StringUtils#format}.
 * Debug mode is on when the tag "UpdateManager" is loggable at DEBUG
 * ({@code adb shell setprop log.tag.UpdateManager DEBUG}).
 */
public class Logger {
    private static final String TAG = "UpdateManager";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String format, Object... args) {
        if (isDebug()) {
            Log.d(TAG, tag + ": " + StringUtils.format(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(TAG, tag + ": " + StringUtils.format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(TAG, tag + ": " + StringUtils.format(format, args));
    }
}
