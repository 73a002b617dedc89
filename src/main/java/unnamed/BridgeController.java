/*
 * Decides whether the host shows the built-in card or a bridge card, builds the chosen card, and
 * keeps the stored container, the current activity and the lifecycle and notification forwarders
 * pointed at it. init must come first: it sets up the host utilities and, only when the crash
 * breaker lets requests through, marks the controller active and makes a first choice. Later
 * switches come from card callbacks and bridge state changes through switchIfAllowed, which
 * rebuilds only when the resolved choice differs from the last one and then reattaches the
 * container and activity. A forced return to the built-in card blocks moves away from it for a day
 * unless a successful rescue or crossToFuture lifts the block.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardhostsdk.umbrella.TunnelNotificationListener;
import com.dalrira.cardmanagerutil.ThreadHandler;

import java.util.Map;

/**
 * 控制中枢
 * 兼具穿越中枢功能
 */
public final class BridgeController implements BridgeState.BridgeStateListener, RescueAction.StatusListener {
    private static final String logTag = "bew";

    /*Cross break*/
    private final CrashHandler circuitBreaker = new CrashHandler();

    /*Data items init tag*/
    private boolean active = false;

    /*Represent that cross is not allowed*/
    private boolean switchBlocked = false;

    /*Last cross which time*/
    private long lastSwitchTime = 0L;

    /*Delegate lifecycle listener*/
    private TunnelLifecycleListener lifecycleListener;

    /*Delegate notification listener*/
    private TunnelNotificationListener notificationListener;

    /*SOS rescue team*/
    private SosRescueTeam supervisor;

    /*Lifecycle listener register or not*/
    private boolean lifecycleRegistered = false;

    /**
     * Last resolved choice, 1 for the built-in card or 2 for the bridge card; the starting -1 and
     * the 3 that destroy sets never equal a resolved choice, so the next initProtectiveShell call
     * after either one always counts as a change.
     */
    private int protectiveChoice = -1;

    /**
     * The card in use; initProtectiveShell points the notification and lifecycle forwarders at
     * whichever card it built last.
     */
    private RescueAction shellCard;

    /**
     * Last non-null view passed to bindView, reused by switchIfAllowed to attach a newly built
     * card.
     */
    private ViewGroup cardContainer;

    /**
     * Given to each SosRescueTeam: a successful rescue lifts the day-long switch block, and any
     * report is forwarded as an "SOS" analytics event.
     */
    private RescueCallback supervisorCallback = new RescueCallback() {
        @Override
        public void onResult(boolean isSuccess, String result) {
            if (isSuccess) {
                clearSwitchBlock();
            }
        }

        @Override
        public void onReport(Map<String, String> data) {
            /*You can report via Umbrella*/
            UmbrellaEvents.onEvent(HostUtils.getAppContext(), "SOS", data);
        }
    };
    
    public boolean isActive() {
        return active;
    }

    /**
     * With no breaker yet this returns false, which makes init return before activating the
     * controller.
     */
    public boolean isCircuitAvailable() {
        if (circuitBreaker.getCircuitBreaker() == null) {
            return false;
        }
        return circuitBreaker.getCircuitBreaker().allowRequest();
    }

    /**
     * Records the time and sets the block, so wishes other than 1 are refused for 24 hours unless
     * a successful rescue or crossToFuture lifts it, and then forces the built-in card.
     */
    @Override
    public void onBegin() {
        recordSwitchTime();
        switchIfAllowed(1, "crossBack");
        // The forced-return event is sent even when switchIfAllowed changed nothing, for example
        // when the built-in card was already in use.
        UmbrellaEvents.crossBackEvent(HostUtils.getAppContext());
    }

    /**
     * 放弃穿越
     */
    public void crossToFuture() {
        Logger3.verbose(logTag, "crossFuture");
        // Only lifts the block; no card is rebuilt here, so any switch waits for the next callback
        // that calls switchIfAllowed.
        clearSwitchBlock();
    }

    @Override
    public void onEnd() {
        // The rescue request goes out before the wish-3 switch, which returns to the bridge card
        // only if the switch and status checks pass.
        stopSupervisor();
        switchIfAllowed(3, "invertWorld");
    }

    @Override
    public void onClose() {
        switchIfAllowed(3, "reborn");
    }

    @Override
    public void onEvent(String id, Map<String, String> pairs) {
        UmbrellaEvents.onEvent(HostUtils.getAppContext(), id, pairs);
    }

    /**
     * Created once and kept; initProtectiveShell repoints it at each new card, so callers can hold
     * the returned listener across switches.
     */
    public TunnelNotificationListener getNotificationListener(){
        if (null == notificationListener) {
            notificationListener = new TunnelNotificationListener(this);
        }
        return notificationListener;
    }

    private TunnelLifecycleListener getLifecycleListener(){
        if (null == lifecycleListener) {
            lifecycleListener = new TunnelLifecycleListener(this);
        }
        return lifecycleListener;
    }

    public void init(Context androidCtx, Context l3Ctx) {
        // One proxy wrapping both contexts is shared by HostUtils, the crash handler and
        // SystemUtils, and all are set up before isCircuitAvailable reads the crash handler.
        ContextProxy contextProxy = new ContextProxy(androidCtx, l3Ctx);
        HostUtils.init(contextProxy);
        circuitBreaker.init(contextProxy);
        SystemUtils.init(contextProxy);
        //获取联网权限
        NetworkGate.checkAllowNetwork(contextProxy);
        if (!isCircuitAvailable()) {
            Logger3.warn(logTag, "circuit breaker not allowed");
            // Returning here leaves active false, so switchIfAllowed and lifecycle forwarding do
            // nothing, while bindView and setCurrentActivity still build the built-in card on
            // demand.
            return;
        }
        Logger3.verbose(logTag, "circuit breaker allowed");
        BridgeState.setBridgeListener(contextProxy, this);
        active = true;
        // Wish 3 resolves to the bridge card only when the bridge switch is on and the status
        // check returns 1.
        initProtectiveShell(3);
    }

    public void destroy(){
        Logger3.verbose(logTag, "destroy");
        //停止SOS服务管理
        if (supervisor != null) {
            supervisor.unbind();
        }
        //解绑生命周期监听器
        if (lifecycleListener != null) {
            // Unregistering needs an activity to reach the Application; with no current activity
            // the listener stays registered and lifecycleRegistered stays true.
            Activity activity = HostUtils.getCurrentActivity();
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleListener);
                lifecycleListener = null;
                lifecycleRegistered = false;
            }
        }
        // Clearing active stops switches and lifecycle forwarding even when the listener could not
        // be unregistered above.
        active = false;
        protectiveChoice = 3;
        if (shellCard == null) {
            return;
        }
        shellCard.destroy("Host call me destroy.");
        shellCard = null;
    }

    public void bindView(ViewGroup view){
        Logger3.verbose(logTag, "setCardContainerParentView");
        if (view == null) {
            Logger3.error(logTag, "Fuck U! Why transfer me a null ViewGroup!");
            return;
        }
        // Stored even when a card already exists, so a later switch can reattach to the same
        // container.
        cardContainer = view;
        // Without a card, HostUtils is set up from the view's context and wish 1 builds the
        // built-in card, skipping the bridge checks.
        if (shellCard == null) {
            Logger3.verbose(logTag, "Zeus may dead! >>> setCardContainerParentView");
            HostUtils.init(view.getContext());
            initProtectiveShell(1);
        }

        // On the main thread the container is cleared and bound at once; from another thread the
        // work is posted, and the posted task rechecks shellCard because destroy may clear it
        // before the task runs.
        if (ThreadHandler.isMainThread()) {
            view.removeAllViews();
            shellCard.bindView(view);
        } else {
            ThreadHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shellCard == null) {
                        return;
                    }
                    view.removeAllViews();
                    shellCard.bindView(view);
                }
            });
        }
    }

    public void setCurrentActivity(Activity activity){
        Logger3.verbose(logTag, "setCurrentActivity");
        if (activity == null) {
            Logger3.error(logTag, "Fuck U! Why transfer me a null activity!");
            return;
        }
        // Only a different activity gets a new SosRescueTeam; passing the same one again keeps the
        // existing supervisor.
        if (activity != HostUtils.getCurrentActivity()) {
            HostUtils.setCurrentActivity(activity);
            supervisor = new SosRescueTeam(activity, supervisorCallback);
        } else {
            Logger3.verbose(logTag, "The same activity want set here.");
        }
        // Registered once on the Application, so callbacks for every activity arrive and
        // TunnelLifecycleListener filters them down to the current one.
        if (!lifecycleRegistered) {
            activity.getApplication().registerActivityLifecycleCallbacks(getLifecycleListener());
            lifecycleRegistered = true;
        }
        if (shellCard == null) {
            Logger3.verbose(logTag, "Zeus may dead! >>> 111setCurrentActivity");
            initProtectiveShell(1);
        }
        // onActivitySet is delivered on the UI thread, with the same null recheck as in bindView.
        if (ThreadHandler.isMainThread()) {
            shellCard.onActivitySet();
        } else {
            ThreadHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shellCard == null) {
                        return;
                    }
                    shellCard.onActivitySet();
                }
            });
        }
    }

    /**
     * 如果允许穿越则切换负一屏
     *
     * @param want 期望的状态
     * @param key  说明
     */
    private void switchIfAllowed(int want, String key) {
        // Each gate ends the switch silently: inactive controller, no application context, or a
        // day-long block that still applies to this wish.
        if (!active) {
            return;
        }
        if (HostUtils.getAppContext() == null) {
            return;
        }
        if (!isSwitchAllowed(want)) {
            return;
        }
        Logger3.verbose(logTag, "will change the supervisor.And " + key + " want choose:" + want);
        // false means the resolved choice equals the current one, so the existing card stays bound
        // and nothing is reattached.
        if (!initProtectiveShell(want)) {
            return;
        }
        // The new card is bound into the cleared container, then gets onActivitySet for the
        // current activity; the supervisor is kept because the activity is the same one.
        bindView(cardContainer);
        setCurrentActivity(HostUtils.getCurrentActivity());
    }

    /**
     * Decide it is card or bridge,meanwhile receive some events
     * 对外接口权限尽量小，如果不是对外接口则必须是私有方法
     *
     * @param want 希望选择的类型：1 强制使用内置卡片，2 或 3 尝试使用Bridge
     * @return true if the choice changed and a new card was set up.
     */
    public boolean initProtectiveShell(int want) {
        Log.e(logTag, "protectiveShellInit: " + want);
        Context context = HostUtils.getAppContext();
        if (context == null) {
            Log.e(logTag, "protectiveShellInit: context is null");
            return false;
        }
        int finalChoice;
        // Example: wish 3 with the switch on but status -2 (card manager package not found)
        // resolves to 1; only wish 2 or 3 with the switch on and status 1 resolves to 2.
        switch (want) {
            case 1:
                //Always inner
                Logger3.verbose(logTag, "force back to old version.");
                finalChoice = 1;
                break;
            case 2:
            case 3:
                boolean isSwitchOn = BridgeState.isBridgeEnabled(context);
                // Both checks are reported as events each time wish 2 or 3 is evaluated, even when
                // the choice ends up unchanged.
                UmbrellaEvents.bridgeSwitchStatusEvent(context, isSwitchOn);
                Logger3.verbose(logTag, "Bridge switch status:" + isSwitchOn);
                int bridgeStatus = BridgeUtils.getBridgeStatus(context);
                UmbrellaEvents.bridgeAvailableEvent(context, bridgeStatus);
                boolean inCross = isSwitchOn && bridgeStatus == 1;
                finalChoice = inCross ? 2 : 1;
                break;
            default:
                Logger3.warn(logTag, "WTF! Choice useless!");
                finalChoice = 1;
                break;
        }
        Logger3.verbose(logTag, String.format("Wish choice %1$s,and finally choice %2$s", want, finalChoice));
        if (protectiveChoice == finalChoice) {
            Logger3.verbose(logTag, "The same choice with last,need not change it.");
            return false;
        }
        protectiveChoice = finalChoice;
        Logger3.verbose(logTag, "Bridge final choice:" + finalChoice);
        // The previous card gets destroy only for wish 3; for wish 1 or 2 it is replaced without
        // that call.
        if (shellCard != null && want == 3) {
            shellCard.destroy("Different choices so destroy last one.");
        }
        if (finalChoice != 2) {
            // Choice 1 uses the instance from CardModel.getInstance(), choice 2 a fresh BridgeCard
            // each time.
            shellCard = CardModel.getInstance();
        } else {
            shellCard = new BridgeCard();
        }
        // Extras, listener and init go to the new card before the forwarders are repointed, so
        // forwarded callbacks reach it only after init.
        Bundle bundle = new Bundle();
        bundle.putString("SourceVer","4.100%s.285(SL)_VER_32546079273601");
        // The AllowNetWork extra is NetworkGate's answer at the moment this card is built.
        bundle.putBoolean("AllowNetWork", NetworkGate.checkAllowNetwork(context));
        shellCard.setExtras(bundle);
        shellCard.setListener(this);
        shellCard.init(context);
        getNotificationListener().setDelegate(shellCard);
        getLifecycleListener().setDelegate(shellCard);
        return true;
    }

    /**
     * The enabled flag is not used; any change reruns the wish-3 resolution, which reads the
     * current switch state itself.
     */
    @Override
    public void onBridgeStateChanged(boolean enabled) {
        //开关打开或者关闭都切换负一屏
        switchIfAllowed(3, "Bridge cloud config");
    }

    /**
     * Wish 1 always passes. Otherwise, while blocked, the absolute time since recordSwitchTime is
     * compared with 86,400,000 ms (1000 × 3600 × 24, within int range): blocked at T, a wish 3 at
     * T+2 h is refused, while one at T+25 h lifts the block as a side effect and passes; Math.abs
     * makes a clock set back count as elapsed time too.
     */
    private boolean isSwitchAllowed(int want) {
        boolean shouldBlocked = false;
        //emphasis back native
        if (switchBlocked && want != 1) {
            long offset = Math.abs(System.currentTimeMillis() - lastSwitchTime);
            if (offset >= 1000 * 3600 * 24) {
                switchBlocked = false;
            } else {
                Logger3.verbose(logTag, "Time not up,so switch is not allowed!");
                shouldBlocked = true;
            }
        }
        return !shouldBlocked;
    }

    private void clearSwitchBlock() {
        switchBlocked = false;
    }

    /**
     * Setting the time and the flag together starts the one-day window that isSwitchAllowed
     * checks.
     */
    private void recordSwitchTime() {
        lastSwitchTime = System.currentTimeMillis();
        switchBlocked = true;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void acceptChoice(Integer choice) {
    }

    /**
     * Sends the rescue request only; the supervisor stays bound until destroy unbinds it.
     */
    private void stopSupervisor() {
        if (supervisor != null) {
            supervisor.sendSosRequest();
        }
    }

}
