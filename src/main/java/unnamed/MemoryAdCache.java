package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class MemoryAdCache implements AdCache<String, AdCacheEntry> {

    /**
     * Keeps keys in insertion order, and keySet iterates in that order. It has no locking of its
     * own.
     */
    private final Map<String, AdCacheEntry> entries = new LinkedHashMap<String, AdCacheEntry>(2);

    @Override
    public Set<String> keySet() {
        return entries.keySet();
    }

    @Override
    public boolean containsKey(String s) {
        return entries.containsKey(s);
    }

    @Override
    public AdCacheEntry getEntry(String s) {
        return entries.get(s);
    }

    @Override
    public void putEntry(String s, AdCacheEntry adCacheEntry) {
        entries.put(s, adCacheEntry);
    }

    @Override
    public void removeEntry(String s) {
        entries.remove(s);
    }

    @Override
    public boolean isMissing(String key) {
        // True exactly when containsKey is false.
        return !entries.containsKey(key);
    }
}
