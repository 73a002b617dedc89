/*
 * Stand-in for the MoPub SDK 5.3.0 (com.mopub), which Maven Central does not serve; its ad service is
 * not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.mopub.common;

import android.content.Context;

import com.dalrira.stub.ads.AdNetwork;

/** Initialised once by any ad unit of the app; the listener hears of it on the main thread. */
public class MoPub {
    private static volatile Context context;

    public static void initializeSdk(Context ctx, SdkConfiguration configuration, final SdkInitializationListener listener) {
        final Context app = ctx.getApplicationContext();
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                context = app;
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return context != null;
    }

    /** The app context the SDK was initialised with, or null. */
    public static Context getContext() {
        return context;
    }
}
