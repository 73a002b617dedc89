/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads). Maven Central serves
 * audience-network-sdk 5.6.0, but its code is a dex file in the AAR's assets that it loads at run
 * time, which no JVM can load, and its ad service is not rebuilt. Ads come from
 * com.dalrira.stub.ads.AdNetwork.
 */
package com.facebook.ads.internal.settings;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class AdInternalSettings {
    public static final Set<String> TEST_DEVICES = new HashSet<>();

    /** Test mode is on once this device's hash (FBAdPrefs, deviceIdHash) was added as a test device. */
    public static boolean isTestMode(Context context) {
        return TEST_DEVICES.contains(context.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                .getString("deviceIdHash", ""));
    }
}
