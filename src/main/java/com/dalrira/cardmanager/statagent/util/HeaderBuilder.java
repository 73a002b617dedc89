package com.dalrira.cardmanager.statagent.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

import unnamed.SystemUtils;
import unnamed.UidKeeper2;

/**
 * The header that each upload carries: which app sent it (k) and from what device.
 */
public final class HeaderBuilder {
    private HeaderBuilder() {
    }

    /** Adds the app key, the device fields and the time that every header carries, keeping what it holds. */
    public static void addCommonFields(String appkey, JSONObject header) throws JSONException {
        putIfAbsent(header, "k", appkey);
        putIfAbsent(header, "os", "android " + Build.VERSION.RELEASE);
        putIfAbsent(header, "sdk", Build.VERSION.SDK_INT);
        putIfAbsent(header, "m", Build.MODEL);
        putIfAbsent(header, "br", Build.BRAND);
        putIfAbsent(header, "lang", Locale.getDefault().toString());
        putIfAbsent(header, "t", System.currentTimeMillis());
    }

    private static void putIfAbsent(JSONObject header, String key, Object value) throws JSONException {
        if (!header.has(key)) {
            header.putOpt(key, value);
        }
    }

    /** A header of this app (package, version, channel, user id); isError marks one of an error report. */
    public static JSONObject build(Context context, String appKey, boolean isError) throws JSONException {
        JSONObject header = new JSONObject();
        addCommonFields(appKey, header);
        header.put("pkg", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            header.put("v", info.versionName);
        } catch (Exception e) {
            StatLogger.logError("HeaderBuilder", "no package info", e);
        }
        header.put("ch", SystemUtils.getChannelName(context));
        header.put("u", UidKeeper2.getUid(context));
        if (isError) {
            header.put("err", 1);
        }
        return header;
    }
}
