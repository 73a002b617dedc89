/*
 * Calls a remote SSO service through the shared SsoConnectionManager binding. Each call gets a
 * connection future and waits up to 5000 ms for the SSOInvoker. It then either queries the service
 * version or forwards a named method with a Bundle. A DeadObjectException on the first try clears
 * the cached connection and repeats the call once with retrying off. Remote results, errors and
 * cancellation arrive on an OnInvokeListener stub and are posted through TaskExecutor2 to the
 * RequestListener.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.dalrira.uac.android.common.aidl.OnInvokeListener;
import com.dalrira.uac.android.common.aidl.SSOInvoker;

import java.util.concurrent.TimeUnit;

import unnamed.SsoConnectionManager.SsoFuture;

public class SsoClient {

    /**
     * A process-wide singleton created with the application context, so every SsoClient shares one
     * binding.
     */
    private SsoConnectionManager connectionManager = null;

    public SsoClient(Context context) {
        connectionManager = SsoConnectionManager.getInstance(context.getApplicationContext());
    }

    /**
     * Returns -1 when no invoker is obtained or the call fails. For example, a dead binder
     * followed by a successful reconnect returns the version from the second try.
     */
    public int getVersion() {
        boolean resetAndInvokeAgain = false;
        int version = -1;
        try {
            version = queryVersion(true);
        } catch (DeadObjectException e) {
            resetAndInvokeAgain = true;
        }

        if (resetAndInvokeAgain) {
            UacLog.info("SSOClient", "reset sso connection and get version again");
            try {
                // Dropping the cached invoker makes the next connect call bindService again
                // instead of handing back the dead binder.
                connectionManager.clearConnection();
                version = queryVersion(false);
            } catch (DeadObjectException e) {
                UacLog.errorWithThrowable("SSOClient", "get sso api version failed(DeadObjectException)", e);
            }
        }

        return version;
    }

    /**
     * Times the connection wait and the version call separately: start is reset after the wait, so
     * invokeMillis covers only invoker.version(). With autoRetry, a DeadObjectException is logged
     * and rethrown for getVersion to retry; without it, the exception is logged and -1 is
     * returned.
     */
    private int queryVersion(boolean autoRetry) throws DeadObjectException {
        long start = System.currentTimeMillis();
        long mill1 = 0;
        int version = -1;
        try {
            SsoFuture<SSOInvoker> future = connectionManager.connect(null);
            // On the main thread, a future that is not yet done throws IllegalStateException
            // instead of blocking; the Throwable catch handles it and the result is -1.
            SSOInvoker invoker = future.awaitConnection(5000, TimeUnit.MILLISECONDS);
            mill1 = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();
            if (invoker != null) {
                version = invoker.version();

                String log = "[version][connMillis:" + mill1 + "][invokeMillis:" + (System.currentTimeMillis() - start) + "][version:" + version + "] get sso version done";
                UacLog.info("SSOClient", log);
            } else {
                String log = "[version][connMillis:" + mill1 + "][invokeMillis:" + (System.currentTimeMillis() - start) + "][version:" + version + "] connect failed";
                UacLog.warn("SSOClient", log);
            }
        } catch (DeadObjectException e) {
            long mill2 = System.currentTimeMillis() - start;
            if (autoRetry) {
                String log = "[version][connMillis:" + mill1 + "][invokeMillis:" + mill2 + "][version:" + version + "] get sso version failed(DeadObjectException), will invoke again";
                UacLog.errorWithThrowable("SSOClient", log, e);
                throw e;
            }

            String log = "[version][connMillis:" + mill1 + "][invokeMillis:" + mill2 + "][version:" + version + "] get sso version failed(DeadObjectException)";
            UacLog.errorWithThrowable("SSOClient", log, e);
        } catch (RemoteException e) {
            String log = "[version][connMillis:" + mill1 + "][invokeMillis:" + (System.currentTimeMillis() - start) + "][version:" + version + "] get sso version failed(RemoteException)";
            UacLog.errorWithThrowable("SSOClient", log, e);
        } catch (Throwable t) {
            String log = "[version][connMillis:" + mill1 + "][invokeMillis:" + (System.currentTimeMillis() - start) + "][version:" + version + "] get sso version failed(Throwable)";
            UacLog.errorWithThrowable("SSOClient", log, t);
        }
        return version;
    }

    /**
     * Always returns 0, and results go to the listener. The second try happens only when the first
     * throws DeadObjectException, which invokeOnce rethrows only when autoRetry is true.
     */
    public int invoke(String method, Bundle input, RequestListener listener) throws Exception {
        String desc = "[method:" + method + "][input:" + input + "]";
        boolean resetAndInvokeAgain = false;
        try {
            invokeOnce(desc, method, input, true, listener);
        } catch (DeadObjectException e) {
            resetAndInvokeAgain = true;
        }

        if (resetAndInvokeAgain) {
            UacLog.info("SSOClient", desc + " reset connection and invoke again");
            try {
                connectionManager.clearConnection();
                invokeOnce(desc, method, input, false, listener);
            } catch (DeadObjectException e) {
                UacLog.errorWithThrowable("SSOClient", desc + " invoke failed(DeadObjectException)", e);
            }
        }

        return 0;
    }

    /**
     * Maps failures to listener errors: no invoker, a RemoteException or any other Throwable gives
     * 4006, and a dead binder with autoRetry false gives 4015. DeadObjectException is a subclass
     * of RemoteException, so its catch must come first or the retry path would be lost.
     */
    public int invokeOnce(String desc, String method, Bundle input, boolean autoRetry, RequestListener listener) throws Exception {
        long start = System.currentTimeMillis();
        long mill1 = 0;
        try {
            SsoFuture<SSOInvoker> future = connectionManager.connect(null);
            SSOInvoker invoker = future.awaitConnection(5000, TimeUnit.MILLISECONDS);
            mill1 = System.currentTimeMillis() - start;

            start = System.currentTimeMillis();
            // A null invoker (bind failure, timeout or interrupt) is logged and reported to the
            // listener as 4006.
            if (invoker == null) {
                String log = desc + "[connMillis:" + mill1 + "][invokeMillis:0] connect failed";
                UacLog.info("SSOClient", log);
                notifyError(desc, new ErrorInfo(4006), listener);
            } else {
                invokeRemote(desc, mill1, invoker, method, input, listener);

                // The stub callbacks log their own elapsed time, measured from invokeRemote's
                // start; this line always records invokeMillis as 0.
                String log = desc + "[connMillis:" + mill1 + "][invokeMillis:0] do invoke method done";
                UacLog.info("SSOClient", log);
            }
        } catch (DeadObjectException e) {
            long mill2 = System.currentTimeMillis() - start;
            if (autoRetry) {
                String log = desc + "[connMillis:" + mill1 + "][invokeMillis:" + mill2 + "] invoke failed(DeadObjectException), will invoke again";
                UacLog.errorWithThrowable("SSOClient", log, e);
                throw e;
            }

            String log = desc + "[connMillis:" + mill1 + "][invokeMillis:" + mill2 + "] invoke failed(DeadObjectException)";
            UacLog.errorWithThrowable("SSOClient", log, e);
            notifyError(desc, new ErrorInfo(4015), listener);
        } catch (RemoteException e) {
            String log = desc + "[connMillis:" + mill1 + "][invokeMillis:" + (System.currentTimeMillis() - start) + "] invoke failed(RemoteException)";
            UacLog.errorWithThrowable("SSOClient", log, e);
            notifyError(desc, new ErrorInfo(4006), listener);
        } catch (Throwable t) {
            String log = desc + "[connMillis:" + mill1 + "][invokeMillis:" + (System.currentTimeMillis() - start) + "] invoke failed(Throwable)";
            UacLog.errorWithThrowable("SSOClient", log, t);
            notifyError(desc, new ErrorInfo(4006), listener);
        }
        return 0;
    }

    /**
     * Each callback measures time from this method's start and then calls notifyResult,
     * notifyError or notifyCancel. Those post to TaskExecutor2, so the listener does not run on
     * the thread that delivered the callback.
     */
    private void invokeRemote(String desc, long connMillis, SSOInvoker invoker, String method, Bundle input, RequestListener listener) throws RemoteException {
        final long start = System.currentTimeMillis();
        invoker.invoke(method, input, new OnInvokeListener.Stub() {

            @Override
            public void onResult(Bundle data) throws RemoteException {
                long mill1 = System.currentTimeMillis() - start;
                String target = desc + "[connMillis:" + connMillis + "][invokeMillis:" + mill1 + "]";

                String log = target + " invoke callback(" + BundleIntentUtils.bundleToString(data) + ")";
                UacLog.info("SSOClient", log);

                notifyResult(desc, data, listener);
            }

            @Override
            public void onError(int errorCode, String s1) throws RemoteException {
                long mill1 = System.currentTimeMillis() - start;
                String target = desc + "[connMillis:" + connMillis + "][invokeMillis:" + mill1 + "]";

                String log = target + " invoke callback(" + errorCode + "," + s1 + ")";
                UacLog.error("SSOClient", log);

                // The remote error code and message are passed through unchanged.
                notifyError(desc, new ErrorInfo(errorCode, s1), listener);
            }

            @Override
            public void onCancel() throws RemoteException {
                long mill1 = System.currentTimeMillis() - start;
                String target = desc + "[connMillis:" + connMillis + "][invokeMillis:" + mill1 + "]";

                String log = target + " invoke callback(cancel)";
                UacLog.error("SSOClient", log);

                // Cancellation reaches the listener as onFinish; this path calls neither onSuccess
                // nor onFailure.
                notifyCancel(desc, listener);
            }

        });
    }

    /**
     * Each notify method posts its own NamedTask. A listener exception is logged inside the task
     * and does not leave runTask.
     */
    private void notifyResult(final String desc, final Bundle data, final RequestListener listener) {
        TaskExecutor2.execute(new TaskExecutor2.NamedTask() {

            @Override
            public void runTask() {
                try {
                    if (listener != null) {
                        listener.onSuccess(data);
                    }
                } catch (Throwable t) {
                    String log = desc + "[data:" + data + "] callback result failed(Throwable)";
                    UacLog.errorWithThrowable("SSOClient", log, t);
                }
            }
        });
    }

    private void notifyError(final String desc, final ErrorInfo error, final RequestListener listener) {
        TaskExecutor2.execute(new TaskExecutor2.NamedTask() {

            @Override
            public void runTask() {
                try {
                    if (listener != null) {
                        listener.onFailure(error);
                    }
                } catch (Throwable t) {
                    String log = desc + "[error:" + error + "] callback error failed(Throwable)";
                    UacLog.errorWithThrowable("SSOClient", log, t);
                }
            }
        });
    }

    /**
     * A null listener turns this task, and the two above, into a no-op.
     */
    private void notifyCancel(final String desc, final RequestListener listener) {
        TaskExecutor2.execute(new TaskExecutor2.NamedTask() {

            @Override
            public void runTask() {
                try {
                    if (listener != null) {
                        listener.onFinish();
                    }
                } catch (Throwable t) {
                    String log = desc + " callback cancel failed(Throwable)";
                    UacLog.errorWithThrowable("SSOClient", log, t);
                }
            }
        });
    }
}
