package com.norrinix.loader.listener;

import android.view.ViewGroup;

import com.norrinix.loader.NativeViewBinder;

/**
 * A loaded native ad: it draws itself into a container with a binder's layout.
 */
public interface NativeAdCallBack {

    boolean isNativeAdLoaded();

    void destroyNativeAd();

    void showNativeAd(ViewGroup container, NativeViewBinder binder);

    void showNativeAd(ViewGroup container, NativeViewBinder binder, String appAdId);
}
