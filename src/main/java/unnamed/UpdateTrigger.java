package unnamed;

import android.content.Context;

/**
 * Starts a check that reports its state to an UpdateStateListener, and can cancel it.
 */
public interface UpdateTrigger {
    void check(Context context, UpdateStateListener listener);

    void cancel();
}
