package unnamed;

/**
 * AdFetcher 加载
 */
public interface AdFetcher<K, V> {

    interface FetchCallback<K, V> {
        void onLoaded(K k, V v);

        void onError(String msg);
    }

    /**
     * Load ad data based on `request`.
     *
     * @param request The data needed to load ad.
     */
    void fetch(K request, FetchCallback<K, V> callback);

    /**
     * ListAdLoader fetches a key only when this returns true. It calls evict once each fetch ends,
     * whether it succeeded or failed.
     */
    boolean canFetch(K request);

    void evict(K request);

}
