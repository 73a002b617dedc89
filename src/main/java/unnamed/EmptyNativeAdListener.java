/*
 * Implements every NativeAdListener callback as a no-op, so it can be passed wherever a listener
 * is required when the caller needs none of the ad events; load results, failure codes and user
 * actions are all ignored.
 */
package unnamed;

import android.view.View;

import com.norrinix.loader.listener.NativeAdCallBack;
import com.norrinix.loader.listener.NativeAdListener;

public class EmptyNativeAdListener implements NativeAdListener {

    @Override
    public void onAdClicked() {
        // 广告被点击；
    }

    @Override
    public void onAdImpression() {
        // 广告展示时调用；
    }

    @Override
    public void onAdFailedToLoad(String code) {
    }

    @Override
    public void onAdLoadedNative(final NativeAdCallBack callBack) {
    }

    @Override
    public void onAdLoaded(View nativeAdView) {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
        // 用户关闭广告；
    }
}
