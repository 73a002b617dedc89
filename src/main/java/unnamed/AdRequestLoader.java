/*
 * Fetches native ads through ReaperApi, keeping one reusable AdRequesterWrapper per ad key. A key
 * counts as fetchable while it has no wrapper or its wrapper is idle. A fetch attaches a fresh
 * requester and listener, issues the request through ThreadHandler.runOnUiThread, and delivers
 * success or error on the Handler given to the constructor, resetting the wrapper on each outcome.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import com.dalrira.cardmanagerutil.ThreadHandler;
import com.norrinix.loader.ReaperApi;
import com.norrinix.loader.listener.NativeAdCallBack;
import com.dalrira.news.feed.res.reaper.AdRequesterWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdRequestLoader implements AdFetcher<String, AdCacheEntry> {

    private final ReaperApi reaperApi;
    private final Map<String, AdRequesterWrapper> requesters;
    private final Handler mainHandler;

    public AdRequestLoader(ReaperApi reaperApi, Handler handler) {
        this.reaperApi = reaperApi;
        this.mainHandler = handler;
        // Wrappers stay in this map for the life of the loader and are never removed, only reset.
        this.requesters = new LinkedHashMap<String, AdRequesterWrapper>(2);
    }

    @Override
    public void evict(String key) {
        AdRequesterWrapper requester = requesters.get(key);
        if (null != requester) {
            requester.reset();
        }
    }

    /**
     * A key that was never fetched has no wrapper and so counts as ready.
     */
    public boolean isReady(String key) {
        AdRequesterWrapper requester = requesters.get(key);
        Log.d("NewsListReaper", "request = " + requester);
        return requester == null || requester.isIdle();
    }

    @Override
    public void fetch(final String key, final AdFetcher.FetchCallback<String, AdCacheEntry> callback) {
        final AdRequesterWrapper wrapper = getOrCreateRequester(key);
        Log.d("NewsListReaper", "remote fetch requester = " + wrapper);
        // A new requester is taken from ReaperApi on every fetch and replaces the one in the
        // reused wrapper.
        wrapper.setAdRequester(reaperApi.getAdRequester(key, false));
        final ReaperManager.ReaperAdListener listener = new ReaperManager.ReaperAdListener() {
            @Override
            public void onAdFailedToLoad(final String s) {
                Log.d("NewsListReaper", "onAdFailedToLoad " + s);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Here the wrapper is reset before onError runs, whereas on success it is
                        // reset after onLoaded.
                        wrapper.reset();
                        callback.onError(s);
                    }
                });
            }

            @Override
            public void onAdLoadedNative(final NativeAdCallBack nativeAdCallBack) {
                Log.d("NewsListReaper", "onAdLoadedNative " + nativeAdCallBack);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(key, new AdCacheEntry(key, nativeAdCallBack));
                        wrapper.reset();
                    }
                });
            }
        };
        wrapper.updateListener(listener);
        try {
            // The request is issued on the main thread. The wrapper is marked busy only if
            // requestAd does not throw. On a throw it is reset.
            ThreadHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        wrapper.requestAd();
                        wrapper.markBusy();
                    } catch (Exception ex) {
                        wrapper.reset();
                        // The message is captured here so the error can be reported later on the
                        // delivery Handler.
                        final String error = String.valueOf(ex);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(error);
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions that escape runOnUiThread itself land here; exceptions inside the
            // runnable are caught and reported above.
            e.printStackTrace();
        }
    }

    @Override
    public boolean canFetch(String s) {
        return isReady(s);
    }

    /**
     * Creates a wrapper on first use of an id, with a 15000 ms timeout, and stores it so isReady,
     * evict and later fetches share it.
     */
    private AdRequesterWrapper getOrCreateRequester(String id) {
        AdRequesterWrapper w = requesters.get(id);
        if (null == w) {
            w = new AdRequesterWrapper.Builder()
                    .reaperApi(reaperApi)
                    .id(id)
                    .timeoutInMs(15000L)
                    .build();
            requesters.put(id, w);
        }
        return w;
    }
}
