package com.dalrira.news.sdk.report;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the statistics SDK that the news side reports its events to; the SDK and its upload
 * service are not part of this app. Each event is written to the log (tag {@code QHStatAgent}).
 */
public final class QHStatAgent {

    public enum DataUploadLevel {L9}

    public enum SamplingPlan {B}

    private static boolean debug;
    private static String channel;
    private static String extra;

    private QHStatAgent() {
    }

    /** Debug logging of the SDK on or off. */
    public static void b(boolean on) {
        debug = on;
    }

    /** The app's distribution channel. */
    public static void b(Context context, String appChannel) {
        channel = appChannel;
    }

    /** Extra text sent with every event. */
    public static void a(Context context, String extraText) {
        extra = extraText;
    }

    /** Starts the session. */
    public static void a(Context context) {
        Log.i("QHStatAgent", "start channel=" + channel + " extra=" + extra + " debug=" + debug);
    }

    public static void a(Context context, String event, HashMap<String, String> params) {
        Log.i("QHStatAgent", event + " " + params);
    }

    public static void a(Context context, String event, HashMap<String, String> params, int count,
                         DataUploadLevel level, SamplingPlan plan) {
        Log.i("QHStatAgent", event + " " + params + " x" + count + " " + level + "/" + plan);
    }
}
