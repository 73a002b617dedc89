/*
 * Holds the request settings for a banner ad: a container view, a listener and a timeout. Only the
 * nested Builder can create one. build copies the builder's current values into a new policy and
 * stamps its first request time.
 */
package com.norrinix.loader.policy;

import android.view.ViewGroup;

import com.norrinix.loader.listener.AdListener;

public class BannerPolicy implements AdRequestPolicy {
    private long mFirstRequestTime;
    private long mTimeOut;
    private AdListener mListener;
    private ViewGroup mAdContainer;

    /**
     * Private, so instances come only from Builder.build.
     */
    private BannerPolicy() {
    }

    @Override
    public int getType() {
        return 3;
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }

    @Override
    public AdListener getListener() {
        return mListener;
    }

    @Override
    public long getTimeOut() {
        return mTimeOut;
    }

    @Override
    public long getFirstRequestTime() {
        return mFirstRequestTime;
    }

    /**
     * Fields that are never set stay null, and the timeout stays 0. Calling build more than once
     * gives separate policies with their own timestamps.
     */
    public static class Builder implements AdRequestPolicyBuilder {
        private ViewGroup adContainer;
        private AdListener listener;
        private long timeOut;

        public Builder(){

        }

        public Builder setAdContainer(ViewGroup adContainer) {
            this.adContainer = adContainer;
            return this;
        }

        public Builder setListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Builder setTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        @Override
        public AdRequestPolicy build() {
            BannerPolicy policy = new BannerPolicy();
            policy.mAdContainer = adContainer;
            policy.mListener = listener;
            policy.mTimeOut = timeOut;
            // The time is taken when build runs, so reusing one built policy keeps that original
            // timestamp.
            policy.mFirstRequestTime = System.currentTimeMillis();
            return policy;
        }
    }
}
