package unnamed;

import java.util.Map;

/**
 * Null-tolerant map helpers for the news config.
 */
class MapUtils {

    static <K, V> V get(Map<K, V> map, K key) {
        return map == null ? null : map.get(key);
    }

    static <K, V> void putIfNotNull(Map<K, V> map, K key, V value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    static <K, V> void putAllIfNotNull(Map<K, V> map, Map<? extends K, ? extends V> addition) {
        if (addition != null) {
            map.putAll(addition);
        }
    }
}
