package unnamed;

/**
 * Download callbacks like those of DownloadListener2, plus onFailure, which carries no error
 * details.
 */
public interface DownloadProgressListener {

    void onStart();

    void onProgress(int progress);

    void onFinish();

    void onFailure();
}
