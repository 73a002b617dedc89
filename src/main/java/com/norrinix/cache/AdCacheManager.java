package com.norrinix.cache;

/**
 * Holds the reaper app id the server config gives (a number, as a string), and the least time a
 * request needs to be worth sending.
 */
public class AdCacheManager {
    public static final long MIN_REQUEST_TIME = 2000L;

    private static volatile String appId;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String id) {
        appId = id;
    }
}
