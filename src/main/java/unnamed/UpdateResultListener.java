package unnamed;

/**
 * Receives an UpdateInfo result, a type distinct from UpdateInfo2, or an UpdateError.
 */
public interface UpdateResultListener extends UpdateErrorListener {
    void onResult(UpdateInfo result);
}
