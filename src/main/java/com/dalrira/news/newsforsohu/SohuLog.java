package com.dalrira.news.newsforsohu;

import android.util.Log;

/** Log of the plugin news list. */
final class SohuLog {
    private SohuLog() {
    }

    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
