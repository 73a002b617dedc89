/*
 * The base of the config manager. It owns the binding to a fixed service component and the shared
 * request list. connect binds on a new background thread, which waits up to 300 ms on a latch
 * released by the connection callback, logs whether the bind came in time, and ends. The binder
 * goes to onServiceBound whether or not that wait timed out. disconnect unbinds, and a dropped
 * connection is reported through onServiceLost.
 */
package com.dalrira.proxysdk.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dalrira.news.configcenter.RequestInfo;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

abstract class ConfigServiceProxy {
    private static final String TAG = "ConfigManager";

    private final Context context;

    private CountDownLatch connectLatch;

    private final Intent serviceIntent = new Intent()
            .setClassName("com.dalrira.configcenter",
                    "com.dalrira.configcenter.ConfigCenterService");
    private final ServiceConnection serviceConnection = new ProxyConnection();

    public static class Request {
        protected RequestInfo requestInfo;
        protected ConfigStateListener listener;

        protected Request() {}
    }

    /**
     * A Vector, so each single add, remove or size call is synchronized. The subclass reads and
     * changes it directly.
     */
    Vector<Request> requests = new Vector<>();

    ConfigServiceProxy(Context context) {
        // The application context is kept when there is one, so the singleton does not hold a
        // shorter-lived context; otherwise the given one is used.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            this.context = applicationContext;
        } else {
            this.context = context;
        }
    }

    void connect() {
        Thread connectThread = new Thread() {
            @Override
            public void run() {
                // Each connect makes a new latch, and the callback counts down whichever latch is
                // current.
                connectLatch = new CountDownLatch(1);
                context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                try {
                    boolean result = connectLatch.await(300, TimeUnit.MILLISECONDS);
                    Log.i(TAG, String.format("Await result is %s", result));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        connectThread.start();
    }

    void disconnect() {
        context.unbindService(serviceConnection);
    }

    protected abstract void onServiceLost();
    protected abstract void onServiceBound(IBinder iBinder);

    class ProxyConnection implements ServiceConnection {
        private ProxyConnection() {}

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Log.i(TAG, "Service connected");

            if (connectLatch != null) {
                connectLatch.countDown();
            }
            // The latch is released before the binder is handed on; the waiting thread only logs
            // the result.
            onServiceBound(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "Service died");

            onServiceLost();
        }
    }
}
