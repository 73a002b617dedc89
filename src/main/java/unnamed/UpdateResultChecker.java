package unnamed;

import android.content.Context;

/**
 * Checks an update result for a context and reports it to an UpdateResultListener.
 */
public interface UpdateResultChecker {
    void check(Context context, UpdateResultListener listener);
}
