/*
 * Process-wide singleton that obtains native ads under a caller-supplied timeout through a
 * ListAdLoader built over a MemoryAdCache and an AdRequestLoader. Loading runs on a dedicated
 * worker thread, while a separate timer thread delivers the timeout failure, so the timeout can
 * fire even while the worker is busy. init must run before obtain or prefetch, because both go
 * through the loader it creates.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import com.norrinix.loader.ReaperApi;

import java.util.List;

public class AdPreloader {

    /**
     * Shared across calls; it reports failure to whichever callback the latest obtain stored in
     * listener.
     */
    private final Runnable timeoutTask;
    private final Handler workerHandler;
    private final Handler timerHandler;
    private ListAdLoader<String, AdCacheEntry> loader;
    private LoadCallback2<String, AdCacheEntry> listener;
    private boolean initialized = false;

    private AdPreloader() {
        HandlerThread ht = new HandlerThread("time_counter");
        ht.start();
        timerHandler = new Handler(ht.getLooper());

        timeoutTask = new Runnable() {
            @Override
            public void run() {
                listener.onFailure();
            }
        };

        HandlerThread workerThread = new HandlerThread("ad_worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public static AdPreloader getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static AdPreloader instance = new AdPreloader();
    }

    /**
     * Only the first call takes effect; later calls, even with other arguments, are ignored.
     */
    public void init(ReaperApi reaper, List<String> loaders) {
        if (initialized) {
            return;
        }

        AdCache<String, AdCacheEntry> cache = new MemoryAdCache();
        AdFetcher<String, AdCacheEntry> fetcher =
                new AdRequestLoader(reaper, workerHandler);
        loader = new ListAdLoader<String, AdCacheEntry>(loaders, cache, fetcher);

        initialized = true;
    }

    public void obtain(final LoadCallback2<String, AdCacheEntry> callback, long timeout) {
        LogUtils.debug("NewsListReaper", "obtain start with timeout : " + timeout);
        // The previous timeout is removed before a new one is posted, so at most one timeout from
        // this class is pending, and it belongs to the latest caller.
        listener = callback;
        cancelTimeout();
        startTimeout(timeout);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                fetch(callback);
            }
        });
    }

    private void fetch(final LoadCallback2<String, AdCacheEntry> callback) {
        loader.obtain(new LoadCallback2<String, AdCacheEntry>() {
            // Set after a failure so that a success arriving later is not passed on.
            private boolean done = false;

            @Override
            public void onSuccess(String s, AdCacheEntry adCacheEntry) {
                if (!done) {
                    callback.onSuccess(s, adCacheEntry);
                    cancelTimeout();
                }
            }

            @Override
            public void onFailure() {
                callback.onFailure();
                cancelTimeout();
                done = true;
            }
        });
    }

    private void startTimeout(long duration) {
        timerHandler.postDelayed(timeoutTask, duration);
    }

    private void cancelTimeout() {
        timerHandler.removeCallbacks(timeoutTask);
    }

    public void prefetch(final String key) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                loader.showAd(key);
            }
        });
    }
}
