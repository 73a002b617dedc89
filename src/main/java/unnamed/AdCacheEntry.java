/*
 * Pairs a cache key with the loaded native ad callback and records the creation time in
 * milliseconds; all fields are fixed at construction.
 */
package unnamed;

import com.norrinix.loader.listener.NativeAdCallBack;

public class AdCacheEntry {

    private final long timestamp;
    private final String key;
    private final NativeAdCallBack callback;

    public AdCacheEntry(String key, NativeAdCallBack callback) {
        this.key = key;
        this.callback = callback;
        this.timestamp = System.currentTimeMillis();
    }

    public String getKey() {
        return key;
    }

    public NativeAdCallBack getCallback() {
        return callback;
    }
}
