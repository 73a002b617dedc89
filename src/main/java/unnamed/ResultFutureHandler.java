/*
 * Links one asynchronous request to threads waiting on this object's monitor and to a
 * caller-supplied listener. Success, failure and cancellation (reported through onFinish) each
 * record the outcome in the public fields, then wake waiters and set isDone inside one
 * synchronized block. After that, each forwards the outcome to the callback. Forwarding is posted
 * to the Handler when there is one; otherwise it runs on the calling thread. The callback is
 * dropped once it has been invoked, and the handler after one post.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;

/**
 * 通用的异步任务请求结果的Handler
 */
public class ResultFutureHandler implements RequestListener, TypedResult<Bundle> {
    
    /**
     * Written in the same synchronized block that wakes waiters on this object.
     */
    public boolean isDone = false;
    public boolean isCancelled = false;
    /**
     * Holds code 1 until an outcome arrives. Success stores code 0, cancellation stores -1, and
     * failure stores the received ErrorInfo.
     */
    public ErrorInfo result = new ErrorInfo(1);
    public Bundle resultBundle = null;
    // 日志TAG
    private String tag = null;
    // 回调用的Handler
    private Handler handler = null;
    // 回调对象
    private RequestListener callback = null;
    
    
    /**
     * 有Handler时回调投递到该Handler，否则直接回调
     * @param tag 日志TAG
     * @param handler 回调用的Handler
     * @param callback 回调对象
     */
    public ResultFutureHandler(String tag, Handler handler, RequestListener callback) {
        super();
        this.tag = tag;
        this.handler = handler;
        this.callback = callback;
    }
    
    
    @Override
    public void onSuccess(final Bundle extras) {
        UacLog.info("ResultFutureHandler", tag + " callback result(" + extras + ")");
        try {
            // If conversion throws, waiters see code 1, the callback receives code 4006, and the
            // exception is rethrown to the caller.
            resultBundle = convertResult(extras);
        } catch (Throwable e) {
            isCancelled = false;
            result = new ErrorInfo(1);
            synchronized (this) {
                notifyAll();
                isDone = true;
            }
            dispatchError(new ErrorInfo(4006));
            throw e;
        }
        isCancelled = false;
        result = new ErrorInfo(0);
        synchronized (this) {
            notifyAll();
            isDone = true;
        }
        // Waiters are woken before dispatch, so a waiting thread may read resultBundle before the
        // callback runs.
        dispatchResult(resultBundle);
    }

    @Override
    public void onFailure(final ErrorInfo errorInfo) {
        isCancelled = false;
        result = errorInfo;
        UacLog.info("ResultFutureHandler", tag + " callback error(" + errorInfo + ")");
        synchronized (this) {
            notifyAll();
            isDone = true;
        }
        dispatchError(errorInfo);
    }

    @Override
    public void onFinish() {
        // Waiters see code -1, and the listener's own onFinish is called.
        isCancelled = true;
        result = new ErrorInfo(-1, "cancel", "The operation has been canceled");
        UacLog.info("ResultFutureHandler", tag + " callback cancel");
        synchronized (this) {
            notifyAll();
            isDone = true;
        }
        dispatchCancel();
    }
    
    
    private void dispatchCancel() {
        // The handler is copied to a local and then nulled after posting, so a later dispatch
        // falls back to a direct call. The posted task checks callback again because it runs
        // later, on the handler's thread.
        final Handler _handler = handler;
        if (_handler != null) {
            _handler.post(new TaskExecutor2.NamedTask("callbackCancel") {
                @Override
                public void execute() {
                    if (callback != null) {
                        callback.onFinish();
                        callback = null;
                    }
                }
            });
            handler = null;
        } else {
            // Only the direct path catches listener exceptions, logging them rather than letting
            // them reach this method's caller.
            try {
                if (callback != null) {
                    callback.onFinish();
                    callback = null;
                }
            } catch (Throwable e) {
                UacLog.warnWithThrowable("ResultFutureHandler", "callback cancel failed(Throwable)", e);
            }
        }
    }
    
    /**
     * Follows the same pattern as dispatchCancel, passing the given ErrorInfo to onFailure.
     */
    private void dispatchError(final ErrorInfo errorInfo) {
        final Handler _handler = handler;
        if (_handler != null) {
            _handler.post(new TaskExecutor2.NamedTask("callbackError") {
                @Override
                public void execute() {
                    if (callback != null) {
                        callback.onFailure(errorInfo);
                        callback = null;
                    }
                }
            });
            handler = null;
        } else {
            try {
                if (callback != null) {
                    callback.onFailure(errorInfo);
                    callback = null;
                }
            } catch (Throwable e) {
                UacLog.warnWithThrowable("ResultFutureHandler", "callback error failed(Throwable)", e);
            }
        }
    }
    
    /**
     * Follows the same pattern, passing the converted bundle to onSuccess.
     */
    private void dispatchResult(final Bundle bundle) {
        final Handler _handler = handler;
        if (_handler != null) {
            _handler.post(new TaskExecutor2.NamedTask("callbackResult") {
                @Override
                public void execute() {
                    if (callback != null) {
                        callback.onSuccess(bundle);
                        callback = null;
                    }
                }
            });
            handler = null;
        } else {
            try {
                if (callback != null) {
                    callback.onSuccess(bundle);
                    callback = null;
                }
            } catch (Throwable e) {
                UacLog.warnWithThrowable("ResultFutureHandler", "callback result failed(Throwable)", e);
            }
        }
    }


    /**
     * 转换当前bundle为目标对象所需要的bundle
     * @param bundle 原始的bundle
     * @return 目标bundle
     */
    protected Bundle convertResult(final Bundle bundle) {
        // Returns the bundle unchanged by default. Subclasses can override it to reshape the
        // bundle, and a throw here takes the 4006 path in onSuccess.
        return bundle;
    }
    
}
