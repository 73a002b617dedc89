package com.dalrira.utils.update.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type for the config center's "network" filter.
 */
public class NetworkUtils {

    /**
     * "wifi", "mobile", another type name in lower case, or "none" without an active network.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getTypeName().toLowerCase(java.util.Locale.US);
        } catch (Exception e) {
            return "none";
        }
    }
}
