package com.dalrira.cardmanager.statagent.cache;

import android.content.Context;

import com.dalrira.cardmanager.statagent.StatUploader;

import org.json.JSONObject;

/**
 * The record cache as the survival service sees it: headers it could not send wait here for the
 * next upload.
 */
public final class StatCacheManager {
    private StatCacheManager() {
    }

    public static boolean isInitialized() {
        return CacheFactory.getInstance() != null;
    }

    public static void init(Context context) {
        CacheFactory.init(context);
    }

    /** Caches a header under the app key that it carries ("k"). */
    public static void cacheHeader(Context context, JSONObject header, long type, StatUploader.Level level) {
        CacheFactory.init(context);
        CacheFactory.getInstance().saveHeader(context, header.optString("k"), header, type, level);
    }
}
