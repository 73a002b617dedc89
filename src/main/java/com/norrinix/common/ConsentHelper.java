package com.norrinix.common;

import android.content.Context;

/**
 * The GDPR consent handed to the ad platforms.
 */
public class ConsentHelper {

    public static boolean isGdprConsentAvailable(Context context) {
        return PrivacyHelper.isPersonalizedAdAllowed(context);
    }
}
