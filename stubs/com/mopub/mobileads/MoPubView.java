/*
 * Stand-in for the MoPub SDK 5.3.0 (com.mopub), which Maven Central does not serve; its ad service is
 * not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.widget.TextView;

import com.dalrira.stub.ads.AdNetwork;

/** A banner: the ad's title on the ad's colour. */
public class MoPubView extends TextView {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final int answer = AdNetwork.answer(getContext(), adUnitId);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (answer != AdNetwork.FILLED) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.of(answer));
                    return;
                }
                AdNetwork.showBanner(MoPubView.this, adUnitId, () -> listener.onBannerClicked(MoPubView.this), null);
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
