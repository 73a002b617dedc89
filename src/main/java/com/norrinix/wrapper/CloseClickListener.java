package com.norrinix.wrapper;

import android.view.View;

import unnamed.AdViewHelper;

/**
 * The close button removes its request's native interstitial view from the activity but does not
 * destroy it.
 */
class CloseClickListener
implements View.OnClickListener {
    final NativeInterstitialCallBack callBack;

    CloseClickListener(NativeInterstitialCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View view) {
        NativeInterstitialAdLoadedListener loadedListener = this.callBack.loadedListener;
        AdViewHelper.removeAdView(loadedListener.activity, loadedListener.adView);
    }
}
