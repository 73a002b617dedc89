/*
 * Stand-in for the MoPub SDK 5.3.0 (com.mopub), which Maven Central does not serve; its ad service is
 * not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.mopub.nativeads;

import android.content.Context;

import com.dalrira.stub.ads.AdNetwork;

/** Requests one native ad of an ad unit, rendered with the renderer registered before. */
public class MoPubNative {
    private final Context context;
    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        final int answer = AdNetwork.answer(context, adUnitId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (answer == AdNetwork.FILLED) {
                    listener.onNativeLoad(new NativeAd(adUnitId, renderer));
                } else {
                    listener.onNativeFail(answer == AdNetwork.NO_FILL ? NativeErrorCode.NETWORK_NO_FILL
                            : NativeErrorCode.CONNECTION_ERROR);
                }
            }
        });
    }
}
