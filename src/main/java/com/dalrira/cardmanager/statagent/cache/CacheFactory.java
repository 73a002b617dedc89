package com.dalrira.cardmanager.statagent.cache;

import android.content.Context;

/**
 * Holds the one record cache of the stat agent.
 */
public final class CacheFactory {
    private static CacheStore instance;

    private CacheFactory() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CacheStore(context.getApplicationContext());
        }
    }

    public static synchronized CacheStore getInstance() {
        return instance;
    }
}
