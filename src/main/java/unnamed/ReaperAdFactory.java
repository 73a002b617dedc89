/*
 * Supplies native ad items to the feed through an ad API taken lazily from a Provider option. A
 * request is deferred while that API is unavailable. Once it is available, loadData initialises
 * the shared AdPreloader with the requested mids and asks it for a ready ad within a timeout,
 * keeps the entry in currentAd and reports one item carrying the mid. When that item becomes
 * visible and is not yet shown, the kept entry renders into the host view with the shared binder,
 * and its key is passed to the preloader's prefetch.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norrinix.loader.ReaperApi;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.utils.EventReporter;

/**
 * Reaper广告
 */
public class ReaperAdFactory extends AbstractAdFactory<ReaperAdFactory.ReaperAdParam, Void> {

    private static final String TAG = "bpo";

    private Provider<ReaperApi> apiSupplier;
    private ReaperApi reaperApi;
    private AdPreloader reaperTracker;
    private ReaperViewBinder binder;
    private AdCacheEntry currentAd;

    /**
     * Loads the ad API class by name at runtime; if it is missing, the stack trace is printed and
     * the result is false.
     */
    public static boolean isReaperAvailable() {
        try {
            Class.forName("com.norrinix.loader.ReaperApi");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void setup(String appId, FactoryConfig option) {
        super.setup(appId, option);
        // A null default leaves the API unavailable until an option supplies a provider; onInit
        // reads the same option again.
        apiSupplier = getOption("reaper_supplier", null);
        reaperTracker = AdPreloader.getInstance();
        binder = ReaperViewBinder.getInstance();
    }

    @Override
    protected void onInit(String appId, FactoryConfig option) {
        super.onInit(appId, option);
        apiSupplier = getOption("reaper_supplier", null);
    }

    /**
     * Synchronized lazy lookup: once the supplier yields a non-null API, it is cached and the
     * supplier is dropped, so later calls skip it; a null result or an exception leaves the
     * supplier in place to be asked on the next call.
     */
    private synchronized ReaperApi getReaperApi() {
        if (reaperApi != null) {
            return reaperApi;
        }
        if (apiSupplier != null) {
            try {
                reaperApi = apiSupplier.get();
                if (reaperApi != null) {
                    apiSupplier = null;
                }
                if (reaperApi == null) {
                    NewsLog.e(TAG, "holy shit! ReaperApi still not initialed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reaperApi;
    }

    @Override
    public String toString() {
        return "ReaperAdFactory2@" + hashCode();
    }

    @Override
    protected boolean shouldDefer(ResourceFactory.RequestRecord record) {
        // Defers with code 21 while the API is missing; the pre-request failure event is reported
        // only when record.count is 0.
        if (getReaperApi() == null) {
            record.code = 21;
            record.msg = "ReaperApi not initial";
            if (record.count == 0) {
                EventReporter.getInstance().reportAdPreRequest(getDefaultKey(), getType(),
                        EventReporter.AdPreRequestStatus.FAIL_NO_INITIAL, record.requestSize);
            }
            NewsLog.d(TAG, "onInterceptRequest");
            return true;
        }
        return super.shouldDefer(record);
    }

    @Override
    protected void loadData(ResourceFactory.RequestParam param) {
        Log.d(TAG, "onLoadResource");

        final NetworkCallback callback = param.listener;

        // An empty mid list fails with code 60 before the API is touched.
        if (CollectionUtils.isEmpty(param.mids)) {
            callback.onFailure(60, null);
            return;
        }

        if (getReaperApi() == null) {
            NewsLog.w(TAG, "getReaperApi() = null");
            callback.onFailure(61, null);
            return;
        }

        // The field is read directly here because the getReaperApi check above has just filled it.
        reaperTracker.init(reaperApi, param.mids);

        // A runtime whose API lacks reportPV throws NoSuchMethodError, which is rethrown as
        // IllegalStateException.
        try {
            reaperApi.reportPV((String) param.mids.get(0));
        } catch (NoSuchMethodError e) {
            throw new IllegalStateException("You should use latest reaper to support reportPV()");
        }

        // Each success replaces currentAd and reports a count of 1; the item carries only the mid,
        // and the entry itself is read back from currentAd when the item becomes visible.
        reaperTracker.obtain(new LoadCallback2<String, AdCacheEntry>() {
            public void onSuccess(String mid, AdCacheEntry entry) {
                Log.d(TAG, "onSuccess " + entry.getKey());
                Log.d(TAG, "onSuccess " + entry.getCallback());
                currentAd = entry;
                callback.onResult(1, false, new ReaperAdParam(mid), null);
            }

            public void onFailure() {
                callback.onFailure(63, null);
            }
        }, getTimeoutMillis(param.adTimeoutInSecond));
    }

    /**
     * Zero, negative values and NaN all fail the > 0 test and fall back to 4 seconds; for example,
     * 0 gives 4000 ms and 2.5 gives 2500 ms.
     */
    private long getTimeoutMillis(float adTimeoutInSecond) {
        if (!(adTimeoutInSecond > 0)) {
            adTimeoutInSecond = 4;
        }
        long adTimeoutInMillisecond = (long) (adTimeoutInSecond * 1000);
        NewsLog.d(TAG, "onLoadResource adTimeoutInMillisecond =: " + adTimeoutInMillisecond);
        return adTimeoutInMillisecond;
    }

    @Override
    protected FeedData buildFeed(boolean multiple, ReaperAdParam ad, Void extra) {
        return FeedData.createAdData()
                .setAdMid(ad.adMid)
                .setHasView(true);
    }

    @Override
    protected void onFeedExposureWithBundle(Context context,
                                            FeedData feed, View host, int position, Bundle extra) {
        super.onFeedExposureWithBundle(context, feed, host, position, extra);
    }

    @Override
    protected void onFeedVisibleWithBundle(Context context, FeedData feed, View host, Bundle extra) {
        super.onFeedVisibleWithBundle(context, feed, host, extra);

        NewsLog.d(TAG, "onUpdate: feed = " + feed);

        // Renders only for a feed not yet marked shown whose kept entry reports its native ad as
        // loaded; the host is cast to ViewGroup and emptied before the ad is drawn into it.
        if (!feed.isShowed() && currentAd != null && currentAd.getCallback() != null && currentAd.getCallback().isNativeAdLoaded()) {
            ViewGroup view = (ViewGroup) host;

            ViewUtils.reset(host);
            ViewUtils.reset(view);
            view.removeAllViews();

            Log.d(TAG, "onUpdate " + currentAd.getKey());
            Log.d(TAG, "onUpdate " + currentAd.getCallback());
            currentAd.getCallback().showNativeAd(view, binder.getBinder());
            reaperTracker.prefetch(currentAd.getKey());

            NewsLog.d(TAG, "call Show NativeAd");
        }
    }

    @Override
    protected boolean checkItem(boolean multiple, ReaperAdParam ad, Void extra) {
        return ad != null;
    }

    static class ReaperAdParam {

        String adMid;

        ReaperAdParam(String adMid) {
            this.adMid = adMid;
        }
    }
}
