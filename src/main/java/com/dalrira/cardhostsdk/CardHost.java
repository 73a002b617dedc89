/*
 * Static entry point that a host app uses to wire up the card bridge: it lazily creates one shared
 * BridgeController and forwards setup, view, activity, refresh and teardown calls to it. The
 * one-argument init records the package name, marks the host initialized and starts CardModel; the
 * two-argument init instead initializes the bridge with both contexts and starts the
 * SupervisorGuard, whose stop in destroy depends on the application context saved there. State is
 * all static, so every caller in the process shares one host.
 */
package com.dalrira.cardhostsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardhostsdk.umbrella.SupervisorGuard;

import unnamed.BridgeController;
import unnamed.Logger3;

public class CardHost {

    private static int hostId;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built controller.
     */
    private static volatile BridgeController hostInstance;
    /**
     * Filled once by whichever init runs first; later calls keep the first package name because
     * they only write it while it is empty.
     */
    private static String packageName;
    /**
     * Set only by the two-argument init; destroy uses it to tell whether the guard was started.
     */
    private static Context appContext;
    private static SupervisorGuard supervisorGuard = new SupervisorGuard();
    /**
     * Gates the notification listener; only the one-argument init sets it.
     */
    private static boolean initialized = false;
    /**
     * Tri-state: null means neither enter nor leave has been seen yet, so the first of either is
     * always acted on.
     */
    private static Boolean entered = null;

    public static BridgeController getInstance() {
        // Unlocked fast path; the second null check inside the lock stops two racing threads from
        // each creating a controller.
        if (hostInstance == null) {
            synchronized (CardHost.class) {
                if (hostInstance == null) {
                    hostInstance = new BridgeController();
                }
            }
        }
        return hostInstance;
    }

    private CardHost() {
        // no external
    }

    /**
     * 设置Host的ID
     * @param id Host的ID
     */
    @Keep
    public static void setHostId(int id) {
        hostId = id;
    }

    /**
     * 获取HostID
     * @return Host的ID
     */
    public static int getHostId() {
        return hostId;
    }

    @Keep
    public static void setCaller(Integer direction) {
        CardHost.getInstance().acceptChoice(direction);
    }

    @Keep
    public static void init(Context context) {
        Logger3.verbose("Host", "init context: " + context + ", appContext: " + context.getApplicationContext());
        // Only the first init call sets the package name; a later init from another context leaves
        // it unchanged.
        if (TextUtils.isEmpty(packageName)) {
            packageName = context.getPackageName();
        }
        initialized = true;
        Context applicationContext = context.getApplicationContext();
        // CardModel receives the application context rather than the passed context.
        CardModel.getInstance().init(applicationContext);
    }

    @Keep
    public static void init(Context context, Context callerContext) {
        Logger3.verbose("Host", "init context: " + context + ", callerContext: " + callerContext + ", appContext: " + context.getApplicationContext());
        if (TextUtils.isEmpty(packageName)) {
            // Takes the package from the caller's context, not from the first argument.
            packageName = callerContext.getPackageName();
        }
        CardHost.getInstance().init(context, callerContext);
        // Saved after the bridge is initialized so destroy can stop the guard with the same
        // context it was started with.
        appContext = callerContext.getApplicationContext();
        supervisorGuard.start(appContext);
    }

    @Keep
    public static void destroy() {
        Logger3.verbose("Host", "destroy");
        Context context = appContext;
        // The guard is stopped only when the two-argument init has stored a context; otherwise
        // only the bridge is destroyed.
        if (context != null) {
            supervisorGuard.stop(context);
        }
        CardHost.getInstance().destroy();
    }

    @Keep
    public static NotificationListener getNotificationObserver() {
        return CardHost.getInstance().getNotificationListener();
    }

    @Keep
    public static void setCardContainerParentView(ViewGroup container) {
        CardHost.getInstance().bindView(container);
    }

    @Keep
    public static synchronized void setCurrentActivity(Activity currentActivity) {
        Log.e("Host", "setCurrentActivity: " + currentActivity);
        CardHost.getInstance().setCurrentActivity(currentActivity);
    }

    public static void refresh() {
        getInstance().crossToFuture();
    }

    /**
     * 状态通知回调
     */
    @Keep
    public interface NotificationListener {

        void onNotify(String str);
    }

    private static NotificationListener notificationListener = new NotificationListener() {
        @Keep
        @Override
        public void onNotify(String notifyMsg) {
            if (Logger3.isInfoEnabled()) {
                Logger3.info("Ui", "get notification info: " + notifyMsg);
            }
            // Messages that arrive before init(Context) are dropped, not queued.
            if (!initialized) {
                return;
            }
            // Switching on a String needs a non-null message; unknown messages fall to default and
            // do nothing.
            switch (notifyMsg) {
                case "enter":
                    /**
                     * notify enter when not enter yet.
                     */
                    if (entered == null || !entered) {
                        entered = true;
                        CardModel.getInstance().enter();
                        Logger3.verbose("Host", "STAT:ENTER");
                    }
                    break;
                case "leave":
                    /**
                     * notify leave when not leave or entering.
                     */
                    if (entered == null || entered) {
                        entered = false;
                        CardModel.getInstance().leave();
                        Logger3.verbose("Host", "STAT:LEAVE");
                    }
                    break;
                case "slide_start":
                    CardModel.getInstance().setSliding(true);
                    break;
                case "slide_end":
                    CardModel.getInstance().setSliding(false);
                    break;
                default:
                    break;
            }
        }
    };
}
