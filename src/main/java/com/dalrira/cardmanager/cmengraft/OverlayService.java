/*
 * Bound service that hands launchers one of two binders, keyed by the authority of the bind
 * intent's data URI: a BridgeBinder for the CM_OVERLAY action and an OverlayBinder for
 * WINDOW_OVERLAY. A known authority gets its existing binder back. Unbinding destroys or detaches
 * the matching binder and drops it from its map, and when both maps are still empty a minute later
 * the process kills itself. The service also listens for StatusBarStyle theme changes and relays
 * each one as a broadcast to its own package.
 */
package com.dalrira.cardmanager.cmengraft;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.cardmanager.cmengraft.bridge.BridgeBinder;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.CrashProtect;
import unnamed.StatusBarStyle;
import unnamed.Logger3;

/**
 * 用于与Launcher进行通信
 */
public class OverlayService extends Service implements StatusBarStyle.ThemeListener {
    /**
     * Static, so the bridge binders outlive any one service instance and are shared by every
     * instance in the process.
     */
    public final static ConcurrentHashMap<String, BridgeBinder> bridgeBinders = new ConcurrentHashMap<String, BridgeBinder>();
    /**
     * Uses the looper of the constructing thread, the main thread for a Service, to run the
     * delayed shutdown checks.
     */
    private Handler handler = new Handler();
    private final ConcurrentHashMap<String, OverlayBinder> overlayBinders = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        StatusBarStyle statusBarStyle = StatusBarStyle.getInstance(this);
        if(statusBarStyle!=null){
            statusBarStyle.setThemeListener(OverlayService.this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // CrashProtect is initialised on every bind attempt, including ones refused below.
        CrashProtect.getInstance().init(OverlayService.this.getApplicationContext());
        // A bind is refused with null unless the intent has data with a non-empty authority and a
        // non-empty action. Unknown actions are logged and also refused.
        if (intent == null) {
            return null;
        } else {
            final Uri data = intent.getData();
            if (data == null) {
                return null;
            } else {
                String authority = data.getAuthority();
                if (TextUtils.isEmpty(authority)) {
                    return null;
                } else {
                    String action = intent.getAction();
                    if (TextUtils.isEmpty(action)) {
                        return null;
                    } else {
                        Log.d("OverlayService", "onBind authority = " + authority);
                        if (TextUtils.equals(action, "com.android.launcher3.CM_OVERLAY")) {
                            // One binder per authority: a later bind with the same authority gets
                            // the existing binder and its extras are ignored, so only the first
                            // bind's extras reach the BridgeBinder constructor.
                            if (bridgeBinders.containsKey(authority)) {
                                return bridgeBinders.get(authority);
                            }

                            Bundle bundle = intent.getExtras();
                            BridgeBinder bridgeBinder = new BridgeBinder(OverlayService.this, bundle);
                            bridgeBinders.put(authority, bridgeBinder);
                            return  bridgeBinder;
                        } else if (TextUtils.equals(action, "com.android.launcher3.WINDOW_OVERLAY")) {
                            if (overlayBinders.containsKey(authority)) {
                                return overlayBinders.get(authority);
                            } else {
                                OverlayBinder overlayBinder = new OverlayBinder(OverlayService.this);
                                overlayBinders.put(authority, overlayBinder);
                                return overlayBinder;
                            }
                        } else {
                            Log.e("OverlayService", "intent = " + intent + ", mHashMap = " + overlayBinders);
                            return null;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (intent == null) {
            return false;
        } else {
            final Uri data = intent.getData();
            if (data == null) {
                return super.onUnbind(intent);
            } else {
                String authority = data.getAuthority();
                if (TextUtils.isEmpty(authority)) {
                    return super.onUnbind(intent);
                } else {
                    String action = intent.getAction();
                    Log.d("OverlayService", "onUnbind authority = " + authority);
                    // An empty action falls into the window overlay branch below, the same as
                    // WINDOW_OVERLAY. Any other non-empty action that is not CM_OVERLAY changes
                    // nothing.
                    if (!TextUtils.isEmpty(action) && !TextUtils.equals(action, "com.android.launcher3.WINDOW_OVERLAY")) {
                        if (TextUtils.equals(action, "com.android.launcher3.CM_OVERLAY")) {
                            // Only the first entry with this authority is destroyed and removed. A
                            // RemoteException from destroy is printed, and that entry stays in the
                            // map while the search continues.
                            Iterator<Map.Entry<String, BridgeBinder>> iterator = bridgeBinders.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Map.Entry<String, BridgeBinder> entry = iterator.next();

                                try {
                                    if (TextUtils.equals(authority, entry.getKey())) {
                                        entry.getValue().destroy();
                                        iterator.remove();
                                        break;
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }

                            Log.d("OverlayService", "mBridgeMap.size() = " + bridgeBinders.size());
                            if (bridgeBinders.isEmpty()) {
                                // The process ends 60 seconds later if the map is still empty; a
                                // bind in between prevents it. A bound window overlay client also
                                // keeps the process alive.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (bridgeBinders.isEmpty() && overlayBinders.isEmpty()) {
                                            Process.killProcess(Process.myPid());
                                        }

                                    }
                                }, 60000L);
                            }
                        }
                    } else {
                        try {

                            // Each matching window overlay binder gets windowDetached, which
                            // queues its detach message, before it is removed. A RemoteException
                            // ends the loop and leaves that entry in place.
                            Iterator<Map.Entry<String, OverlayBinder>> iterator = overlayBinders.entrySet().iterator();
                            while (true) {
                                if (!iterator.hasNext())
                                    break;
                                Map.Entry<String, OverlayBinder> entry = iterator.next();
                                if (!TextUtils.equals((CharSequence) entry.getKey(), intent.getData().getAuthority()))
                                    continue;
                                entry.getValue().windowDetached(false);
                                iterator.remove();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        Log.d("OverlayService", "mHashMap.size() = " + overlayBinders.size());
                        if (overlayBinders.isEmpty()) {
                            // 没有客户端连接1分钟后自动退出进程
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (overlayBinders.isEmpty() && bridgeBinders.isEmpty()) {
                                        Process.killProcess(Process.myPid());
                                    }
                                }
                            }, 60 * 1000);
                        }
                    }
                }
            }
        }
        // The base Service result is false, so the system does not request onRebind.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Clearing the static bridge map also empties it for any other instance, and a delayed
        // shutdown check that is still pending will see it empty.
        overlayBinders.clear();
        bridgeBinders.clear();
        super.onDestroy();
        StatusBarStyle.getInstance(this).setThemeListener(null);

    }


    @Override
    public void onThemeChange() {
        Logger3.info("OverlayService","onThemeChange");
        // setPackage limits the broadcast to this app's own package, so only its receivers for
        // this action get the theme change.
        Intent intent = new Intent();
        intent.setAction("com.dalrira.cardmanager2.inverse.COLOR");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

    }
}
