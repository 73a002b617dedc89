/*
 * Abstract callback for RequestResult types: a result, or an integer code with a message.
 */
package unnamed;

public abstract class ResponseCallback<T extends RequestResult> {

    public static int CODE_SUCCESS = 0;
    public static int CODE_CANCEL = -1;
    public static int CODE_ERROR = -2;

    public abstract void onResponse(T t);

    public abstract void onFailure(int code, String msg);
}
