/*
 * Holds the last UpdateError set on it. Instance gives one shared store, created when Instance is
 * first loaded, with no synchronization around the field.
 */
package unnamed;

import com.android.core.update.lib.UpdateError;

public final class UpdateErrorStore {
    private UpdateError error;

    public final void setError(UpdateError error) {
        this.error = error;
    }

    public final UpdateError getError() {
        return error;
    }

    public static final class Instance {
        private static final UpdateErrorStore instance = new UpdateErrorStore();

        public static UpdateErrorStore getInstance() {
            return instance;
        }
    }
}
