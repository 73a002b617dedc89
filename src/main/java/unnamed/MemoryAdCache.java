/*
 * Unbounded in-memory ad cache backed by an insertion-ordered map; an entry stays until remove is
 * called or put replaces it for the same key.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MemoryAdCache implements AdCache<String, AdCacheEntry> {

    private final Map<String, AdCacheEntry> entries = new LinkedHashMap<String, AdCacheEntry>(2);

    @Override
    public Set<String> getKeys() {
        // Returns the map's live key view, so it reflects later puts and removes.
        return entries.keySet();
    }

    @Override
    public boolean isReady(String s) {
        return entries.containsKey(s);
    }

    @Override
    public AdCacheEntry get(String s) {
        return entries.get(s);
    }

    @Override
    public void put(String s, AdCacheEntry adCacheEntry) {
        entries.put(s, adCacheEntry);
    }

    @Override
    public void remove(String s) {
        entries.remove(s);
    }

    @Override
    public boolean isInvalid(String key) {
        // True exactly when isReady is false.
        return !entries.containsKey(key);
    }
}
