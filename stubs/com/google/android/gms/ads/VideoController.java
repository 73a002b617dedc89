/*
 * Stand-in for the Google Mobile Ads SDK 17.2.0 (play-services-ads), which Maven Central does not
 * serve; its ad service is not rebuilt either. Ads come from com.dalrira.stub.ads.AdNetwork.
 */
package com.google.android.gms.ads;

/** The stand-in's ads are images: they have no video. */
public class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
