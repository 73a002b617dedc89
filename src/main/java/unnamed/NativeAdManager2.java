/*
 * Process-wide holder for the current native ad, created lazily through a nested holder class;
 * setting a new ad destroys the previous one first.
 */
package unnamed;

import android.util.Log;

import com.norrinix.loader.listener.NativeAdCallBack;

/**
 * 原生广告管理类
 */
public class NativeAdManager2 {

    private static final String TAG = "bab";

    private NativeAdCallBack nativeAd = null;

    private static final class InstanceHolder {
        private static final NativeAdManager2 INSTANCE = new NativeAdManager2();
    }

    private NativeAdManager2() {
    }

    public static NativeAdManager2 getInstance() {
        return NativeAdManager2.InstanceHolder.INSTANCE;
    }

    public void setNativeAd(NativeAdCallBack nativeAd) {
        // A destroy failure is only logged, and passing the ad already held destroys it and then
        // keeps it.
        if (this.nativeAd != null) {
            try {
                this.nativeAd.destroyNativeAd();
            } catch (Exception e) {
                Log.d(TAG, "destroyNativeAd failed: " + e.getMessage());
            }
            this.nativeAd = null;
        }
        this.nativeAd = nativeAd;
    }

    public NativeAdCallBack getNativeAd() {
        return this.nativeAd;
    }
}
