/*
 * Cache strategy that stores nothing: loadCache returns null, so callers never get cached feeds,
 * and saves and flushes are ignored.
 */
package unnamed;

import com.dalrira.news.model.FeedData;

import java.util.List;

public class NoOpCacheStrategy implements CacheStrategy {

    @Override
    public List<FeedData> loadCache(String type, int count) {
        return null;
    }

    @Override
    public void saveCache(String type, List<FeedData> datas, boolean fromCache) {
        // do nothing
    }

    @Override
    public void flush() {
        // do nothing
    }

}
