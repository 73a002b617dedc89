package com.norrinix.loader.policy;

import android.app.Activity;

import com.norrinix.loader.listener.InterstitialAdListener;

public class InterstitialPolicy implements AdRequestPolicy {
    private final long mFirstRequestTime = System.currentTimeMillis();
    private final long mTimeOut;
    private final InterstitialAdListener mListener;
    private final Activity mActivity;

    public InterstitialPolicy(Activity activity, InterstitialAdListener listener, long timeOut) {
        this.mActivity = activity;
        this.mListener = listener;
        this.mTimeOut = timeOut;
    }

    @Override
    public int getType() {
        return 2;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public InterstitialAdListener getListener() {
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
}
