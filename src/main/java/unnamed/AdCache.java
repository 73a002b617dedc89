package unnamed;

import java.util.Set;

/**
 * AdCache 缓存
 */
public interface AdCache<K, V> {

    /**
     * obtain walks these keys in iteration order and delivers the first ready one, so this order
     * decides which ad is handed out.
     */
    Set<K> getKeys();

    /**
     * Put the supplied `data` into cache, using  the `key`.
     *
     * @param key  The key will used to get the data later.
     * @param data The data, to be cached and got later.
     */
    void put(K key, V data);

    /**
     * let we know need invalid or not
     *
     * @param key data key
     * @return true if need fetch again
     */
    boolean isInvalid(K key);

    void remove(K key);

    /**
     * Get the ad data associated with `key` from cache.
     *
     * @param key The key which data was fetched with.
     * @return The generated data.
     */
    V get(K key);

    /**
     * test cache have data and not expired
     *
     * @param key key
     * @return ready for render
     */
    boolean isReady(K key);
}
