/*
 * Stand-in for the Google Mobile Ads SDK 17.2.0 (play-services-ads), which Maven Central does not
 * serve; its ad service is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.dalrira.stub.ads.AdNetwork;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/** Loads native ads of one ad unit: each one to the loaded listener, a failure to the ad listener. */
public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAds(AdRequest request, final int count) {
        final int error = Loads.errorCode(builder.context, builder.adUnitId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (error >= 0) {
                    builder.adListener.onAdFailedToLoad(error);
                    return;
                }
                for (int i = 0; i < Math.max(count, 1); i++) {
                    builder.loadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(builder.context,
                            builder.adUnitId, builder.adListener));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
