package unnamed;

/**
 * Callbacks for when a download starts, its integer progress and when it finishes, with no failure
 * callback.
 */
public interface DownloadListener2 {
    /**
     * 下载开始
     */
    void onStart();
    /**
     * 进度
     */
    void onProgress(int progress);
    /**
     * 下载结束
     */
    void onFinish();
}
