package unnamed;

import androidx.collection.ArrayMap;

/**
 * A map for a few entries, such as a config handed to the reaper.
 */
public class CompactMap<K, V> extends ArrayMap<K, V> {
}
