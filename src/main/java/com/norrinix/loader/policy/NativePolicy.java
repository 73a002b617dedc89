package com.norrinix.loader.policy;

import com.norrinix.loader.listener.NativeAdListener;

public class NativePolicy implements AdRequestPolicy {
    private long mFirstRequestTime;
    private long mTimeOut;
    private NativeAdListener mListener;

    private NativePolicy() {
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public NativeAdListener getListener() {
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

    public static class Builder implements AdRequestPolicyBuilder {
        private NativeAdListener listener;
        private long timeOut;

        public Builder setListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public Builder setTimeOut(long timeOut) {
            this.timeOut = timeOut;
            return this;
        }

        @Override
        public NativePolicy build() {
            NativePolicy policy = new NativePolicy();
            policy.mListener = listener;
            policy.mTimeOut = timeOut;
            policy.mFirstRequestTime = System.currentTimeMillis();
            return policy;
        }
    }
}
