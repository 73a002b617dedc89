/*
 * Stand-in for the InMobi SDK 9.0.1 (com.inmobi), which Maven Central does not serve; its ad service
 * is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork (placement id 0 is empty).
 */
package com.inmobi.ads;

import android.content.Context;
import android.widget.TextView;

import com.dalrira.stub.ads.AdNetwork;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.HashMap;

/** A banner: the ad's title on the ad's colour; its first time on screen is reported as displayed. */
public class InMobiBanner extends TextView {
    private final long placementId;
    private BannerAdEventListener listener;
    private AnimationType animationType = AnimationType.ROTATE_HORIZONTAL_AXIS;
    private boolean destroyed;

    public enum AnimationType {
        ANIMATION_OFF, ROTATE_HORIZONTAL_AXIS
    }

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    public void load() {
        final String id = String.valueOf(placementId);
        final int answer = AdNetwork.answer(getContext(), id);
        AdNetwork.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (answer != AdNetwork.FILLED) {
                    listener.onAdLoadFailed(InMobiBanner.this, InMobiAdRequestStatus.of(answer));
                    return;
                }
                AdNetwork.showBanner(InMobiBanner.this, id, () -> {
                    listener.onAdClicked(InMobiBanner.this, new HashMap<Object, Object>());
                    listener.onUserLeftApplication(InMobiBanner.this);
                }, () -> listener.onAdDisplayed(InMobiBanner.this));
                listener.onAdLoadSucceeded(InMobiBanner.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
