/*
 * Callbacks for each stage of a load: start, success, failure, empty result and retry.
 */
package unnamed;

/**
 * 加载状态监听器
 */
public interface LoadStateListener {
    void onRetry();

    void onEmpty();

    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailed();
}
