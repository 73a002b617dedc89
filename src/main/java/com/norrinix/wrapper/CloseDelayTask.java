/*
 * Runnable that NativeInterstitialCallBack posts after the show time. It removes the request's
 * view from the activity without destroying it, reading adView when it runs.
 */
package com.norrinix.wrapper;

import unnamed.AdViewHelper;

class CloseDelayTask
implements Runnable {
    final NativeInterstitialCallBack callBack;

    CloseDelayTask(NativeInterstitialCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        NativeInterstitialAdLoadedListener loadedListener = this.callBack.loadedListener;
        AdViewHelper.removeAdView(loadedListener.activity, loadedListener.adView);
    }
}
