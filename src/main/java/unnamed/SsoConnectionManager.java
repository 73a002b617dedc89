/*
 * Shares one bound SSO service connection across the process and hands it out through futures.
 * connect either completes a new future at once with the cached SSOInvoker, or adds it to pending
 * and starts bindService when no bind is in progress. onServiceConnected stores the invoker and
 * completes the queued futures on a single-thread executor. invoker, connecting and pending are
 * read and written under the manager's monitor. clearConnection and onServiceDisconnected drop the
 * invoker so that the next connect binds again.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dalrira.uac.android.common.aidl.SSOInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SsoConnectionManager {

    /**
     * Created on the first getInstance call and reused afterwards; context arguments on later
     * calls are ignored.
     */
    private static SsoConnectionManager instance = null;

    private Context context = null;
    private SSOInvoker invoker = null;
    /**
     * True from a successful bindService call until onServiceConnected or onServiceDisconnected,
     * so concurrent connect calls queue instead of binding twice.
     */
    private boolean connecting = false;

    /**
     * A single thread, so batches of completions run one at a time in the order they were posted.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Futures waiting for the binder. drainPending replaces the list rather than clearing it, so
     * delivery iterates a list that is no longer shared.
     */
    private List<SsoConnectionFuture> pending = new ArrayList<SsoConnectionFuture>();

    private SsoConnectionManager(Context context) {
        this.context = context;
    }

    public synchronized static SsoConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SsoConnectionManager(context);
        }
        return instance;
    }

    public void clearConnection() {
        synchronized (this) {
            invoker = null;
        }
    }

    /**
     * The returned future is already done when a cached invoker exists or the bind fails;
     * otherwise it completes when the service connects. A Throwable escaping attemptConnect
     * completes it with null and error code 1.
     */
    public SsoFuture<SSOInvoker> connect(SsoCallback callback) {
        SsoConnectionFuture future = new SsoConnectionFuture(null, callback);

        long start = System.currentTimeMillis();
        try {
            attemptConnect(future);
        } catch (Throwable t) {
            String log = "[millis:" + (System.currentTimeMillis() - start) + "] do connect sso failed(Throwable)";
            UacLog.error("SSOConnMgr", log);
            future.completeWithError(1);
        }
        return future;
    }

    /**
     * code is 0 when the bind started, 4003 when bindService returned false, and 2 when it threw.
     * On a nonzero code the future is taken back out of pending and completed with null, so its
     * waiter returns at once instead of timing out.
     */
    private void attemptConnect(SsoConnectionFuture future) {
        long start = System.currentTimeMillis();
        int code = 0;

        synchronized (this) {
            if (invoker != null) {
                // Completion happens while the lock is held, so an SsoCallback without a handler
                // also runs under it.
                future.complete(invoker);
            } else {
                addPending(future);

                // Only the first caller binds; later callers wait in pending for the same
                // onServiceConnected.
                if (!connecting) {
                    UacLog.info("SSOConnMgr", "connect sso service ...");
                    try {
                        Intent serviceIntent = new Intent("com.dalrira.uac.ACCESS_SSO");
                        serviceIntent.setPackage("com.dalrira.android.cloudsync");
                        UacLog.info("SSOConnMgr", "sso pkgName : " + "com.dalrira.android.cloudsync");
                        boolean connect = context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                        code = connect ? 0 : 4003;
                        if (!connect) {
                            UacLog.warn("SSOConnMgr", "connect sso service failed");
                        }
                    } catch (Throwable t) {
                        UacLog.errorWithThrowable("SSOConnMgr", "connect sso service failed(Throwable)", t);
                        code = 2;
                    }

                    if (code != 0) {
                        connecting = false;
                        removePending(future);
                        future.completeWithError(code);
                    } else {
                        connecting = true;
                    }
                } else {
                    UacLog.info("SSOConnMgr", "sso service is connecting, will listener ...");
                }
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            UacLog.info("SSOConnMgr", "on sso service disconnected ...");

            synchronized (SsoConnectionManager.this) {
                // Clearing both lets the next connect bind anew; futures already in pending stay
                // queued.
                invoker = null;
                connecting = false;
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            UacLog.info("SSOConnMgr", "on sso service connected ...");

            synchronized (SsoConnectionManager.this) {
                connecting = false;
            }
            onBinderConnected(binder);
        }

    };

    /**
     * The invoker is published under the lock before the drain is posted. Futures queued earlier
     * end up in the drained list, and later connect calls are completed directly by
     * attemptConnect. The futures' callbacks run on the executor thread, not on the thread
     * delivering onServiceConnected.
     */
    private void onBinderConnected(IBinder binder) {
        final SSOInvoker invoker = SSOInvoker.Stub.asInterface(binder);
        synchronized (this) {
            this.invoker = invoker;
        }

        post(new Runnable() {
            @Override
            public void run() {
                List<SsoConnectionFuture> pend = drainPending();
                for (SsoConnectionFuture future : pend) {
                    future.complete(invoker);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        // If the executor has been shut down, the runnable is dropped with only a log entry, and
        // queued futures then wait until their timeout.
        boolean isDown = executor.isShutdown() || executor.isTerminated();
        if (!isDown) {
            executor.execute(runnable);
        } else {
            String log = "[executor:" + executor.hashCode() + "] executor is shutdown";
            UacLog.error("SSOConnMgr", log);
        }
    }

    private void addPending(SsoConnectionFuture future) {
        synchronized (this) {
            // FutureTask does not override equals, so contains compares identity and the same
            // future is never queued twice.
            if (!pending.contains(future)) {
                pending.add(future);
            }
        }
    }

    private void removePending(SsoConnectionFuture future) {
        synchronized (this) {
            pending.remove(future);
        }
    }

    private List<SsoConnectionFuture> drainPending() {
        synchronized (this) {
            List<SsoConnectionFuture> ret = pending;
            pending = new ArrayList<SsoConnectionFuture>();
            return ret;
        }
    }

    public interface SsoFuture<V> {
        V awaitConnection(long timeout, TimeUnit timeUnit);
    }

    /**
     * A FutureTask used only as a settable holder: its Callable never runs. complete and
     * completeWithError store the value through FutureTask.set, so get returns it.
     */
    public class SsoConnectionFuture extends FutureTask implements SsoFuture {

        private Handler handler = null;
        private SsoCallback callback = null;
        /**
         * The last outcome code: 0 after complete, the given code after completeWithError, and -1,
         * 1 or 4014 after a failed wait.
         */
        private int state = 1;

        public SsoConnectionFuture(Handler handler, SsoCallback callback) {
            super(new Callable() {
                @Override
                public Object call() throws Exception {
                    return neverCalled();
                }

                public SSOInvoker neverCalled() throws Exception {
                    throw new IllegalStateException("this should never be called");
                }
            });
            this.handler = handler;
            this.callback = callback;
        }

        /**
         * Returns null instead of throwing on interrupt, execution failure or timeout. The
         * main-thread check is skipped for a future that is already done, because get then returns
         * without blocking.
         */
        public SSOInvoker awaitInvoker(long timeout, TimeUnit timeUnit) {
            if (!isDone()) {
                checkNotMainThread();
            }

            SSOInvoker invoker = null;
            try {
                invoker = (SSOInvoker) get(timeout, timeUnit);
            } catch (InterruptedException e) {
                state = -1;
                UacLog.errorWithThrowable("SSOConnMgr", "wait future result failed(InterruptedException)", e);
            } catch (ExecutionException e) {
                state = 1;
                UacLog.errorWithThrowable("SSOConnMgr", "wait future result failed(ExecutionException)", e);
            } catch (TimeoutException e) {
                state = 4014;
                UacLog.errorWithThrowable("SSOConnMgr", "wait future result failed(TimeoutException)", e);
            }
            return invoker;
        }

        public void completeWithError(int errorCode) {
            // super.set bypasses the overridden set below, which would route to complete and mark
            // success. FutureTask keeps only the first set, so a second completion leaves get's
            // value unchanged but still updates state and notifies the callback again.
            super.set(null);

            state = errorCode;
            notifyCallback(null, handler, callback);
        }

        public void complete(SSOInvoker invoker) {
            super.set(invoker);

            state = 0;
            notifyCallback(invoker, handler, callback);
        }

        /**
         * With a Handler, the callback is posted to that handler's thread. Without one, it runs on
         * the completing thread and its exceptions are logged. connect always passes a null
         * handler.
         */
        private void notifyCallback(final SSOInvoker invoker, Handler handler, final SsoCallback callback) {
            if (handler != null) {
                handler.post(new TaskExecutor2.NamedTask("callback for connected") {
                    @Override
                    public void runTask() {
                        if (callback != null) {
                            callback.onConnected(invoker);
                        }
                    }
                });
            } else if (callback != null) {
                try {
                    callback.onConnected(invoker);
                } catch (Throwable t) {
                    UacLog.errorWithThrowable("SSOConnMgr", "callback for connected failed(Throwable)", t);
                }
            }
        }

        private void checkNotMainThread() {
            // Blocking on the main looper is refused with IllegalStateException; threads without a
            // looper pass the check.
            Looper looper = Looper.myLooper();
            Looper mainLooper = Looper.getMainLooper();
            if (looper != null && looper == mainLooper) {
                throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
            }
        }

        @Override
        public Object awaitConnection(long timeout, TimeUnit timeUnit) {
            return awaitInvoker(timeout, timeUnit);
        }

        @Override
        public void set(Object retval) {
            // Routes any FutureTask.set call through complete, so state and the callback follow
            // it; a value that is not an SSOInvoker fails the cast.
            complete((SSOInvoker) retval);
        }
    }

    public interface SsoCallback {
        void onConnected(SSOInvoker invoker);
    }
}
