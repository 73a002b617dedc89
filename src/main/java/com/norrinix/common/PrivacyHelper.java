package com.norrinix.common;

import android.content.Context;

import com.norrinix.config.ReaperConfig;

/**
 * Whether the user allows personalised ads: the consent last given through
 * ReaperApi.updateGDPRConsent (allowed until one is given).
 */
public class PrivacyHelper {

    public static boolean isPersonalizedAdAllowed(Context context) {
        return context.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE)
                .getBoolean(ReaperConfig.KEY_GDPR_CONSENT, true);
    }
}
