/*
 * Binds to the card manager service inside the calling package and keeps that binding alive.
 * connect must run first, on a thread with a Looper: it stores the context and builds the Handler
 * from Looper.myLooper(). Every bind, unbind and connection callback is then posted to that
 * Handler, so the shared fields are touched on one thread. A failed bindService call is retried
 * with growing delays. Once connected, the callback is registered with the service and the binder
 * is handed to CardModel, and an unexpected disconnect triggers a fresh bind unless disconnect was
 * requested.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.dalrira.cardhostsdk.CardHost;
import com.dalrira.cardhostsdk.client.CardDataListener;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardmanager.aidl.ICardManagerCallback;
import com.dalrira.cardmanager.aidl.ICardManagerService;

public class CardServiceConnector {
    private Handler handler;
    private ICardManagerService cardService;
    private int retryCount;
    private BindRetryTask retryTask;
    private boolean disconnecting;

    private CardServiceConnection connection;
    private ICardManagerCallback callback;
    private Context context;

    public void connect(Context context, CacheFacade dataCache) {

        // The connection and callback are created once and reused, so a later connect keeps the
        // dataCache given to the first one.
        if (connection == null) {
            connection = new CardServiceConnection();
        }

        if (callback == null) {
            callback = new CardDataListener(dataCache);
        }

        this.context = context;
        // Clearing the flag re-enables automatic rebinding after an earlier disconnect.
        disconnecting = false;
        handler = new Handler(Looper.myLooper());
        scheduleBind();
    }

    /**
     * Relies on the Handler and context stored by connect.
     */
    public void reconnect() {
        scheduleBind();
    }

    private void scheduleBind() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Resetting the counter here gives each scheduled bind its own five retries.
                retryCount = 0;
                bindService();
            }
        });
    }

    public void disconnect() {
        disconnectService();
    }

    private void disconnectService() {
        // Before connect no Handler exists, so disconnect does nothing.
        if (handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug("Service", "disconnectService");
                }

                // Set before unbinding so that a following onServiceDisconnected does not schedule
                // a rebind.
                disconnecting = true;
                //解除服务绑定
                if (cardService != null) {
                    try {
                        // Listening for this host's id is stopped first, while the binder can
                        // still be used.
                        cardService.stopListening(CardHost.getHostId());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    try {
                        // unbindService throws IllegalArgumentException for a connection that is
                        // not bound; catching it lets stopService still run.
                        context.unbindService(connection);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.dalrira.cardmanager.CardManagerService"));
                // Unbinding alone leaves a started service running, so it is also stopped
                // explicitly.
                context.stopService(intent);
            }
        });
    }

    // Retries a failed bind up to 5 times with a growing delay
    private void bindService() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Service", "try bindService() start.");
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.dalrira.cardmanager.CardManagerService"));
        // A false result means the bind did not go through at all; on true, the outcome arrives
        // later through the connection callbacks.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            if (retryCount < 5) {
                retryCount++;
                if (retryTask == null) {
                    retryTask = new BindRetryTask();
                }
                // Removing any pending copy first keeps at most one retry queued.
                handler.removeCallbacks(retryTask);
                // The delay grows linearly: 1 s after the first failure, then 2, 3, 4 and 5 s; a
                // sixth failure falls through to the reset below and stops retrying.
                handler.postDelayed(retryTask, retryCount * 1000L);
                return;
            }
        }
        // Reached on success or after the last retry, leaving the task and counter clear for the
        // next attempt.
        retryTask = null;
        retryCount = 0;
    }

    class BindRetryTask implements Runnable {

        private BindRetryTask() {
        }

        @Override
        public void run() {
            bindService();
        }
    }

    class CardServiceConnection implements ServiceConnection {
        private CardServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // Posted so that cardService is assigned on the same thread that reads it in
            // disconnectService.
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (Logger3.isInfoEnabled()) {
                        Logger3.info("Service", "onServiceConnected()");
                    }

                    // An existing binder means a connection arrived without a disconnect in
                    // between; it is only logged and then replaced.
                    if (cardService != null && Logger3.isErrorEnabled()) {
                        Logger3.error("Service", "service exist before.");
                    }
                    cardService = ICardManagerService.Stub.asInterface(service);
                    try {
                        // CardModel receives the service only if registering the callback under
                        // the host id did not throw.
                        cardService.startListening(callback, CardHost.getHostId());
                        CardModel.getInstance().setCardService(cardService);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            };
            handler.post(r);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The binder is dropped on every disconnect; a rebind follows only when
                    // disconnect was not requested.
                    cardService = null;
                    if (!disconnecting) {
                        scheduleBind();
                    }

                }
            };
            handler.post(r);
        }
    }
}
