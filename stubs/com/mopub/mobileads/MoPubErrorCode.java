/*
 * Stand-in for the MoPub SDK 5.3.0 (com.mopub), which Maven Central does not serve; its ad service is
 * not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.mopub.mobileads;

import com.dalrira.stub.ads.AdNetwork;

public enum MoPubErrorCode {
    NO_FILL("No ads found."),
    NO_CONNECTION("No internet connection detected."),
    VIDEO_NOT_AVAILABLE("No video loaded for ad unit.");

    private final String message;

    MoPubErrorCode(String message) {
        this.message = message;
    }

    /** The error of a load that AdNetwork did not fill. */
    static MoPubErrorCode of(int answer) {
        return answer == AdNetwork.NO_FILL ? NO_FILL : NO_CONNECTION;
    }

    @Override
    public String toString() {
        return message;
    }
}
