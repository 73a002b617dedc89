/*
 * Keeps a process-wide map, backed by a ConcurrentHashMap, from string keys to feed items, each
 * stamped with the time it was stored. Callers add entries with putFeed and look them up by key
 * prefix or suffix with findFeedsByKey. removeFeed takes an entry out and marks its extra data
 * installed. updatePackageName re-keys entries whose key still ends in an underscore once a
 * package name is known. evictExpired drops entries older than the configured lifetime.
 * getInstance shares one instance built from the default DownloadConfig, while the public
 * constructor builds a separate cache with its own config.
 */
package unnamed;

import com.dalrira.news.feed.res.toutiaoad.bean.v2.BaseDataBean;
import com.dalrira.news.model.FeedData;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCacheManager2 {
    /**
     * Set lazily by getInstance; volatile so the double-checked locking there hands other threads
     * a fully constructed object.
     */
    private static volatile AdCacheManager2 instance;
    private static final DownloadConfig defaultConfig = new DownloadConfig();
    private static String tag = "AdCacheManager";

    private ConcurrentHashMap<String, CacheEntry> cache;
    private DownloadConfig config;

    class CacheEntry {
        private FeedData feed;
        /**
         * Set when the entry is created and read by evictExpired; an entry re-keyed by
         * updatePackageName keeps its original stamp because the same object is put back.
         */
        private long timestamp = System.currentTimeMillis();

        public CacheEntry(FeedData value) {
            this.feed = value;
        }
    }

    private AdCacheManager2() {
        this(defaultConfig);
    }

    public AdCacheManager2(DownloadConfig config) {
        this.config = config;
        // The config capacity only sizes the map at creation; nothing in this class limits how
        // many entries it later holds.
        this.cache = new ConcurrentHashMap<>(config.getCapacity());
    }

    public static AdCacheManager2 getInstance() {
        if (instance == null) {
            synchronized (AdCacheManager2.class) {
                if (instance == null) {
                    instance = new AdCacheManager2();
                }
            }
        }
        return instance;
    }

    public Map<String, FeedData> findFeedsByKey(String matchStr) {
        if (matchStr == null) {
            return Collections.EMPTY_MAP;
        }
        Map<String, FeedData> results = new HashMap<>();

        for (Map.Entry<String, CacheEntry> entry : cache.entrySet()) {
            final String currentKey = entry.getKey();
            CacheEntry cacheEntry = entry.getValue();
            Logger3.debug(tag, "matchValues , all = %s , key = %s , query key =%s", cache.size(), matchStr, currentKey);
            // A key matches when it begins or ends with the query, e.g. query "ab" matches "ab_x"
            // and "x_ab" but not "xaby"; an empty query matches every key.
            if (currentKey.startsWith(matchStr) || currentKey.endsWith(matchStr)) {
                results.put(currentKey, cacheEntry.feed);
            }
        }
        return results;
    }

    public FeedData removeFeed(String key) {
        int pre = cache.size();
        CacheEntry removed = cache.remove(key);
        if (removed == null) {
            return null;
        }
        FeedData feed = removed.feed;
        // Before returning, the removed feed's extra data is marked installed; the cast expects
        // getExtraObj to hold a BaseDataBean.
        BaseDataBean extra = (BaseDataBean) feed.getExtraObj();
        extra.setInstanlled(true);
        Logger3.debug(tag, "freeCache , pre = %s ,now = %s", pre, cache.size());
        return feed;
    }

    public boolean updatePackageName(String dstStart, String packageName) {
        if (dstStart == null || packageName == null) {
            return false;
        }
        Iterator<Map.Entry<String, CacheEntry>> itr = cache.entrySet().iterator();
        boolean match = false;
        while (itr.hasNext()) {
            Map.Entry<String, CacheEntry> entry = itr.next();
            String adKey = entry.getKey();
            CacheEntry adEntry = entry.getValue();
            // Only keys still waiting for a package name qualify: they start with dstStart and end
            // in the underscore that buildKeyWithSuffix leaves when its suffix is empty, e.g. "k_"
            // with package "p" becomes "k_p".
            if (adKey.startsWith(dstStart) && adKey.endsWith("_")) {
                String cuttentKey = adKey + packageName;
                // ConcurrentHashMap iterators allow this removal and the put below during
                // iteration; whether the iterator later visits the new key is not defined.
                itr.remove();
                ((BaseDataBean) adEntry.feed.getExtraObj()).setPackagename(packageName);
                cache.put(cuttentKey, adEntry);
                Logger3.debug(tag, "Key updated: [%s] to [%s] , cache size = %s", adKey, cuttentKey, cache.size());
                match = true;
            }
        }
        return match;
    }

    public boolean putFeed(String key, FeedData feed) {
        if (key == null || feed == null) {
            return false;
        }
        Logger3.debug(tag, "setValue ,key = %s", key);
        CacheEntry entry = new CacheEntry(feed);
        // Replaces any entry already stored under this key, which also resets its timestamp.
        cache.put(key, entry);

        return true;
    }

    public int evictExpired() {
        final Iterator<Map.Entry<String, CacheEntry>> itr = cache.entrySet().iterator();
        int expiredCount = 0;

        while (itr.hasNext()) {
            CacheEntry entry = itr.next().getValue();
            // With the default six-hour lifetime, an entry stored at time 0 is removed by a call
            // made after 21,600,000 ms; an age of exactly that value is kept.
            if (System.currentTimeMillis() - entry.timestamp > config.getExpireMillis()) {
                itr.remove();
                expiredCount++;
            }
        }

        return expiredCount;
    }

}
