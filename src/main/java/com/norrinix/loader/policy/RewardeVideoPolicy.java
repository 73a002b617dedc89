package com.norrinix.loader.policy;

import android.app.Activity;

import com.norrinix.loader.listener.RewardedVideoAdListener;

public class RewardeVideoPolicy implements AdRequestPolicy {
    private final long mFirstRequestTime = System.currentTimeMillis();
    private final long mTimeOut;
    private final RewardedVideoAdListener mListener;
    private final Activity mActivity;

    public RewardeVideoPolicy(Activity activity, RewardedVideoAdListener listener, long timeOut) {
        this.mActivity = activity;
        this.mListener = listener;
        this.mTimeOut = timeOut;
    }

    @Override
    public int getType() {
        return 4;
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public RewardedVideoAdListener getListener() {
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
