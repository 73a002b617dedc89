package unnamed;

/**
 * Hands an asynchronous result on to its caller.
 */
public abstract class ResultCallback<T> {

    public void onResult(T result) {
    }

    public void onSuccess(T result) {
    }

    public void onFailure(int code, Throwable error) {
    }
}
