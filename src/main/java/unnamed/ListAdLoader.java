package unnamed;

import android.util.Log;

import java.util.List;

/**
 * caches the ad fetched, and get it if have cached
 *
 * @param <K> ad key
 * @param <V> ad data
 */
public final class ListAdLoader<K, V> {

    private final List<K> keys;
    private final AdCache<K, V> cache;
    private final AdFetcher<K, V> fetcher;

    /**
     * @param keys    list who will be show with ad
     * @param cache   cache full ad data and callback
     * @param fetcher loader
     */
    public ListAdLoader(List<K> keys, AdCache<K, V> cache, AdFetcher<K, V> fetcher) {
        this.keys = keys;
        this.cache = cache;
        this.fetcher = fetcher;
    }

    /**
     * hands the first ready cached ad to the callback, then fetches the missing ones
     */
    public void obtain(LoadCallback2<K, V> callback) {
        Log.d("NewsListReaper" ,"adLoader obtain");
        for (K key : cache.getKeys()) {
            if (keys.contains(key)) {
                if (cache.isReady(key)) {
                    callback.onSuccess(key, cache.get(key));
                    break;
                }
            }
        }
        fetchAll();
    }

    private void fetchAll() {
        for (final K key : keys) {
            tryFetchAndCache(key);
        }
    }

    /**
     * 显示 view
     */
    public void showAd(final K key) {
        NewsLog.d("NewsListReaper", "show id = %s", key);
        // Removing the shown key lets fetchAll request a new ad for it.
        cache.remove(key);
        fetchAll();
    }

    private void tryFetchAndCache(final K key) {
        NewsLog.d("NewsListReaper", "try Fetch And Cache %s",key);
        NewsLog.d("NewsListReaper", "is Invalid %s",cache.isInvalid(key));
        NewsLog.d("NewsListReaper", "can Fetch %s",fetcher.canFetch(key));
        // Fetches only when the cache wants new data and the fetcher allows it. evict is called
        // after both success and error.
        if (cache.isInvalid(key) && fetcher.canFetch(key)) {
            NewsLog.d("NewsListReaper", "inner try Fetch And Cache %s",key);
            fetcher.fetch(key, new AdFetcher.FetchCallback<K, V>() {
                public void onLoaded(K key, V data) {
                    cache.put(key, data);
                    fetcher.evict(key);
                }

                public void onError(String message) {
                    fetcher.evict(key);
                }
            });
        }
    }

}
