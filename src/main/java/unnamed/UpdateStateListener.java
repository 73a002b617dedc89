package unnamed;

/**
 * Signals readiness or failure, or an UpdateError through the inherited onError.
 */
public interface UpdateStateListener extends UpdateErrorListener {
    void onReady();

    void onFailed();
}
