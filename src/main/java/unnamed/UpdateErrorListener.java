package unnamed;

import com.android.core.update.lib.UpdateError;

/**
 * Base callback that other listeners extend to receive any UpdateError.
 */
public interface UpdateErrorListener {
    /**
     * 任意错误回调
     */
    void onError(UpdateError error);
}
