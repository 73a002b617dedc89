/*
 * Stand-in for the InMobi SDK 9.0.1 (com.inmobi), which Maven Central does not serve; its ad service
 * is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork (placement id 0 is empty).
 */
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    private static LogLevel logLevel = LogLevel.NONE;

    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    public static void init(Context context, String accountId, JSONObject consent) {
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }
}
