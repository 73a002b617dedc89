/*
 * Base async-load callback: onSuccess does nothing unless overridden, onError must be implemented,
 * and the error codes are shared statics.
 */
package unnamed;

public abstract class LoadCallback<T> {
    public static int pendingCount = 0;

    public static int ERROR_GENERIC = -1;
    public static int ERROR_NO_NETWORK = -2;

    public void onSuccess(T result) {
    }

    public abstract void onError(int code, String message);
}
