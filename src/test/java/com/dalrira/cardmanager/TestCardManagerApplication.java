package com.dalrira.cardmanager;

import android.content.Context;

import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The app as Robolectric starts it for every test (Robolectric takes a class named Test + the
 * application's name in its package): before the real start, each host setting points at a closed
 * loopback port, so no test reaches a host the code names. A test that needs a server sets its own.
 */
public class TestCardManagerApplication extends CardManagerApplication {

    @Override
    protected void attachBaseContext(Context base) {
        hostSettings();
        super.attachBaseContext(base);
    }

    /** Sets the host settings before the app starts. */
    protected void hostSettings() {
        for (String key : new String[]{"config_url", "push_url", "appspress_url", "mobitech_url",
                "hotnews_url", "preview_url", "recommend_url", "stat_url", "plugin_url", "news_url", "account_url",
                "update_check_url", "update_report_url", "op_url"}) {
            ShadowSystemProperties.override("debug.cardmanager." + key, "http://127.0.0.1:9/");
        }
        ShadowSystemProperties.override("debug.cardmanager.ntp_servers", "ntp.invalid");
    }
}
