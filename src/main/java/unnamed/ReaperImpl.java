/*
 * Base helper that requests native ads through the ReaperApi it gets from ReaperInitHelper at
 * construction. loadNativeAd checks that initialisation has finished, builds a native policy
 * holding a timeout and the caller's listener, asks the requester whether a request is allowed,
 * and sends the request only when it is. Every failure path reaches the listener through
 * onAdFailedToLoad with a reason string, provided a listener was given.
 */
package unnamed;

import android.app.Activity;

import com.norrinix.loader.AdRequester;
import com.norrinix.loader.NativeViewBinder;
import com.norrinix.loader.ReaperApi;
import com.norrinix.loader.listener.NativeAdListener;
import com.norrinix.loader.policy.NativePolicy;

public class ReaperImpl {

    /**
     * Set only in the constructor here, so this class does not refresh it if initialisation
     * finishes later.
     */
    ReaperApi reaperApi;

    public ReaperImpl() {
        this.reaperApi = ReaperInitHelper.getInstance().getReaper().getReaperApi();
    }

    public boolean isEnabled() {
        return ReaperInitHelper.getInstance().isInitialized();
    }

    public void loadNativeAd(Activity activity, NativeViewBinder nativeViewBinder,
                             final String adSlot,
                             boolean autoDownload, long timeoutMillis,
                             final NativeAdListener listener) {
        try {
            if (!isEnabled()) {
                Logger3.debug("ReaperImpl", "Reaper can't be used...");
                if (listener != null) {
                    listener.onAdFailedToLoad("!isEnable");
                }
                return;
            }

            // Zero or negative selects the default: a timeout of 0 becomes 15000 ms, while 5000 is
            // kept as given.
            if (timeoutMillis <= 0) {
                timeoutMillis = 15000L;
            }

            // The listener travels inside the policy, so load events after the request reach it
            // from the SDK rather than from this method.
            final AdRequester adRequester = reaperApi.getAdRequester(adSlot, autoDownload);
            adRequester.setAdRequestPolicy(new NativePolicy.Builder()
                    .setTimeOut(timeoutMillis)
                    .setListener(listener)
                    .build());
            adRequester.canRequestAd(new AdRequester.CanRequestAdCallback() {
                @Override
                public void result(int code) {
                    // The ad is requested and the stat reported only for code 1. Any other code
                    // is reported to the listener as a failure.
                    if (code == AdRequester.CODE_OK) {
                        adRequester.requestAd();
                        AdStatReporter.reportAdRequest(HostUtils.getAppContext(), adSlot, "5", null);
                    } else if (listener != null) {
                        listener.onAdFailedToLoad("canRequestAd code : " + code);
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions while setting up the request reach the listener as "Exception : "
            // followed by the exception text.
            e.printStackTrace();
            if (listener != null) {
                listener.onAdFailedToLoad("Exception : " + e);
            }
        }
    }


    public void reportPageView(String pageName) {
        // Without an API instance the page view is not reported.
        if (reaperApi != null) {
            reaperApi.reportPV(pageName);
        }
    }
}
