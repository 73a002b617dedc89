package com.norrinix.config;

/**
 * Settings of the reaper SDK. The slot map (which platform and ad id serve a slot) and the app id
 * normally come from the reaper server; its host is not known, so they are kept in the shared
 * preferences {@link #PREFS}, key {@link #KEY_SERVER_CONFIG}, as the server's JSON:
 * {"app_id":"1001","slots":{"1413":{"platform":"facebook","ad_id":"...","ad_type":"native"}},
 * "platforms":{"google":{"app_id":"..."}}}. A slot with no entry answers "no fill".
 */
public class ReaperConfig {
    public static final long NET_CONNECT_TIMEOUT = 10 * 1000L;

    public static final String PREFS = "reaper_config";
    public static final String KEY_SERVER_CONFIG = "server_config";
    public static final String KEY_GDPR_CONSENT = "gdpr_consent";

    public static final String LOG_SWITCH = "LOG_SWITCH";
    public static final String SERVER_TEST = "SERVER_TEST";
}
