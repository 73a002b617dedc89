package com.norrinix.common.log;

import android.util.Log;

/**
 * Log of the reaper SDK. Debug and info lines show only while the LOG_SWITCH config value is on;
 * errors always show.
 */
public class Logger2 {
    private static final String TAG = "Reaper";
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void errorUntagged(String msg) {
        Log.e(TAG, msg);
    }
}
