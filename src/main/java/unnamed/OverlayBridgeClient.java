/*
 * Binds a host activity to an overlay service in another package over AIDL, forwards activity and
 * window events to it, and hands the overlay's callbacks to a DisplayEventListener on the main
 * thread. reconnect makes two bindings: a static PackageWatcher bound through the application
 * context and shared by every instance, and a per-instance OverlayServiceConnection bound through
 * the activity, which yields the IBridgeOverlay. Each notify method calls reconnect and then
 * forwards only when that overlay is connected and layout params are set. notifyAttached sets
 * them, notifyDetached clears them and unbinds, and teardown sets destroyed, after which nothing
 * rebinds.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager.LayoutParams;

import com.dalrira.cardmanager.overlay.IBridgeOverlay;
import com.dalrira.cardmanager.overlay.IBridgeOverlayCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A helper class to properly handle the lifecycle of an overlay.
 */
public class OverlayBridgeClient {

    private static final String SERVICE_PACKAGE = "com.dalrira.cardmanager";
    private static final String ACTION_OVERLAY = "com.android.launcher3.CM_OVERLAY";

    private static final String EVT_SOS_DIR = "SOS-Dir";
    private static final String EVT_CONN = "BRE_CONN";

    /**
     * Status codes handed to listener.onStateChanged. handleMessage tests the last status with a
     * bitwise AND against STATE_ATTACHED, so forwarding depends on its low bit; the initial -36002
     * is even and blocks every event.
     */
    private static final int STATE_UNKNOWN = -36002;
    private static final int STATE_ATTACHED = 1;
    private static final int STATE_OVERLAY_DIED = 100;
    private static final int STATE_OVERLAY_DISCONNECTED = 101;
    private static final int STATE_OVERLAY_UNABLE = 102;

    /**
     * Passed to onWindowAttached as the attach mode: enableOverlayDrag true gives 3, false gives
     * 2.
     */
    private static final int ATTACH_FLAGS_OVERLAY = 2;
    private static final int ATTACH_FLAGS_COVER = 3;

    /**
     * Message.what codes used only between the OverlayCallback binder methods and its main-thread
     * handler.
     */
    private static final int MSG_OVERLAY_SCROLLCHANGED = 2;
    private static final int MSG_OVERLAY_STATUSCHANGED = 4;
    private static final int MSG_TOUCH_EVENT = 10;
    private static final int MSG_SCREEN_SHOT = 11;
    private static final int MSG_LOCATION_REQUEST = 13;
    private static final int MSG_LAYOUT_REQUEST = 14;
    private static final int MSG_KEY_EVENT = 15;

    /**
     * Static, so one reconnect runs at a time across all instances; reconnect uses tryLock and
     * skips itself instead of waiting.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Static, so the package binding is shared by all instances and can outlive one client;
     * handleHostStop keeps it across configuration changes.
     */
    private static PackageWatcher packageConnection;

    private final Activity activity;
    private final Intent intent;
    private final OverlayServiceConnection overlayConnection;
    private final DisplayEventListener listener;
    private OverlayCallback callback;
    /**
     * 0 means not bound, 2 means bindService succeeded and the connection is pending, and 1 means
     * onServiceConnected has delivered the overlay.
     */
    private int state;

    /**
     * Set when reconnect holds the static package binding; teardown checks it before unbinding,
     * and PackageWatcher clears it on disconnect.
     */
    private boolean packageBound = false;
    protected IBridgeOverlay overlay;
    private LayoutParams layoutParams;
    private int attachMode;
    /**
     * Last value given to notifyStatusChanged, read by OverlayCallback to gate forwarded events.
     */
    private int status;

    private boolean destroyed = false; // a flag to mark whether this client should bound overlay service again
    /**
     * Checked before unbindService in disconnect, teardown and setLayoutParams.
     */
    private boolean overlayBound = false;

    /**
     * Runs when the overlay's process dies. It clears state and overlayBound so the next reconnect
     * rebinds, reports STATE_OVERLAY_DIED, and unlinks from the dead binder, reading overlay into
     * a local first.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.v("BridgeClient", "overlayDeathRecipient >> binderDied");
            state = 0;
            overlayBound = false;
            notifyStatusChanged(STATE_OVERLAY_DIED);
            IBridgeOverlay current = overlay;
            if (current == null) {
                return;
            }
            current.asBinder().unlinkToDeath(deathRecipient, 0);
            overlay = null;
        }
    };


    /**
     * Uses SERVICE_PACKAGE with overlay drag on, which selects ATTACH_FLAGS_COVER.
     */
    public OverlayBridgeClient(Activity activity, DisplayEventListener listener, Bundle args) {
        this(activity, listener, args, true);
    }

    public OverlayBridgeClient(Activity activity, DisplayEventListener listener, Bundle args, boolean enableOverlayDrag) {
        this(activity, listener, SERVICE_PACKAGE, args, enableOverlayDrag);
    }

    /**
     * Ends by calling reconnect, so binding starts as soon as the client is built.
     */
    public OverlayBridgeClient(Activity activity, DisplayEventListener listener, String servicePackage, Bundle args, boolean enableOverlayDrag) {
        this.activity = activity;
        status = STATE_UNKNOWN;
        intent = createOverlayIntent(activity, servicePackage);
        if(args != null){
            intent.putExtras(args);
        }
        this.listener = listener;
        state = 0;
        overlayConnection = new OverlayServiceConnection();
        attachMode = enableOverlayDrag ? ATTACH_FLAGS_COVER : ATTACH_FLAGS_OVERLAY;

        // Listens for installs of the service package so reconnect can retry. From KITKAT the
        // filter is narrowed to that package name with a literal match (flag 0), while older
        // releases match any added package. A failed registration is ignored.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filter.addDataSchemeSpecificPart(servicePackage, 0);
        }
        try{
            activity.registerReceiver(packageReceiver, filter);
        } catch (Exception e) {

        }
        reconnect();
    }

    /**
     * Call this when the parent activity is created.
     */
    public final void notifyCreate() {
        // All notify methods share this pattern: return after teardown, try reconnect, then
        // forward only if the overlay is connected and layoutParams is set. Otherwise, or on
        // RemoteException, the event is dropped, not queued.
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onCreate();
            } catch (RemoteException ignored) {
            }
        }
    }

    /**
     * Call this to notify the overlay that the parent window is attached.
     */
    public final void notifyAttached() {
        if (destroyed) return;
        // Params come from the activity window. If the overlay is already connected,
        // setLayoutParams attaches it now; otherwise onServiceConnected attaches it when the
        // binding arrives.
        setLayoutParams(activity.getWindow().getAttributes());
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onAttachedToWindow();
            } catch (RemoteException ignored) {
            }
        }
    }


    public void notifyDetached() {
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        // Must run before the params are cleared, since this guard needs layoutParams.
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onDetachedFromWindow();
            } catch (RemoteException ignored) {
            }
        }
        // Sends onWindowDetached and drops the overlay reference after the call above.
        setLayoutParams((LayoutParams) null);
    }

    public void notifyEnter() {
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.enter();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyLeave() {
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.leave();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifySliding(boolean sliding) {
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onSliding(sliding);
            } catch (RemoteException e) {
            }
        }
    }

    public void notifyLocationChanged(int[] xy, Rect rect){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.locationChangedOnscreen(xy, rect);
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyScreenShot(){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.requestScreenShot();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyLayoutChanged(int left, int top, int right, int bottom, int oldLeft,
                                     int oldTop, int oldRight, int oldBottom){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onLayoutChange(left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            } catch (RemoteException ignored) {
            }
        }
    }


    /**
     * Only forwards destroy; unbinding and setting destroyed are done by teardown.
     */
    public void notifyDestroy() {
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.destroy();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyActivityCreated(Bundle savedInstanceState){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onActivityCreated(savedInstanceState);
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyActivityStarted(){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onActivityStarted();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyActivityResumed(){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onActivityResumed();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyActivityPaused(){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onActivityPaused();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyActivityStopped(){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onActivityStopped();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifySaveInstanceState(Bundle outState){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onActivitySaveInstanceState(outState);
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyActivityDestroyed(){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onActivityDestroyed();
            } catch (RemoteException ignored) {
            }
        }
    }

    public void notifyDrawFinished(){
        if (destroyed) return;
        reconnect();
        IBridgeOverlay overlay = this.overlay;
        if (overlay != null && layoutParams != null) {
            try {
                overlay.onDrawFinished();
            } catch (RemoteException ignored) {
            }
        }
    }

    //--------------------- Activity lifecycle done here ---------------------------//

    /**
     * Releases this client; the shared package connection is kept across configuration changes.
     */
    public void handleHostStop() {
        // isChangingConfigurations true passes false, keeping the static package binding for the
        // recreated activity; otherwise that binding is released too.
        teardown(!activity.isChangingConfigurations());
    }

    /**
     * Call this to remove all activity bindings.
     */
    public void disconnect() {
        // Unlike teardown, does not set destroyed or unregister packageReceiver, so a later notify
        // call or package install binds again.
        if (overlayBound) {
            activity.unbindService(overlayConnection);
            overlayBound = false;
        }
        OverlayCallback callback = this.callback;
        if (callback != null) {
            callback.clearHost();
            this.callback = null;
        }
        if (packageConnection != null) {
            activity.getApplicationContext().unbindService(packageConnection);
            packageConnection = null;
        }
        state = 0;
        overlay = null;
        // Reported even when nothing was bound.
        notifyStatusChanged(STATE_OVERLAY_DISCONNECTED);
    }

    private void teardown(boolean removePackageConnection) {
        // Unregisters only on the first call, since unregistering a receiver twice throws
        // IllegalArgumentException; destroyed then makes reconnect and every notify method return
        // at once.
        if(!destroyed){
           activity.unregisterReceiver(packageReceiver);
        }
        destroyed = true;
        if (overlayBound) {
            activity.unbindService(overlayConnection);
            overlayBound = false;
        }
        OverlayCallback callback = this.callback;
        if (callback != null) {
            callback.clearHost();
            this.callback = null;
        }
        // Released only when requested and bound; a configuration change leaves it for the next
        // client.
        if (removePackageConnection && packageConnection != null && packageBound) {
            activity.getApplicationContext().unbindService(packageConnection);
            packageConnection = null;
            packageBound = false;
        }
    }

    /**
     * Attempt to reconnect to the overlay if the connection dropped or wasn't established yet.
     */
    public void reconnect() {
        // The lock is static and tryLock does not wait, so a call made while any instance is
        // reconnecting does nothing.
        if(!lock.tryLock()){
            return;
        }
        try{
            // Only state 1 returns; with state 2 (bind pending), another bindService is issued.
            if (destroyed || state == 1) {
                return;
            }
            Log.d("BridgeClient", "reconnect -> mState:" + state);
            // A watcher left by an instance targeting a different package is unbound and replaced.
            if (packageConnection != null && !packageConnection.packageName.equals(intent.getPackage())) {
                activity.getApplicationContext().unbindService(packageConnection);
                packageConnection = null;
            }
            if (packageConnection == null) {
                packageConnection = new PackageWatcher(intent.getPackage());
                // The package binding uses the application context and BIND_WAIVE_PRIORITY. If it
                // fails, the overlay binding below is skipped and state keeps its value, for
                // example 0 on the first call, which posts STATE_OVERLAY_UNABLE.
                if (!bindOverlayService(activity.getApplicationContext(), packageConnection, Context.BIND_WAIVE_PRIORITY)) {
                    packageConnection = null;
                }else{
                    packageBound = true;
                }
            }
            if (packageConnection != null) {
                // Bound through the activity with BIND_ADJUST_WITH_ACTIVITY; state becomes 2 and
                // changes to 1 only in onServiceConnected.
                if (bindOverlayService(activity, overlayConnection, Context.BIND_ADJUST_WITH_ACTIVITY)) {
                    overlayBound = true;
                    packageBound = true;
                    state = 2;
                } else {
                    state = 0;
                }
            }
            Log.d("BridgeClient", "reconnect -> mState == :" + state);
            if(state == 0){
                // runOnUiThread makes the listener get the status on the UI thread; it runs inline
                // when already there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyStatusChanged(STATE_OVERLAY_UNABLE);
                    }
                });
            }
        }finally {
            lock.unlock();
        }
    }

    /**
     * Before each bind, it runs SosRescueTeam and, when startRescue returns false, reports its
     * results under EVT_SOS_DIR. It then binds with BIND_AUTO_CREATE added and reports the outcome
     * under EVT_CONN as Result 1 or 0. On an exception it reports the exception type and message
     * instead and returns false.
     */
    private boolean bindOverlayService(Context context, ServiceConnection overlayConnection, int bindFlags) {
        try {

            SosRescueTeam sosRescueTeam = new SosRescueTeam();
            if (!sosRescueTeam.startRescue()) {
                Map<String, String> results = sosRescueTeam.getResults();
                if(null != listener){
                    listener.onEvent(EVT_SOS_DIR, results);
                }
            }

            // For the package binding this gives BIND_WAIVE_PRIORITY | BIND_AUTO_CREATE, which
            // creates the service if it is not running.
            boolean bound = context.bindService(intent, overlayConnection, bindFlags | Context.BIND_AUTO_CREATE);
            if(null != listener){
                HashMap<String, String> extras = new HashMap<>();
                extras.put("Result", bound ? "1" : "0");
                listener.onEvent(EVT_CONN, extras);
            }
            return bound;
        } catch (SecurityException e) {
            Log.e("BridgeClient", "Unable to connect to overlay service", e);
            if(null != listener){
                HashMap<String, String> extras = new HashMap<>();
                extras.put("Exception", "SecurityException");
                extras.put("Details", e.getMessage());
                listener.onEvent(EVT_CONN, extras);
            }
        } catch (Exception e) {
            Log.e("BridgeClient", "Unable to connect to overlay service", e);
            if(null != listener){
                HashMap<String, String> extras = new HashMap<>();
                extras.put("Exception", "Exception");
                extras.put("Details", e.getMessage());
                listener.onEvent(EVT_CONN, extras);
            }
        }
        return false;
    }

    /**
     * A non-null value attaches the window. Null tells the overlay the window is gone, passing
     * whether the activity is changing configuration, then drops the overlay, unbinds and sets
     * state 0 so the next reconnect rebinds. If no overlay is connected, only the params are
     * cleared.
     */
    private void setLayoutParams(LayoutParams params) {
        layoutParams = params;
        if (layoutParams != null) {
            attachWindow();
        } else {
            IBridgeOverlay overlay = this.overlay;
            if (overlay != null) {
                try {
                    overlay.onWindowDetached(activity.isChangingConfigurations());
                } catch (RemoteException e) {

                }
                this.overlay = null;
                if (overlayBound) {
                    activity.unbindService(overlayConnection);
                    overlayBound = false;
                }
                state = 0;
            }
        }
    }

    /**
     * Needs a connected overlay. The callback is created once and kept across reattachments; it is
     * pointed at this client each time before being passed with the params and attach mode.
     */
    private void attachWindow() {
        if (overlay == null) return;
        try {
            if (callback == null) {
                callback = new OverlayCallback();
            }
            callback.setHost(this);
            overlay.onWindowAttached(layoutParams, callback, attachMode);
        } catch (RemoteException ignored) {
        }
    }

    /**
     * status is stored before the listener runs, so the callback's handler sees the new value.
     */
    private void notifyStatusChanged(int status) {
        Log.d("BridgeClient", "notifyStatusChanged:" + status);
        this.status = status;
        if (listener != null) {
            listener.onStateChanged(status);
        }
    }

    static Intent createOverlayIntent(Context context, String servicePackage) {
        Uri data = Uri.parse("app://" + context.getPackageName() + ":" + android.os.Process.myUid())
                .buildUpon().appendQueryParameter("v", "0").build();
        return new Intent(ACTION_OVERLAY).setPackage(servicePackage).setData(data);
    }

    /**
     * onServiceConnected is empty because only the binding itself matters. When that package's
     * service disconnects, it unbinds and clears the static fields so the next reconnect binds
     * anew.
     */
    final class PackageWatcher implements ServiceConnection {

        public final String packageName;

        PackageWatcher(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (name.getPackageName().equals(packageName)) {
                activity.getApplicationContext().unbindService(this);
                packageConnection = null;
                packageBound = false;
            }
        }
    }

    /**
     * Per-instance connection that delivers the IBridgeOverlay and moves state between 2, 1 and 0.
     */
    class OverlayServiceConnection implements ServiceConnection {

        private OverlayServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v("BridgeClient", "OverlayServiceConnection >> onServiceConnected");
            state = 1;
            overlay = IBridgeOverlay.Stub.asInterface(service);
            // Attaches immediately when notifyAttached has already supplied params, then watches
            // the binder for death.
            if (layoutParams != null) {
                attachWindow();
            }
            try {
                // linkToDeath throws if the process has already died; the exception is only
                // printed.
                overlay.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v("BridgeClient", "OverlayServiceConnection >> onServiceDisconnected");
            state = 0;
            overlay = null;
            // Unbinding here means the system will not bring the connection back; the next
            // reconnect binds again.
            activity.unbindService(overlayConnection);
            overlayBound = false;
            notifyStatusChanged(STATE_OVERLAY_DISCONNECTED);
        }
    }

    /**
     * Binder calls arrive off the main thread, and each is posted to a main-looper handler. The
     * class is static and holds its client only through setHost, so messages handled after
     * clearHost are dropped.
     */
    static class OverlayCallback extends IBridgeOverlayCallback.Stub implements Handler.Callback {

        private final Handler handler = new Handler(Looper.getMainLooper(), this);
        private OverlayBridgeClient host;
        private boolean sliding = false;

        public void setHost(OverlayBridgeClient host) {
            this.host = host;
        }

        public void clearHost() {
            this.host = null;
        }

        @Override
        public void overlayScrollChanged(float progress) throws RemoteException {
            // Pending scroll messages are removed first, so only the latest progress is delivered.
            handler.removeMessages(MSG_OVERLAY_SCROLLCHANGED);
            Message.obtain(handler, MSG_OVERLAY_SCROLLCHANGED, progress).sendToTarget();
            if (progress > 0) {
                setSliding(false);
            }
        }

        @Override
        public void overlayStatusChanged(int status) {
            // The status travels in arg1.
            Message.obtain(handler, MSG_OVERLAY_STATUSCHANGED, status, 0).sendToTarget();
        }

        @Override
        public void transferTouchEvent(MotionEvent event) throws RemoteException {
            Message.obtain(handler, MSG_TOUCH_EVENT, event).sendToTarget();
        }

        @Override
        public void transferScreenShot(Bitmap bitmap) throws RemoteException {
            Message.obtain(handler, MSG_SCREEN_SHOT, bitmap).sendToTarget();
        }

        @Override
        public void hostLocationRequest() throws RemoteException {
            Message.obtain(handler, MSG_LOCATION_REQUEST).sendToTarget();
        }

        @Override
        public void hostLayoutRequest() throws RemoteException {
            Message.obtain(handler, MSG_LAYOUT_REQUEST).sendToTarget();
        }

        @Override
        public void transferKeyEvent(KeyEvent keyEvent) throws RemoteException {
            Message.obtain(handler, MSG_KEY_EVENT, keyEvent).sendToTarget();
        }


        @Override
        public boolean handleMessage(Message msg) {
            // Returning true marks the message handled even though the client is gone.
            if (host == null) {
                return true;
            }
            switch (msg.what) {
                case MSG_OVERLAY_SCROLLCHANGED:
                    // Events other than status changes reach the listener only while the last
                    // status has the STATE_ATTACHED bit set.
                    if ((host.status & STATE_ATTACHED) != 0) {
                        host.listener.onProgress((Float) msg.obj);
                    }
                    return true;
                case MSG_OVERLAY_STATUSCHANGED:
                    host.notifyStatusChanged(msg.arg1);
                    return true;
                case MSG_TOUCH_EVENT:
                    if ((host.status & STATE_ATTACHED) != 0) {
                        host.listener.onTouchEvent((MotionEvent)msg.obj);
                    }
                    return true;
                case MSG_SCREEN_SHOT:
                    if ((host.status & STATE_ATTACHED) != 0) {
                        host.listener.onImageReceived((Bitmap) msg.obj);
                    }
                    return true;
                // A location request from the overlay is delivered as onDismiss, and a layout
                // request as onReset.
                case MSG_LOCATION_REQUEST:
                    if ((host.status & STATE_ATTACHED) != 0) {
                        host.listener.onDismiss();
                    }
                    return true;
                case MSG_LAYOUT_REQUEST:
                    if ((host.status & STATE_ATTACHED) != 0) {
                        host.listener.onReset();
                    }
                    return true;
                case MSG_KEY_EVENT:
                    if((host.status & STATE_ATTACHED) != 0){
                        host.listener.onKeyEvent((KeyEvent)msg.obj);
                    }
                    return true;
            }
            // Unknown codes return false, leaving the message unhandled.
            return false;
        }


        private void setSliding(boolean sliding) {
            if (this.sliding != sliding) {
                this.sliding = sliding;

            }
        }
    }

    /**
     * Retries reconnect when the service package is installed; after teardown the receiver is
     * unregistered, and reconnect returns early anyway.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BridgeClient", "PACKAGE_ADDED reconnect");
            reconnect();
        }
    };
}
