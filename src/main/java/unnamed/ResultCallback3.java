/*
 * Callback pair reporting either an error with code, message and cause, or data with a code.
 */
package unnamed;

public abstract interface ResultCallback3<T>
{
  public abstract void onError(int code, String msg, Throwable error);

  public abstract void onData(int code, T data);

}
