package com.dalrira.cardmanager.statagent.util;

import android.content.Context;
import android.content.SharedPreferences;

import unnamed.SystemUtils;

/**
 * Settings of the stat agent: the report flags (preferences "stat_config", key "flags"; bit 2 sends
 * the agent's own errors) and the upload host, the setting debug.cardmanager.stat_url. Unset, there
 * is no host: uploads fail and the records stay cached.
 */
public final class StatConfig {
    private static SharedPreferences prefs;

    private StatConfig() {
    }

    public static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("stat_config", Context.MODE_PRIVATE);
        }
    }

    public static int getReportFlags(Context context) {
        init(context);
        return prefs.getInt("flags", 0);
    }

    /** Where records are posted: the upload host's "stat/upload", or null without a host. */
    public static String getUploadUrl() {
        String host = SystemUtils.getSystemProperty("debug.cardmanager.stat_url", "");
        if (host.isEmpty()) {
            return null;
        }
        return (host.endsWith("/") ? host : host + "/") + "stat/upload";
    }
}
