package com.sohu.newsclientshare.utils;

import android.content.Context;
import android.util.Log;

/** Click statistics of the share part; like the app's other statistics, they go to the log. */
public class LogHelper {
    public static void uploadClkLog(Context context, String url, String action, String target) {
        Log.i("ShareClick", "action=" + action + " target=" + target + " url=" + url);
    }
}
