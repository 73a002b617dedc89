/*
 * Runs a card host as one shared model object. It tracks whether the host screen is entered,
 * shown, paused or sliding, and turns those events into work on one background HandlerThread,
 * whose CardHandler picks the job by message code. Card data comes as JSON strings from the remote
 * ICardManagerService, from the local cache, or from callers. It is queued in pendingUpdates and
 * applied to the content holder on the handler thread, and then the UI proxy is told which cards
 * to redraw. Startup either waits for a network-allowed callback or at once builds the cache, the
 * service connection and the container.
 */
package com.dalrira.cardhostsdk.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.ui.widget.CardContainer;
import com.dalrira.cardhostsdk.ui.widget.UpdateAlertView;
import com.dalrira.cardmanager.CardManagerService;
import com.dalrira.cardmanager.aidl.ICardManagerService;
import com.dalrira.cardmanager.cmengraft.OverlayRelativeLayout;
import com.dalrira.cardmanager.cmengraft.bridge.BridgeContainer;
import com.dalrira.cardmanagerutil.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CardServiceConnector;
import unnamed.DownloadManager2;
import unnamed.HostHook;
import unnamed.CardContentHolder;
import unnamed.LocHolder;
import unnamed.AdDataSet;
import unnamed.UpdateAlertProxy;
import unnamed.CacheFacade;
import unnamed.DefaultCacheFallback;
import unnamed.LogAdapter;
import unnamed.SharedPreferencesStorage;
import unnamed.LauncherUserAllowUtil;
import unnamed.NetConfigManager;
import unnamed.NetRequestView;
import unnamed.BaseContainerView;
import unnamed.ActionCallback;
import unnamed.ProvisionView;
import unnamed.CardNewsManager;
import unnamed.CardContainerProxy;
import unnamed.CardQueue;
import unnamed.CardListAdapter;
import unnamed.OperateHolder;
import unnamed.RescueAction;
import unnamed.AppNameMapper;
import unnamed.IconLoader;
import unnamed.CardThreadPool;
import unnamed.HostUtils;
import unnamed.OverlayScrollController;
import unnamed.Analytics;
import unnamed.SessionTracker;
import unnamed.BuildConfig2;
import unnamed.NetConfig;
import unnamed.SdkInitializer;
import unnamed.SystemUtils;
import unnamed.DeviceInfoReporter;
import unnamed.PermissionChecker;
import unnamed.PhoneUtils;
import unnamed.Logger3;
import unnamed.EventBus;
import unnamed.DrawableUtils;

/**
 * Overrides the RescueAction lifecycle hooks. getInstance creates the single instance lazily and
 * destroy drops it, so the next getInstance builds a fresh model with a new handler thread.
 */
public class CardModel extends RescueAction {

    private static final String TAG = "CardModel";
    /**
     * Static, so it is shared by every instance and survives destroy; it is separate from
     * halfScreenState, which tracks the last HalfScreenEvent.
     */
    private static boolean halfScreen;
    /**
     * The view shown before the container is ready: a ProvisionView when provisioning is required,
     * otherwise a NetRequestView. resetRenderer swaps in a new NetRequestView.
     */
    private BaseContainerView cardRenderer;
    private CardContainerProxy uiHost;
    private CardServiceConnector connector;
    private UpdateAlertProxy updateChecker;
    private CardContentHolder cardStore;
    private LocHolder positionStore;
    private CardQueue sorter;
    /**
     * Guarded by its own monitor; updateCardData and addCardData fill it from any thread, and
     * processPendingUpdates drains it on the handler thread when message 1 runs.
     */
    private final ArrayList<PendingCardData> pendingUpdates;
    private SessionTracker sessionTracker;
    private CacheFacade cardCache;
    /**
     * Null until setCardService runs; every remote call goes through isServiceReady first, and
     * that method starts a reconnect while this is null.
     */
    private ICardManagerService cardService;
    /**
     * Static; bindView reads it to choose the container type, and the constructor logs it.
     */
    private static int callerSource;
    private CardNewsManager syncer;
    /**
     * Becomes true only as the last step of doContainerInit; until then most methods skip their
     * UI, service, session and analytics work.
     */
    private boolean initialized = false;
    /**
     * Set by assembleUi; sortCards does nothing before it.
     */
    private boolean uiAssembled = false;
    private IconLoader container;
    /**
     * Wall-clock time of the last automatic refresh, set in CardHandler message 6; paired with
     * leaveTime for the "life" analytics event.
     */
    private long enterTime = 0;
    private long leaveTime = 0;
    /**
     * Monotonic time of the last leave; the refresh check in message 6 needs idleTimeout to have
     * passed since this value.
     */
    private long leaveElapsed = 0;
    private boolean entered = false;
    /**
     * Unlike entered, it stays true after the first enter.
     */
    private boolean everEntered = false;
    private boolean hostShowing = false;
    private boolean sliding = false;
    /**
     * Marks that a refresh check (message 6) was queued during the current entry, so later
     * slide-end calls don't queue another; leave clears it.
     */
    private boolean refreshPending = false;
    private Handler handler;
    private HashSet<HostListener> listeners = new HashSet();
    /**
     * Monotonic time of the last enter; leave reports whole seconds from here as the stay
     * interval.
     */
    private long enterElapsed = 0;
    private int counter = 0;
    /**
     * Starts true, so a first HalfScreenEvent with false counts as a change and switches the
     * drawable.
     */
    private boolean halfScreenState = true;
    /**
     * Set on the main thread: 1 while startup waits for network permission, 2 once container init
     * has begun.
     */
    private int initStage = 0;
    private static CardModel instance;
    /**
     * Guarded by lock, not by the model monitor; resume and pause walk it while holding both.
     */
    private final List<HostHook> hooks = new ArrayList();
    private final Object lock = new Object();
    /**
     * Makes sessionTracker.init run only once, before the first session starts.
     */
    private boolean hostInitDone = false;

    public IconLoader getContainer() {
        return this.container;
    }

    /**
     * Runs startInit on the handler thread. initialized only turns true at the end of
     * doContainerInit, so each call made before that posts another startInit.
     */
    @Override
    public void init(Context context) {
        if(!this.initialized) {
            this.handler.post(new Runnable() {
                public void run() {
                    CardModel.this.startInit(context);
                }
            });
        }
    }

    /**
     * Runs the task on the CardHost handler thread, in order with the model's own messages.
     */
    public synchronized void postRunnable(Runnable runnable) {
        this.handler.post(runnable);
    }

    /**
     * hostShowing records the result so destroy dismisses the host only when it is showing.
     */
    private void showHost() {
        this.uiHost.showHost();
        this.hostShowing = true;
    }

    private void dismissHost() {
        this.uiHost.dismissHost();
        this.hostShowing = false;
    }

    public boolean isEntered() {
        return this.entered;
    }

    public boolean hasEntered() {
        return this.everEntered;
    }

    /**
     * All of this runs under the model monitor, the same lock that addListener, removeListener and
     * the other synchronized methods take.
     */
    @Override
    public void enter() {
        synchronized(this) {
            this.entered = true;
            if(!this.everEntered) {
                this.everEntered = true;
            }

            // While sliding, no refresh check is queued here; setSliding(false) or
            // onSliding(false) queues it later. Removing message 6 first means only one check is
            // queued.
            if(this.initialized) {
                if(!this.sliding) {
                    this.handler.removeMessages(6);
                    this.handler.sendEmptyMessage(6);
                    this.refreshPending = true;
                }

                // The UI refresh request goes out even while sliding; only the refresh check above
                // is held back.
                this.uiHost.requestRefresh();
            }

            this.showHost();
            this.enterElapsed = SystemClock.elapsedRealtime();
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                HostListener e = (HostListener)iterator.next();
                e.onEnter();
            }

            // Registration runs on a pool thread; the isRegistered check stops repeated enters
            // from registering this model twice.
            CardThreadPool.execute(new Runnable() {
                public void run() {
                    if(!EventBus.getDefault().isRegistered(CardModel.this)) {
                        EventBus.getDefault().register(CardModel.this);
                    }

                }
            });
            OverlayScrollController.getInstance().updateNavBarFlag(true);
            this.notifyCardStatus("enter");
            // Does nothing until initialized, so an enter before startup finishes starts no
            // session; NetAllowedCallback calls startSession itself once init is done.
            this.startSession();
        }
    }

    /**
     * The first call sets up the tracker with the app context; each later call only starts a new
     * session.
     */
    private void startSession() {
        if(this.initialized && this.sessionTracker != null) {
            if(!this.hostInitDone) {
                this.sessionTracker.init(SystemUtils.getAppContext());
                this.hostInitDone = true;
            }
            this.sessionTracker.startSession();
        }

    }

    /**
     * Reports only when PhoneUtils allows it and READ_PHONE_STATE is granted; called from leave
     * after init.
     */
    private void reportDeviceInfo() {
        Context context = HostUtils.getAppContext();
        if(PhoneUtils.isReportAllowed() && DrawableUtils.checkPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            DeviceInfoReporter.report(context, true, PackageUtils.getVersionCode(context), PackageUtils.getVersionName(context), SystemUtils.isProvisionRequired(context));
        }

    }

    /**
     * The early return makes a second leave without an enter a no-op, so the analytics, listener
     * calls and status notice happen once per entry.
     */
    @Override
    public void leave() {
        synchronized(this) {
            if(!this.entered) {
                return;
            }

            this.entered = false;
            this.refreshPending = false;
            this.leaveTime = System.currentTimeMillis();
            this.leaveElapsed = SystemClock.elapsedRealtime();
            if(this.initialized) {
                // Message 8 runs the periodic cache clean check on the handler thread, at most
                // once per queued batch.
                this.handler.removeMessages(8);
                this.handler.sendEmptyMessage(8);
                this.uiHost.scheduleMemoryClean();
                this.uiHost.requestUpdate();
            }

            this.dismissHost();
            if(this.initialized) {
                // Whole seconds since the last enter, truncated: enter at 10,000 ms elapsed and
                // leave at 75,500 ms gives 65,500 / 1000 = 65.
                long interval = (SystemClock.elapsedRealtime() - this.enterElapsed) / 1000L;
                HashMap hashMap = new HashMap();
                hashMap.put("interval", String.valueOf(interval));
                Analytics.onEvent(HostUtils.getAppContext(), "stay", hashMap);
                this.reportDeviceInfo();
            }

            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                HostListener e = (HostListener)iterator.next();
                e.onLeave();
            }

            CardThreadPool.execute(new Runnable() {
                public void run() {
                    if(EventBus.getDefault().isRegistered(CardModel.this)) {
                        EventBus.getDefault().unregister(CardModel.this);
                    }

                }
            });
            OverlayScrollController.getInstance().updateNavBarFlag(false);
            this.notifyCardStatus("leave");
            EventBus.getDefault().post(new CardModel.LeaveEvent());
        }
    }

    /**
     * Sends the same status string to provider codes 7, 14 and 23 on a pool thread; a
     * RemoteException stops the remaining calls and goes to handleRemoteError.
     */
    private void notifyCardStatus(final String status) {
        if(this.isServiceReady()) {
            CardThreadPool.execute(new Runnable() {
                public void run() {
                    try {
                        Logger3.debug(CardModel.TAG, "notifyCard status = " + status);
                        CardModel.this.cardService.notifyProvider(7, status);
                        CardModel.this.cardService.notifyProvider(14, status);
                        CardModel.this.cardService.notifyProvider(23, status);
                    } catch (RemoteException e) {
                        CardModel.this.handleRemoteError(e);
                    }

                }
            });
        }

    }

    /**
     * Queues one refresh check when sliding ends during an entry that has none pending. Example:
     * enter while sliding queues nothing; setSliding(false) queues message 6 and sets
     * refreshPending; a second setSliding(false) does nothing until the next leave clears the
     * flag.
     */
    public synchronized void setSliding(boolean slide) {
        this.sliding = slide;
        if(this.initialized && !slide && this.entered && !this.refreshPending) {
            this.handler.removeMessages(6);
            this.handler.sendEmptyMessage(6);
            this.refreshPending = true;
        }

    }

    /**
     * The RescueAction hook with the same rule as setSliding: only the first slide end per entry
     * queues message 6.
     */
    @Override
    public synchronized void onSliding(boolean slide) {
        this.sliding = slide;
        if(this.initialized && !slide && this.entered && !this.refreshPending) {
            this.handler.removeMessages(6);
            this.handler.sendEmptyMessage(6);
            this.refreshPending = true;
        }

    }

    /**
     * Shows the host again only if the user is inside it; hooks are called even when not entered,
     * and the session tracker only after init.
     */
    public void resume() {
        synchronized(this) {
            if(this.entered) {
                this.showHost();
            }

            synchronized(this.lock) {
                Iterator iterator = this.hooks.iterator();

                while(iterator.hasNext()) {
                    HostHook hook = (HostHook)iterator.next();
                    hook.onResume();
                }
            }

            if(this.initialized) {
                this.sessionTracker.resume();
            }

        }
    }

    /**
     * Mirrors resume: hides the host only while entered, then pauses hooks and, once initialized,
     * the session tracker.
     */
    public void pause() {
        synchronized(this) {
            if(this.entered) {
                this.dismissHost();
            }

            synchronized(this.lock) {
                Iterator iterator = this.hooks.iterator();

                while(iterator.hasNext()) {
                    HostHook hook = (HostHook)iterator.next();
                    hook.onPause();
                }
            }

            if(this.initialized) {
                this.sessionTracker.pause();
            }

        }
    }

    @Override
    public synchronized void onActivityResumed() {
        if(this.entered) {
            this.showHost();
        }

    }

    @Override
    public synchronized void onActivityPaused() {
        if(this.entered) {
            this.dismissHost();
        }

    }

    /**
     * The memory clean is only scheduled after init, because uiHost is not set up with a context
     * before then.
     */
    @Override
    public synchronized void onActivityStopped() {
        if(this.initialized) {
            this.uiHost.scheduleMemoryClean();
        }

    }

    @Override
    public synchronized void onActivityDestroyed() {
    }

    /**
     * Expects a JSON object with integer "type" and "data"; a missing or non-integer field throws
     * JSONException to the caller, and any other type is ignored.
     */
    public void analyseCommand(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        int type = json.getInt("type");
        int data = json.getInt("data");
        switch(type) {
            case CardManagerService.Command.WALLPAPER_CHANGE:
                if(data < 0) {
                    return;
                }

                // Cards are redrawn only when setColorScheme returns true.
                if(HostUtils.setColorScheme(data)) {
                    if(Logger3.isInfoEnabled()) {
                        Logger3.info(TAG, "analyseCommand. change text color.");
                    }

                    this.refreshAllCards();
                }
                break;
            case CardManagerService.Command.CONFIG_REFRESH:
                if(data < 0) {
                    return;
                }

                // Turns seconds into milliseconds for the auto-refresh gap: data 60 gives 60,000
                // ms. The product is computed in int, so data above 2,147,483 wraps before the
                // cast. The value is static, so it holds for any later CardHandler too.
                CardHandler.idleTimeout = (long)(data * 1000);
        }

    }

    /**
     * A null map is only logged. Otherwise the positions are merged, and a sort (message 4,
     * collapsed) is queued only when putAll reports a change.
     */
    public void updatePosition(Map<Integer, Integer> cardsPos) {
        if(Logger3.isVerbose()) {
            Logger3.verbose(TAG, "update position start: " + cardsPos);
        }

        if(cardsPos == null) {
            if(Logger3.isWarnEnabled()) {
                Logger3.warn(TAG, "update position without cardsPos.");
            }

        } else {
            if(this.positionStore.putAll(cardsPos)) {
                this.handler.removeMessages(4);
                this.handler.sendEmptyMessage(4);
            }

        }
    }

    /**
     * Message 601 starts a manual sync; removing it first collapses repeated taps into one queued
     * sync.
     */
    public void requestManualRefresh() {
        this.handler.removeMessages(601);
        this.handler.sendEmptyMessage(601);
    }

    public void sortCards() {
        if(this.uiAssembled) {
            this.sorter.requestSort();
        }

    }

    /**
     * Both arrays must be non-null and the same length, or nothing is queued. A content that fails
     * to parse skips only that card: ids {3, 5} with contents {valid JSON, "bad"} queues card 3
     * alone. Message 1 is still queued once per call.
     */
    public void updateCardData(int[] ids, String[] contents) {
        if(ids != null && contents != null && ids.length == contents.length) {
            synchronized(this.pendingUpdates) {
                for(int i = 0; i < ids.length; ++i) {
                    try {
                        if(Logger3.isVerbose()) {
                            Logger3.verbose(TAG, "getData id: " + ids[i] + ", content: " + contents[i]);
                        }

                        JSONObject object = new JSONObject(contents[i]);
                        this.pendingUpdates.add(new PendingCardData(ids[i], object));
                    } catch (JSONException e) {
                        if(Logger3.isErrorEnabled()) {
                            Logger3.error(TAG, "update card failed!! e: " + e.toString());
                        }
                    }
                }
            }

            this.handler.removeMessages(1);
            this.handler.sendEmptyMessage(1);
        } else if(Logger3.isWarnEnabled()) {
            Logger3.warn(TAG, "update card contents without data.");
        }

    }

    /**
     * Parsing happens before the lock is taken, so bad JSON throws to the caller and queues
     * nothing.
     */
    public void addCardData(int cardId, String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        synchronized(this.pendingUpdates) {
            this.pendingUpdates.add(new PendingCardData(cardId, json));
        }

        this.handler.removeMessages(1);
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Replaces every child of parent with one full-size container, then gives that same container
     * to both uiHost and the current renderer.
     */
    @Override
    public void bindView(ViewGroup parent) {
        Log.e(TAG, "setCardContainerParentView: " + callerSource);
        IconLoader iconLoader = this.container;
        if(iconLoader != null) {
            iconLoader.clearCache();
        }

        parent.removeAllViews();
        Object container;
        // BridgeContainer is used when callerSource is 9527, 10010 or -1, or when bridgeEnabled is
        // set; any other source uses OverlayRelativeLayout.
        if(callerSource != 9527 && callerSource != 10010 && callerSource != -1 && !BuildConfig2.bridgeEnabled) {
            Log.e(TAG, "setCardContainerParentView -> OverlayRelativeLayout");
            container = new OverlayRelativeLayout(parent.getContext());
        } else {
            Log.e(TAG, "setCardContainerParentView -> BridgeContainer");
            container = new BridgeContainer(parent.getContext());
        }

        parent.addView((View)container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.uiHost.setContainerView((ViewGroup)container);
        this.cardRenderer.bindView((ViewGroup)container);
    }

    public void refreshAllCards() {
        this.updateShowWork(true, new int[0]);
    }

    public void refreshCard(int id) {
        this.updateShowWork(false, new int[]{id});
    }

    /**
     * If the card has no known position, positions are fetched again before its data is pulled.
     * The update request to the service goes out even when the service is not ready;
     * notifyCardService then only triggers the reconnect check.
     */
    public void loadCard(int id) {
        if(this.isServiceReady()) {
            try {
                if(!this.positionStore.contains(id)) {
                    this.fetchCardsFromService();
                }

                int[] ids = new int[]{id};
                String[] data = this.cardService.getCardDatas(ids);
                this.updateCardData(ids, data);
            } catch (RemoteException e) {
                this.handleRemoteError(e);
            }
        }

        this.notifyCardService(id);
    }

    public void notifyCardService(int id) {
        if(this.isServiceReady()) {
            try {
                this.cardService.requestUpdate(id);
            } catch (RemoteException e) {
                this.handleRemoteError(e);
            }
        }

    }

    /**
     * Runs on the handler thread for message 7.
     */
    private void removeCards(ArrayList<Integer> ids) {
        Iterator iterator = ids.iterator();

        while(iterator.hasNext()) {
            Integer id = (Integer)iterator.next();
            this.cardStore.removeCard(id.intValue());
        }

    }

    /**
     * Queues removal of the card whose id is podsLabel; for id 5 it also switches the container
     * drawable right away on the calling thread.
     */
    public void handleCardEvent(int podsLabel) {
        ArrayList podIds = new ArrayList();
        podIds.add(Integer.valueOf(podsLabel));
        this.postCardIds(podIds);
        if(podsLabel == 5) {
            this.switchCardDrawable();
        }

    }

    /**
     * Any exception, including one from a container that is not built yet, is printed and
     * swallowed.
     */
    private void switchCardDrawable() {
        try {
            this.uiHost.getCardContainer().switchDrawable(true, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Message 7 carries the ids under "cardId". Unlike the other messages it is not collapsed, so
     * each call queues its own removal.
     */
    public void postCardIds(ArrayList<Integer> podIds) {
        Message msg = Message.obtain(this.handler);
        msg.what = 7;
        msg.getData().putIntegerArrayList("cardId", podIds);
        this.handler.sendMessage(msg);
    }

    /**
     * When updateAll is true, the card ids are not passed on.
     */
    private void updateShowWork(boolean updateAll, int... cardIds) {
        if(Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "doUpdateShowWork start. updateAllCards = " + updateAll);
        }

        if(updateAll) {
            this.uiHost.update(updateAll);
        } else {
            this.uiHost.update(updateAll, cardIds);
        }

    }

    /**
     * Copies and clears the queue under its lock, so producers wait only for the copy, then
     * applies each card outside the lock. Example: pending card 2 returns UPDATE and card 4
     * returns REMOVE, so update(false, [2, 4]) runs and message 7 is queued with [4]. If any card
     * returns CREATE, all cards are redrawn. An empty queue still calls update(false) with no ids.
     */
    private void processPendingUpdates() {
        ArrayList updateList = new ArrayList();
        ArrayList upData;
        ArrayList cardIds;
        CardUpdateResult result;
        synchronized(this.pendingUpdates) {
            PendingCardData pending;
            for(Iterator iterator = this.pendingUpdates.iterator(); iterator.hasNext(); updateList.add(pending)) {
                pending = (CardModel.PendingCardData)iterator.next();
            }

            this.pendingUpdates.clear();
        }

        int[] ids = new int[updateList.size()];
        upData = null;
        cardIds = null;

        for(int i = 0; i < updateList.size(); ++i) {
            PendingCardData bean = (CardModel.PendingCardData)updateList.get(i);
            result = this.cardStore.updateCard(bean.cardId, bean.cardData);
            if(CardModel.CardUpdateResult.CREATE == result) {
                if(upData == null) {
                    upData = new ArrayList();
                }

                upData.add(Integer.valueOf(bean.cardId));
            } else if(CardModel.CardUpdateResult.REMOVE == result) {
                if(cardIds == null) {
                    cardIds = new ArrayList();
                }

                cardIds.add(Integer.valueOf(bean.cardId));
            }

            ids[i] = bean.cardId;
        }

        if(upData != null && upData.size() > 0) {
            this.updateShowWork(true, new int[0]);
        } else {
            this.updateShowWork(false, ids);
        }

        if(cardIds != null && cardIds.size() > 0) {
            this.postCardIds(cardIds);
        }

    }

    private void initCardStore(Context context) {
        SdkInitializer.init(context);
    }

    /**
     * When provisioning is required, the update alert is marked as shown from the start; otherwise
     * checkUpdate marks it later.
     */
    private void initAlertState(Context context) {
        if(SystemUtils.isProvisionRequired(SystemUtils.getAppContext())) {
            CardModel.UpdateAlertFlag.markUpdateAlertShown();
        }

    }

    private void setInitStage(int stage) {
        this.initStage = stage;
    }

    /**
     * Runs on the handler thread. Without network permission it waits for NetAllowedCallback; with
     * it, it tells the content provider that net use is allowed, with failures only printed, and
     * builds the container at once.
     */
    private void startInit(final Context context) {
        if(Logger3.isInfoEnabled()) {
            Logger3.info("CardHost", "start init work.and caller source is:" + callerSource);
        }

        SystemUtils.init(context);
        if(!PermissionChecker.isNetAllowed(context)) {
            if(Logger3.isInfoEnabled()) {
                Logger3.info("CardHost", "init net request.");
            }

            this.initNetRequest(context);
        } else {
            if(Logger3.isInfoEnabled()) {
                Logger3.info("CardHost", "init container.");
            }

            try {
                context.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", (String)null, (Bundle)null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.doContainerInit(context);
        }

    }

    /**
     * Order matters: the cache must exist before connector.connect receives it, and IconLoader
     * must exist before message 8 can clear it. Messages 10 and 11 are queued behind the current
     * handler task, so they run after initialized is set.
     */
    private void doContainerInit(Context context) {
        Log.d(TAG, "doContainerInitWork");
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                CardModel.this.setInitStage(2);
            }
        });
        if(Logger3.isDebugEnabled()) {
            Logger3.debug(TAG, "doContainerInitWork start.");
        }

        this.createCardCache(context);
        this.container = new IconLoader(context, this.handler);
        DownloadManager2.getInstance().init(context);
        this.initCardStore(context);
        this.initAlertState(context);
        this.connector.connect(context, this.cardCache);
        this.uiHost.initWithContext(context);
        this.handler.sendEmptyMessage(10);
        this.handler.sendEmptyMessage(11);
        this.initialized = true;
    }

    /**
     * Sets up two NetAllowedCallback objects, one on the renderer and one on NetConfigManager; an
     * onAllowed from either one runs the container init. A failure in NetConfigManager is printed
     * and startup keeps waiting on the renderer callback alone.
     */
    private void initNetRequest(final Context context) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                CardModel.this.setInitStage(1);
            }
        });
        this.cardRenderer.setCallback(new NetAllowedCallback(context));
        this.cardRenderer.initContainer(context);

        try {
            NetConfigManager manager = NetConfigManager.getInstance(HostUtils.getAppContext());
            manager.setCallback(new NetAllowedCallback(context));
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void createCardCache(Context context) {
        SharedPreferencesStorage localCache = new SharedPreferencesStorage(context);
        this.cardCache = new CacheFacade(localCache, new DefaultCacheFallback(), new LogAdapter());
    }

    /**
     * initNews runs on the handler thread. The entered check there is made under the model
     * monitor, so a refresh is requested only if the host is entered when the task runs. The
     * sorter is wired to the adapter and started on the calling thread.
     */
    public void assembleUi(CardListAdapter adapter) {
        Log.d(TAG, "assembleUiProxy");
        this.uiAssembled = true;
        Runnable task = new Runnable() {
            public void run() {
                CardModel.this.uiHost.initNews(CardModel.this.syncer);
                synchronized(CardModel.this) {
                    if(CardModel.this.entered) {
                        CardModel.this.uiHost.requestRefresh();
                    }

                }
            }
        };
        this.handler.post(task);
        this.uiHost.setCardsSorter(this.sorter);
        this.sorter.setAdapter(adapter);
        adapter.setData(this.sorter);
        this.sorter.start();
        if(Logger3.isDebugEnabled()) {
            Logger3.debug("CardHost", "ui init complete");
        }

    }

    /**
     * Message 5 (collapsed) then syncs positions, ids and data from the new service on the handler
     * thread.
     */
    public void setCardService(ICardManagerService service) {
        this.cardService = service;
        this.handler.removeMessages(5);
        this.handler.sendEmptyMessage(5);
        if(Logger3.isDebugEnabled()) {
            Logger3.debug("Service", "service init complete");
        }

    }

    /**
     * Has a side effect: once initialized, a missing service triggers connector.reconnect on every
     * check.
     */
    private boolean isServiceReady() {
        if(this.cardService == null) {
            if(this.initialized) {
                this.connector.reconnect();
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Errors are only logged, except a DeadObjectException after init, which also starts a
     * reconnect.
     */
    private void handleRemoteError(RemoteException e) {
        if(Logger3.isErrorEnabled()) {
            Logger3.error("Service", "request failed. e: " + e.toString());
        }

        if(e instanceof DeadObjectException && this.initialized) {
            this.connector.reconnect();
        }

    }

    /**
     * Positions are loaded before content so the sorter knows where cards go; then it pulls every
     * enabled card's data and resets the view, without a network sync.
     */
    private void syncFromService() {
        if(Logger3.isDebugEnabled()) {
            Logger3.debug(TAG, "try sync from service.");
        }

        this.fetchCardsFromService();
        this.syncCardInfo(true, true, false, true);
    }

    /**
     * Stores positions in the cache first, then in positionStore; a null result skips the cache
     * and is only logged by updatePosition.
     */
    private void fetchCardsFromService() {
        if(this.isServiceReady()) {
            try {
                Map positions = this.cardService.getCardPosition();
                if(this.cardCache != null && positions != null) {
                    this.cardCache.updateCardPositions(positions);
                }

                this.updatePosition(positions);
            } catch (RemoteException e) {
                this.handleRemoteError(e);
            }
        }

    }

    /**
     * Callers: message 5 uses (true, true, false, true), the auto refresh uses (false, true, true,
     * true), and the manual refresh uses (false, false, true, false). The data array is indexed
     * with ids' indices, so it has to be the same length. The network and view steps run even when
     * the service is not ready.
     */
    private void syncCardInfo(boolean fetchContent, boolean updateView, boolean syncNetwork, boolean enabled) {
        if(Logger3.isDebugEnabled()) {
            Logger3.debug(TAG, "syncCardInfo() start.");
        }

        if(this.isServiceReady()) {
            try {
                int[] ids = this.cardService.getCardIds();
                if(this.cardCache != null) {
                    this.cardCache.updateEnabledCards(ids);
                }

                if(fetchContent) {
                    String[] data = this.cardService.getCardDatas(ids);
                    if(this.cardCache != null) {
                        for(int i = 0; i < ids.length; ++i) {
                            this.cardCache.updateData(ids[i], data[i]);
                        }
                    }

                    // Goes through getInstance, which returns this model unless destroy has
                    // already cleared it.
                    getInstance().updateCardData(ids, data);
                }
            } catch (RemoteException e) {
                this.handleRemoteError(e);
            }
        }

        if(syncNetwork) {
            this.syncer.onNetworkChanged(enabled);
        }

        if(updateView) {
            this.uiHost.backToDawn();
        }

    }

    /**
     * Detaches the old renderer's and NetConfigManager's callbacks before replacing it, so a later
     * network-allowed signal does not start init again. The new NetRequestView is not attached to
     * a container until bindView.
     */
    private void resetRenderer() {
        this.cardRenderer.setCallback((ActionCallback)null);
        this.cardRenderer.release();
        this.cardRenderer = new NetRequestView();

        try {
            NetConfigManager manager = NetConfigManager.getInstance(HostUtils.getAppContext());
            manager.setCallback((ActionCallback)null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the session, hides the host and disconnects the service before the renderer is reset.
     * Quitting the looper drops any queued messages, and clearing instance lets the next
     * getInstance build a new model.
     */
    @Override
    public synchronized void destroy(String host) {
        Logger3.verbose(TAG, "Card model destroy by:" + host);
        if(this.initialized) {
            this.sessionTracker.stop();
        }

        if(this.hostShowing) {
            this.dismissHost();
        }

        if(this.initialized) {
            this.connector.disconnect();
            this.uiHost.release();
        }

        this.resetRenderer();
        this.listeners.clear();
        CardThreadPool.execute(new Runnable() {
            public void run() {
                if(EventBus.getDefault().isRegistered(CardModel.this)) {
                    EventBus.getDefault().unregister(CardModel.this);
                }

            }
        });
        this.handler.getLooper().quit();
        instance = null;
    }

    /**
     * Restores the last known positions, enabled ids and card data from the cache, then replays
     * the two stored commands. A JSONException from the first command skips the second.
     */
    private void initUIWithCache() {
        if(Logger3.isDebugEnabled()) {
            Logger3.debug(TAG, "initUIwithCacheData");
        }

        if(this.cardCache != null) {
            this.updatePosition(this.cardCache.getCardPositions());
            int[] ids = this.cardCache.getEnabledCards();
            String[] data = new String[ids.length];

            for(int i = 0; i < ids.length; ++i) {
                data[i] = this.cardCache.getData(ids[i]);
            }

            this.updateCardData(ids, data);

            try {
                this.analyseCommand(this.cardCache.getCommand(CardManagerService.Command.WALLPAPER_CHANGE));
                this.analyseCommand(this.cardCache.getCommand(CardManagerService.Command.CONFIG_REFRESH));
            } catch (JSONException e) {
                Logger3.error(TAG, "", e);
            }

        }
    }

    /**
     * Takes the model monitor, which enter and leave hold while walking the set, so changes never
     * happen during a walk on another thread.
     */
    public synchronized void addListener(HostListener listener) {
        this.listeners.add(listener);
    }

    public synchronized void removeListener(HostListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Private; use getInstance. The sorter listens to the content holder, so card changes reach
     * its ordering.
     */
    private CardModel() {
        super("Normal");
        Log.d(TAG, "CardModel():" + callerSource);
        this.cardRenderer = SystemUtils.isProvisionRequired(SystemUtils.getAppContext())?new ProvisionView():new NetRequestView();
        this.uiHost = new CardContainerProxy();
        this.connector = new CardServiceConnector();
        this.updateChecker = new UpdateAlertProxy();
        this.cardStore = new CardContentHolder();
        this.positionStore = new LocHolder();
        this.sorter = new CardQueue(this.positionStore, this.cardStore);
        this.cardStore.setListener(this.sorter);
        this.pendingUpdates = new ArrayList();
        this.syncer = new CardNewsManager(this.uiHost, this.cardStore);
        // Priority 10 is the value of Process.THREAD_PRIORITY_BACKGROUND.
        HandlerThread handlerThread = new HandlerThread("CardHost", 10);
        handlerThread.start();
        this.handler = new CardModel.CardHandler(handlerThread.getLooper());
        this.sessionTracker = SessionTracker.getInstance();
    }

    /**
     * Double-checked lazy creation under the class lock.
     */
    public static CardModel getInstance() {
        if(instance == null) {
            synchronized(CardModel.class) {
                if(instance == null) {
                    instance = new CardModel();
                }
            }
        }
        return instance;
    }

    /**
     * The back button background is updated for every event; the drawable switch runs only when
     * the half-screen state changes from the one last stored.
     */
    public void onEventMainThread(CardModel.HalfScreenEvent event) {
        Logger3.debug(TAG, "half screen event: " + event);
        try {
            this.uiHost.getCardContainer().setSearchBackBtnBackground(event.halfScreen);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(this.halfScreenState != event.isHalfScreen()) {
            synchronized(this) {
                this.halfScreenState = event.isHalfScreen();
            }

            this.applyHostState(event.halfScreen);
        }

    }

    /**
     * Posts the check behind the current handler task. If the monet alert is showing, the check is
     * skipped, the update-alert flag stays unset and held ads are not loaded.
     */
    private synchronized void checkUpdate() {
        Logger3.debug(TAG, "checkUpdate");
        this.handler.post(new Runnable() {
            public void run() {
                if(CardModel.this.uiHost.isMonetAlertShowing()) {
                    return;
                }

                CardModel.this.updateChecker.checkUpdate(HostUtils.getAppContext());
                // The update alert's turn is over (its alert shows, or there is none): the card
                // ads held for it load now.
                CardModel.UpdateAlertFlag.markUpdateAlertShown();
                AdDataSet.loadHeldAds();
            }
        });
    }

    public void showUpdateAlert(UpdateAlertView.AlertData data, int alertId) {
        Logger3.debug(TAG, "showUpdateAlertView: " + alertId);
        this.uiHost.showUpdateAlert(data, alertId);
    }

    public void closeUpdateAlert() {
        Logger3.debug(TAG, "closeUpdateAlertView");
        this.uiHost.hideUpdateAlert();
    }

    public CardContainer getCardContainer() {
        return this.uiHost.getCardContainer();
    }

    /**
     * Shows the mobile network alert; recycleLayout below hides it.
     */
    public void prepareLayout() {
        this.uiHost.showMobileNetAlert();
    }

    public void recycleLayout() {
        this.uiHost.hideMobileNetAlert();
    }

    public void setClickListener(View.OnClickListener listener) {
        this.uiHost.setMobileNetAlertListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivitySet() {
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
    }

    /**
     * Writes the static flag, so every instance sees the new value.
     */
    public void setHalfScreen(boolean isHalfScreen) {
        halfScreen = isHalfScreen;
        this.uiHost.refreshBackground();
    }

    public boolean isHalfScreen() {
        return halfScreen;
    }

    private void applyHostState(boolean isHalfScreen) {
        if(this.uiHost == null) {
            return;
        }

        this.uiHost.switchDrawable(isHalfScreen);
    }

    public void startHost() {
        if(this.uiHost == null) {
            return;
        }

        this.uiHost.updateStatusBar();
    }

    public void stopHost() {
        if(this.uiHost == null) {
            return;
        }

        this.uiHost.updateFloatActionBtnMargin();
    }

    /**
     * Runs every model job on the CardHost thread, so handlers for messages 1, 4, 5, 6, 7, 8, 10,
     * 11 and 601 never run at the same time.
     */
    static class CardHandler extends Handler {
        /**
         * In milliseconds; shared by all handlers and changed by analyseCommand's config command.
         */
        private static long idleTimeout = 120000L;
        private long lastRefreshTime;
        private long lastCleanTime;

        public CardHandler(Looper looper) {
            super(looper);
            // Starts negative, so the lastRefreshTime <= 0 branch always lets the first refresh
            // check through.
            this.lastRefreshTime = -2L * idleTimeout;
            // Counting starts at construction, so the first cache clean cannot happen until the
            // interval has passed since then.
            this.lastCleanTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void handleMessage(Message msg) {
            CardModel model = CardModel.getInstance();
            switch(msg.what) {
                case 1:
                    model.processPendingUpdates();
                    break;
                case 4:
                    model.sortCards();
                    break;
                case 5:
                    model.syncFromService();
                    break;
                case 6:
                    long now = SystemClock.elapsedRealtime();
                    // Auto refresh only after the idle timeout since the last refresh and the last leave
                    if(now - this.lastRefreshTime > idleTimeout && now - model.leaveElapsed > idleTimeout || this.lastRefreshTime <= 0L) {
                        // Because || binds weaker than &&, either test alone is enough. Example
                        // with idleTimeout 120,000: last refresh at 500,000, leave at 560,000 and
                        // now at 650,000 gives gaps of 150,000 and 90,000, so nothing is
                        // refreshed.
                        model.checkUpdate();
                        // The span from the previous auto refresh to the last leave; it is
                        // reported only when the leave came after that refresh.
                        long duration = model.leaveTime - model.enterTime;
                        if(duration > 0L) {
                            HashMap map = new HashMap();
                            map.put("enter", String.valueOf(model.enterTime));
                            map.put("leave", String.valueOf(model.leaveTime));
                            map.put("interval", String.valueOf(duration));
                            Analytics.onEvent(HostUtils.getAppContext(), "life", map);
                        }

                        Logger3.debug(CardModel.TAG, "OperateHolder.refreshCount = " + OperateHolder.refreshCount);
                        ++OperateHolder.refreshCount;
                        model.enterTime = System.currentTimeMillis();
                        this.lastRefreshTime = now;
                        CardThreadPool.execute(new Runnable() {
                            public void run() {
                                HashMap map = new HashMap();
                                map.put("source", "auto");
                                Analytics.onEvent(HostUtils.getAppContext(), "refresh", map);
                            }
                        });
                        // Pulls ids without content, syncs the network state as enabled and resets
                        // the view.
                        model.syncCardInfo(false, true, true, true);
                    }
                    break;
                case 7:
                    ArrayList<Integer> ids = msg.getData().getIntegerArrayList("cardId");
                    model.removeCards(ids);
                    break;
                case 8:
                    long curTime = SystemClock.elapsedRealtime();
                    // 21,600,000 ms is six hours; the clean runs on leave at most once per six
                    // hours.
                    if(curTime - this.lastCleanTime > 21600000L) {
                        this.lastCleanTime = curTime;
                        DownloadManager2.getInstance().cleanExpiredCache();
                        model.getContainer().clearCache();
                    }
                    break;
                case 10:
                    // Card 3 is redrawn only when the app-name mapping load returns true.
                    if(AppNameMapper.getInstance().load()) {
                        model.refreshCard(3);
                    }
                    break;
                case 11:
                    model.initUIWithCache();
                    break;
                case 601:
                    CardThreadPool.execute(new Runnable() {
                        public void run() {
                            HashMap map = new HashMap();
                            map.put("source", "manual");
                            Analytics.onEvent(HostUtils.getAppContext(), "refresh", map);
                        }
                    });
                    Logger3.debug(CardModel.TAG, "OperateHolder.refreshCount = " + OperateHolder.refreshCount);
                    ++OperateHolder.refreshCount;
                    // Manual sync: ids only, network state passed as disabled, and no view reset.
                    model.syncCardInfo(false, false, true, false);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Both callbacks run on the thread calling enter or leave, under the model monitor.
     */
    public interface HostListener {
        void onEnter();

        void onLeave();
    }

    /**
     * The net-allowed callback may arrive on any thread, so the work is posted to the handler,
     * where it runs after the tasks already queued.
     */
    class NetAllowedCallback implements ActionCallback {
        private Context context;

        private NetAllowedCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onAllowed() {
            if(Logger3.isInfoEnabled()) {
                Logger3.info(CardModel.TAG, "onNetAllowed start.");
            }

            CardModel.this.handler.post(new Runnable() {
                public void run() {
                    // Runs first so both registered callbacks are detached before init, and a
                    // second signal finds nothing to call.
                    CardModel.this.resetRenderer();

                    try {
                        NetAllowedCallback.this.context.getContentResolver().call(NetConfig.NET_REQUEST_URI, "allowConsumeNet", (String)null, (Bundle)null);
                        LauncherUserAllowUtil.setUserAllowCard(NetAllowedCallback.this.context, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    CardModel.this.doContainerInit(NetAllowedCallback.this.context);
                    // Starts the session right after init, whether or not the host is entered.
                    CardModel.this.startSession();
                    if(Logger3.isInfoEnabled()) {
                        Logger3.info(CardModel.TAG, "onNetAllowed success.");
                    }

                }
            });
        }
    }

    /**
     * Posted on the event bus at the end of each leave.
     */
    public static class LeaveEvent {
        public LeaveEvent() {
        }
    }

    public static class HalfScreenEvent {
        private boolean halfScreen;

        public HalfScreenEvent(boolean isHalfScreen) {
            this.halfScreen = isHalfScreen;
        }

        public boolean isHalfScreen() {
            return this.halfScreen;
        }

        @Override
        public String toString() {
            return "HalfScreenEvent{mIsHalfScreen=" + this.halfScreen + "}";
        }
    }

    /**
     * A static flag that never resets once set; initAlertState and checkUpdate set it.
     */
    public static class UpdateAlertFlag {
        private static boolean updateAlertShown = false;

        public UpdateAlertFlag() {
        }

        public static void markUpdateAlertShown() {
            updateAlertShown = true;
        }

        public static boolean isUpdateAlertShown() {
            return updateAlertShown;
        }
    }

    /**
     * One parsed card update waiting in pendingUpdates.
     */
    static class PendingCardData {
        private int cardId;
        private JSONObject cardData;

        private PendingCardData(int id, JSONObject data) {
            this.cardId = id;
            this.cardData = data;
        }
    }

    /**
     * processPendingUpdates acts on CREATE, which forces a full redraw, and REMOVE, which queues
     * removal; UPDATE and NONE only add the card to the per-id redraw.
     */
    public static enum CardUpdateResult {
        UPDATE,
        CREATE,
        REMOVE,
        NONE;

        private CardUpdateResult() {
        }
    }
}
