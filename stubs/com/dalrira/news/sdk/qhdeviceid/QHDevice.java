package com.dalrira.news.sdk.qhdeviceid;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the device-id part of the statistics SDK that the news side starts; the SDK is not
 * part of this app. It keeps what it is given and writes it to the log (tag {@code QHDevice}).
 */
public final class QHDevice {
    private static Context context;
    private static int idTypes;
    private static String appKey;

    private QHDevice() {
    }

    /** Starts the device-id part for the given id types. */
    public static void b(Context context, int idTypes) {
        QHDevice.context = context.getApplicationContext();
        QHDevice.idTypes = idTypes;
        Log.i("QHDevice", "init types=" + idTypes);
    }

    /** Sets the app's key and secret. */
    public static void a(String appSecret, String appKey, int mode, boolean debug) {
        QHDevice.appKey = appKey;
        Log.i("QHDevice", "app key=" + appKey + " mode=" + mode + " debug=" + debug);
    }
}
