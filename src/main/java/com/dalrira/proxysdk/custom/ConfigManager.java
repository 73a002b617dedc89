/*
 * A process-wide singleton that keeps a local list of request and listener pairs and mirrors them
 * to a remote IConfigService reached by binding. register stores the pair locally first and sends
 * it at once if the service is bound; otherwise it starts a bind, and bindConfigService replays
 * every stored request when the binder arrives. Removing the last pair unbinds and sets
 * needRebind, so the next registration binds again. register, unregister, updateRequestInfo and
 * the bind callback lock the instance, so the list and the service reference change together.
 * Remote errors are caught and printed, not thrown.
 */
package com.dalrira.proxysdk.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dalrira.news.configcenter.RequestInfo;
import com.dalrira.configcenter.proxy.internal.IConfigService;

/*This is a wrapper(proxy) of ConfigCenter, which is responsible for bridging the overt and hidden APIs.
* Use this wrapper when access ConfigCenter is needed.
*/
public class ConfigManager extends ConfigServiceProxy {
    private static final String TAG = "ConfigManager";

    @SuppressLint("StaticFieldLeak")
    private static volatile ConfigManager instance = null;

    private IConfigService configService;

    /**
     * Set when the service was unbound because no requests were left; the next addOrUpdateRequest
     * binds again and clears it.
     */
    private volatile boolean needRebind = false;

    /**
     * Double-checked locking on the volatile field makes one instance. Only the first caller's
     * context is kept, and building the instance starts a bind at once.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager(context);
                    Log.d(TAG, "proxy_jar_1.1.0");
                }
            }
        }

        return instance;
    }

    private ConfigManager(Context context) {
        super(context);
        connect();
    }

    public synchronized void register(RequestInfo requestInfo, ConfigStateListener stateListener) {
        if (requestInfo == null || stateListener == null) {
            Log.e(TAG, "Parameters must not be null.");
            return;
        }

        try {
            addOrUpdateRequest(requestInfo, stateListener);

            if (null != configService) {
                configService.register(requestInfo, stateListener.stateListenerStub);
            } else {
                // The request is already in the local list, so starting a bind is enough;
                // bindConfigService registers it once connected.
                connect();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public synchronized void unregister(ConfigStateListener stateListener) {
        try {
            // The local entry goes first, so unbindIfIdle sees the new count. An unknown listener
            // leaves the list unchanged.
            removeRequest(stateListener);

            if (null != configService) {
                configService.unregister(stateListener.stateListenerStub);
                Log.i(TAG, "Size is " + requests.size());
                unbindIfIdle();
            } else {
                Log.w(TAG, "Service has not init yet.");
                unbindIfIdle();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public synchronized void updateRequestInfo(RequestInfo requestInfo) {
        if (requestInfo == null) {
            Log.e(TAG, "Parameters must not be null.");
            return;
        }

        try {
            // Local filters are merged before the service is told, so a replay after a rebind
            // carries the new values.
            updateApiFilters(requestInfo);
            if (null != configService) {
                configService.updateRequestInfo(requestInfo);
            } else {
                connect();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Entries are matched by listener identity, not equals: a known listener just gets the new
     * info, and a new one adds an entry.
     */
    private void addOrUpdateRequest(RequestInfo requestInfo, ConfigStateListener stateListener) {
        if (needRebind) {
            connect();
            needRebind = false;
        }

        Request request = findRequest(stateListener);
        if (request == null) {
            request = new Request();
            request.requestInfo = requestInfo;
            request.listener = stateListener;
            requests.add(request);
        } else {
            request.requestInfo = requestInfo;
        }
    }

    private Request findRequest(ConfigStateListener stateListener) {
        for (Request r : requests) {
            if (r.listener == stateListener) {
                return r;
            }
        }
        return null;
    }

    /**
     * Runs only when the list is empty. Clearing configService sends later calls down the connect
     * path.
     */
    private void unbindIfIdle() {
        if (requests.size() == 0) {
            disconnect();

            configService = null;
            needRebind = true;
        }
    }

    private void removeRequest(ConfigStateListener stateListener) {
        for (Request r : requests) {
            if (r.listener == stateListener) {
                requests.remove(r);
                return;
            }
        }
    }

    private void updateApiFilters(RequestInfo requestInfo) {
        // Skipped when needSyncAllData is true. Otherwise, in every stored request with the same
        // app name and version, each filter key it already has that the update also has is
        // replaced by the update's bundle. Keys found only in the update are not added: stored
        // keys a and b with update keys b and c replace only b.
        if (!requestInfo.needSyncAllData()) {
            Bundle b = requestInfo.getApiFilters();

            for (Request r : requests) {
                if (r.requestInfo.getAppName().equals(requestInfo.getAppName()) &&
                        r.requestInfo.getVersion().equals(requestInfo.getVersion())) {

                    for (String s : r.requestInfo.getApiFilters().keySet()) {
                        if (b.containsKey(s)) {
                            r.requestInfo.setApiFilters(s, requestInfo.getApiFilters().getBundle(s));
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void onServiceBound(IBinder iBinder) {
        try {
            bindConfigService(iBinder);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    protected void onServiceLost() {
        // Only the reference is dropped. The next register or update call sees null and binds
        // again.
        clearService();
    }

    private void bindConfigService(IBinder iBinder) throws Throwable {
        synchronized (this) {
            // asInterface gives null for a null binder, and then nothing is replayed.
            configService = IConfigService.Stub.asInterface(iBinder);
            if (configService != null) {
                // Replays every stored request, so registrations made while unbound reach the
                // service.
                for (Request r : requests) {
                    configService.register(r.requestInfo, r.listener.stateListenerStub);
                }
            }
        }
    }

    private synchronized void clearService() {
        configService = null;
    }
}
