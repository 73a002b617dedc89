package unnamed;

import android.content.Context;

/**
 * Fetches update info for a context and delivers it, or an error, to the listener.
 */
public interface UpdateInfoChecker {

    void fetchInfo(Context context, UpdateInfoListener listener);
}
