package unnamed;

/**
 * A callback interface that is used when loading results.
 *
 * 加载回调
 */
public interface LoadCallback2<K, V> {

    /**
     * Called when loading is successful.
     */
    void onSuccess(K key, V value);

    /**
     * Called when loading failed.
     */
    void onFailure();
}
