/*
 * Ties one ad id to an AdRequester taken from a ReaperApi and applies a NativePolicy built from a
 * timeout and a listener. Instances come only from Builder, whose build passes itself to the
 * private constructor; the constructor fetches the requester and installs the policy, so requestAd
 * can be called right after build. A volatile IDLE/BUSY flag, written through synchronized methods
 * and read by isIdle, lets callers mark a wrapper as in use and free it again.
 */
package com.dalrira.news.feed.res.reaper;

import com.norrinix.loader.AdRequester;
import com.norrinix.loader.ReaperApi;
import com.norrinix.loader.listener.NativeAdListener;
import com.norrinix.loader.policy.NativePolicy;

/**
 * AdRequester 包装类，管理对应id的Reaper广告对象
 */
public class AdRequesterWrapper {
    private final ReaperApi reaperApi;
    private final String id;
    private AdRequester adRequester;
    private final NativeAdListener adListener;
    private final long timeoutInMs;
    private volatile State state;

    /**
     * Swaps the requester that requestAd and updateListener use; no policy is applied to the new
     * requester here.
     */
    public void setAdRequester(AdRequester adRequester) {
        this.adRequester = adRequester;
    }

    @Override
    public String toString() {
        return "AdRequesterWrapper{" +
                "id='" + id + '\'' +
                ", mReaperApi=" + reaperApi +
                ", mAdRequester=" + adRequester +
                ", mAdListener=" + adListener +
                ", mTimeoutInMs=" + timeoutInMs +
                ", mState=" + state +
                '}';
    }

    public enum State {
        IDLE,
        BUSY
    }

    /**
     * Needs a non-null reaperApi in the builder, because getAdRequester is called on it at once;
     * the state starts as IDLE.
     */
    private AdRequesterWrapper(Builder wrapperBuilder) {
        id = wrapperBuilder.getId();
        reaperApi = wrapperBuilder.getReaperApi();
        adRequester = reaperApi.getAdRequester(id, false);
        this.adListener = wrapperBuilder.getListener();
        timeoutInMs = wrapperBuilder.getTimeoutInMs();
        NativePolicy.Builder builder = new NativePolicy.Builder()
                .setTimeOut(timeoutInMs)
                .setListener(adListener);
        adRequester.setAdRequestPolicy(builder.build());
        state = State.IDLE;
    }

    public synchronized void reset() {
        this.state = State.IDLE;
    }

    public boolean isIdle() {
        return State.IDLE == this.state;
    }

    public synchronized void markBusy() {
        this.state = State.BUSY;
    }

    /**
     * Installs a fresh policy with the same timeout but the given listener; the adListener field
     * is left as it was, so toString keeps showing the listener from construction.
     */
    public void updateListener(NativeAdListener listener) {
        NativePolicy.Builder builder = new NativePolicy.Builder()
                .setTimeOut(timeoutInMs)
                .setListener(listener);
        adRequester.setAdRequestPolicy(builder.build());
    }

    public void requestAd() {
        adRequester.requestAd();
    }

    public static class Builder {
        private String id;
        private ReaperApi reaperApi;
        private NativeAdListener listener;
        private long timeoutInMs;

        /**
         * If timeoutInMs is never called, the value stays 0, the long default, and the constructor
         * passes that 0 to the NativePolicy unchanged.
         */
        public long getTimeoutInMs() {
            return timeoutInMs;
        }

        public Builder timeoutInMs(long timeoutInMs) {
            this.timeoutInMs = timeoutInMs;
            return this;
        }

        public String getId() {
            return id;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public ReaperApi getReaperApi() {
            return reaperApi;
        }

        public Builder reaperApi(ReaperApi reaperApi) {
            this.reaperApi = reaperApi;
            return this;
        }

        public NativeAdListener getListener() {
            return listener;
        }

        public AdRequesterWrapper build() {
            return new AdRequesterWrapper(this);
        }
    }
}
