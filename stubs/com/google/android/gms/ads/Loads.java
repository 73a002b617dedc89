/*
 * Stand-in for the Google Mobile Ads SDK 17.2.0 (play-services-ads), which Maven Central does not
 * serve; its ad service is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.dalrira.stub.ads.AdNetwork;

/** The error code a load of this ad unit answers with, or -1 when it fills. */
final class Loads {
    private Loads() {
    }

    static int errorCode(Context context, String adUnitId) {
        int answer = AdNetwork.answer(context, adUnitId);
        return answer == AdNetwork.FILLED ? -1
                : answer == AdNetwork.NO_FILL ? AdRequest.ERROR_CODE_NO_FILL : AdRequest.ERROR_CODE_NETWORK_ERROR;
    }
}
