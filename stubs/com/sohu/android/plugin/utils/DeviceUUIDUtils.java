/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): a device id, made once and kept in the preferences "plugin_device".
 */
package com.sohu.android.plugin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUUIDUtils {
    public static synchronized String getGUDID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("plugin_device", Context.MODE_PRIVATE);
        String id = prefs.getString("gudid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("gudid", id).apply();
        }
        return id;
    }
}
