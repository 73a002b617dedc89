/*
 * Process-wide holder for the one native ad kept alive at a time; storing a new ad destroys the
 * previous one first.
 */
package unnamed;

import android.util.Log;

import com.norrinix.loader.listener.NativeAdCallBack;

public class NativeAdManager {
    private static final String logTag = "azz";

    private NativeAdManager() {
    }

    /**
     * The holder class is loaded, and the single instance created, only on the first getInstance
     * call.
     */
    static final class InstanceHolder {
        private static final NativeAdManager INSTANCE = new NativeAdManager();
    }

    public static NativeAdManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private NativeAdCallBack nativeAdCallBack = null;

    public void replaceNativeAd(NativeAdCallBack callBack) {
        // A failing destroy is only logged, and the old reference is dropped anyway; passing null
        // releases the current ad and leaves none held.
        if (nativeAdCallBack != null) {
            try {
                // 释放旧广告
                nativeAdCallBack.destroyNativeAd();
            } catch (Exception e) {
                Log.d(logTag, "destroyNativeAd failed: " + e.getMessage());
            }

            nativeAdCallBack = null;
        }

        nativeAdCallBack = callBack;
    }
}
