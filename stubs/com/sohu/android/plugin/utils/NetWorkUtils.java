/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): the type of the active network (ConnectivityManager.TYPE_*), or -1 without one.
 */
package com.sohu.android.plugin.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
    public static int getNetWorkType(ConnectivityManager cm) {
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
