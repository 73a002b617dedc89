/*
 * Links the container proxy base to a CardContainer view that it holds weakly, and forwards
 * news-controller calls to the view while the view still exists. Updates are merged through a
 * main-looper handler. update() collects card ids in a synchronized set and queues message 2
 * (partial) or 3 (full refresh), and the handler drains the set into the view. createView must run
 * before forwarding has any effect. It sets the weak reference and registers the nav-bar observer
 * and the locale and inverse-colour receivers, which release() later undoes. The dockEnabled flag
 * is set by runWhenReady and gates updates, locale changes and the card enter/leave calls.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.broadcast.InverseReceiver;
import com.dalrira.cardhostsdk.broadcast.LocaleChangeReceiver;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardhostsdk.ui.ContainerProxy;
import com.dalrira.cardhostsdk.ui.widget.CardContainer;
import com.dalrira.cardhostsdk.ui.widget.UpdateAlertView;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class CardContainerProxy extends ContainerProxy implements FullScreenNewsController {
    /**
     * Weak, so the proxy does not keep the inflated view alive. It starts empty, so every
     * forwarding call does nothing until createView stores a view.
     */
    private WeakReference<CardContainer> containerRef = new WeakReference(null);
    /**
     * Card ids waiting for the next flush. Access is guarded by the set's own monitor, because
     * update may run on any thread while the handler drains the set on the main thread. Duplicate
     * ids collapse into one entry.
     */
    private final HashSet<Integer> pendingUpdates = new HashSet();
    /**
     * Set by showHost and cleared by dismissHost. Deferred work, such as focusing on dock and the
     * showHost posted by initNews, runs only while this is true.
     */
    private boolean hostShown = false;
    private CardNewsManager cardCallback;
    /**
     * Main-looper handler. Message 2 flushes pending ids, 3 flushes them with a full refresh, and
     * 4 clears the image memory cache.
     */
    private Handler handler2;
    /**
     * Registered in createView and unregistered in release.
     */
    private ContentObserver navObserver;

    public CardContainerProxy() {
        // The handler is created first because the observer needs it to deliver onChange on the
        // main thread.
        this.handler2 = new CardContainerProxy.ProxyHandler(this);
        this.navObserver = new ContentObserver(this.handler2) {
            @Override
            public void onChange(boolean selfChanged) {
                if (CardContainerProxy.this.containerRef != null && CardContainerProxy.this.containerRef.get() != null) {
                    CardContainer cardContainer = CardContainerProxy.this.containerRef.get();
                    // Re-reads the nav bar state on every change to the watched setting and tells
                    // the view whether the bar is now shown or hidden.
                    if (HostUtils.isNavBarShown(CardContainerProxy.this.context)) {
                        cardContainer.onNavBarShow();
                    } else {
                        cardContainer.onNavBarHide();
                    }

                }
            }
        };
    }

    @Override
    public ContainerProxy.ContainerReceiver createReceiver() {
        return new CardContainerReceiver();
    }

    @Override
    public void scheduleRefresh() {
        // Drops any queued partial or full flush before the base class schedules its own refresh.
        this.handler2.removeMessages(2);
        this.handler2.removeMessages(3);
        super.scheduleRefresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        // After the base refresh, the news manager is told that the network changed, with true.
        if (this.cardCallback != null) {
            this.cardCallback.onNetworkChanged(true);
        }

    }

    @Override
    public void onLocaleChanged() {
        // Ignored until runWhenReady has set dockEnabled. Reloads the list, then forces a full
        // flush through update with no ids, which queues message 3.
        if (this.dockEnabled) {
            if (this.cardCallback != null) {
                this.cardCallback.refreshList();
            }
            this.update(true, new int[0]);
        }

    }

    @Override
    public void release() {
        super.release();
        // Undoes what createView registered: the observer here, and the receivers with ids 100
        // (locale) and 101 (inverse colour) below.
        this.context.getContentResolver().unregisterContentObserver(this.navObserver);
        // Replacing the reference with an empty one makes every later forwarding call a no-op.
        this.containerRef = new WeakReference(null);
        if (this.cardCallback != null) {
            this.cardCallback.release();
            this.cardCallback = null;
        }

        BroadcastManager.getInstance().unregisterReceiver(100);
        BroadcastManager.getInstance().unregisterReceiver(101);
    }

    @Override
    public void initNews(final CardNewsManager callback) {
        this.cardCallback = callback;
        // The cast requires the container to be a FullScreenNewsController. When no view exists
        // yet, only the callback is stored, and setDataSource and initNews are skipped.
        FullScreenNewsController instance = (FullScreenNewsController) this.containerRef.get();
        if (instance != null) {
            callback.setDataSource(this);
            instance.initNews(callback);
            // Posted so that showHost runs after initNews on the main thread, and only if the
            // host is still shown at that moment.
            this.handler2.post(new Runnable() {
                @Override
                public void run() {
                    if (CardContainerProxy.this.hostShown) {
                        // The field is read again when the runnable runs, because release or a
                        // shutdown broadcast may have cleared it in the meantime.
                        CardNewsManager current = CardContainerProxy.this.cardCallback;
                        if (current != null) {
                            current.showHost();
                        }
                    }

                }
            });
        }

    }

    @Override
    public void dock(boolean bEnable) {
        super.dock(bEnable);
        CardContainer container;
        // The assignment inside the condition means focus is requested only when the host is shown
        // and the view is still alive.
        if (this.hostShown && (container = this.containerRef.get()) != null) {
            container.requestFocus();
        }

    }

    private void refreshCards() {
        if (this.dockEnabled && this.cardCallback != null) {
            this.cardCallback.enter();
        }
    }

    public void requestRefresh() {
        // Cancels a pending memory clean (message 4) scheduled by scheduleMemoryClean, because the
        // cards are being entered again.
        this.handler2.removeMessages(4);
        // On the main thread the cards are entered at once. From any other thread the call is
        // posted, so enter always runs on the main thread.
        if (HostUtils.isOnMainThread()) {
            this.refreshCards();
        } else {
            this.handler2.post(new Runnable() {
                @Override
                public void run() {
                    CardContainerProxy.this.refreshCards();
                }
            });
        }

    }

    private void updateCards() {
        if (this.dockEnabled && this.cardCallback != null) {
            this.cardCallback.leave();
        }
    }

    public void requestUpdate() {
        // Same threading rule as requestRefresh, but a scheduled memory clean is left in place.
        if (HostUtils.isOnMainThread()) {
            this.updateCards();
        } else {
            this.handler2.post(new Runnable() {
                @Override
                public void run() {
                    CardContainerProxy.this.updateCards();
                }
            });
        }

    }

    public void scheduleMemoryClean() {
        this.cancelPrompt();
        // Restarts the 10-second timer, so repeated calls keep pushing the clear back. A
        // requestRefresh within those 10 seconds cancels it.
        this.handler2.removeMessages(4);
        this.handler2.sendEmptyMessageDelayed(4, 10000L);
    }

    @Override
    public void backToDawn() {
        // Posted to the main thread. The view is looked up only when the runnable runs.
        this.handler2.post(new Runnable() {
            @Override
            public void run() {
                FullScreenNewsController instance = (FullScreenNewsController)CardContainerProxy.this.containerRef.get();
                if (instance != null) {
                    instance.backToDawn();
                }

            }
        });
    }

    @Override
    public void update(boolean needRefresh, int... ids) {
        if (this.dockEnabled) {
            // A full refresh discards any queued partial flush and sends one message 3. Ids
            // already pending are still passed with that full flush.
            if (needRefresh) {
                this.handler2.removeMessages(2);
                this.handler2.removeMessages(3);
                this.handler2.sendEmptyMessage(3);
            } else {
                // Ids are merged into the set and one message 2 is kept queued, so several calls
                // before the handler runs produce a single flush. Example: update(false, 7) then
                // update(false, 7, 9) gives one flush with {7, 9}.
                synchronized(this.pendingUpdates) {
                    for (int id : ids) {
                        this.pendingUpdates.add(id);
                    }
                }

                this.handler2.removeMessages(2);
                this.handler2.sendEmptyMessage(2);
            }

        }
    }

    private void flushUpdates(boolean needRefresh) {
        // Copies the set into an array under the lock, then clears it even when the view is gone,
        // so ids do not carry over to a later view. HashSet iteration gives the ids in no fixed
        // order.
        synchronized(this.pendingUpdates) {
            FullScreenNewsController instance = (FullScreenNewsController)this.containerRef.get();
            if (instance != null) {
                int[] ids = new int[this.pendingUpdates.size()];
                int i = 0;

                Iterator<Integer> iterator = this.pendingUpdates.iterator();
                while (iterator.hasNext()) {
                    ids[i++] = iterator.next();
                }

                instance.update(needRefresh, ids);
            }

            this.pendingUpdates.clear();
        }
    }

    @Override
    public void showHost() {
        // The flag is set before forwarding, so the runnable posted by initNews sees it.
        this.hostShown = true;
        FullScreenNewsController instance = (FullScreenNewsController) this.containerRef.get();
        if (instance != null) {
            instance.showHost();
        }

    }

    @Override
    public void dismissHost() {
        this.hostShown = false;
        FullScreenNewsController instance = (FullScreenNewsController) this.containerRef.get();
        if (instance != null) {
            instance.dismissHost();
        }

    }

    @Override
    public void cancelPrompt() {
        // Posted, so it runs on the main thread against whatever view exists at that moment.
        this.handler2.post(new Runnable() {
            @Override
            public void run() {
                FullScreenNewsController instance = (FullScreenNewsController) CardContainerProxy.this.containerRef.get();
                if (instance != null) {
                    instance.cancelPrompt();
                }

            }
        });
    }

    @Override
    public void setCardsSorter(CardQueue sorter) {
        // Does nothing while no view exists; the sorter is not kept for a later view.
        FullScreenNewsController instance = (FullScreenNewsController) this.containerRef.get();
        if (instance != null) {
            instance.setCardsSorter(sorter);
        }

    }

    @Override
    public void fillUpWithNews(boolean refresh) {
        FullScreenNewsController instance = (FullScreenNewsController) this.containerRef.get();
        if (instance != null) {
            instance.fillUpWithNews(refresh);
        }

    }

    @Override
    public void runWhenReady(final Runnable action) {
        // Runs on CardThreadPool, not on the main thread. Cards are prepared only while
        // dockEnabled is still false. Then dockEnabled is set and action runs on that same worker
        // thread.
        CardThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (Logger3.isInfoEnabled()) {
                    Logger3.info("Ui", "try init card container!");
                }

                if(!CardContainerProxy.this.dockEnabled){
                    if (Logger3.isInfoEnabled()) {
                        Logger3.info("Ui", "init card start!");
                    }
                    (CardContainerProxy.this).prepareCards(CardContainerProxy.this.context);
                }
                CardContainerProxy.this.dockEnabled = true;
                action.run();
            }
        });
    }

    @Override
    public View createView() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "initView() start");
        }

        // Inflated without a parent, so the caller is responsible for attaching the returned view.
        CardContainer container = (CardContainer) LayoutInflater.from(this.context).inflate(R.layout.card_container, null);
        this.containerRef = new WeakReference(container);
        container.initView();
        this.updateBackground();
        String keyString;
        // Picks which Settings.System key to watch for the nav bar being hidden: one name up to
        // API 23 (M), another above it.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            keyString = "navigation_key_hide";
        } else {
            keyString = "qiku_navigation_bar_hide";
        }

        this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor(keyString), false, this.navObserver);
        this.registerLocaleReceiver();
        this.registerInverseReceiver();

        return container;
    }

    private void registerLocaleReceiver() {
        LocaleChangeReceiver receiver = new LocaleChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.LOCALE_CHANGED");
        // Registered under id 100 with a permission string. release unregisters receivers by these
        // ids.
        BroadcastManager.getInstance().registerReceiver(100, receiver, intentFilter, "com.dalrira.cardmanager.BIND");
    }

    public boolean isMonetAlertShowing() {
        boolean isShowingMonetAlert = false;

        // Returns false when no view exists or when the view throws.
        try {
            CardContainer cardContainer = this.containerRef.get();
            if (cardContainer != null && cardContainer.isShowMonetAlert()) {
                isShowingMonetAlert = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isShowingMonetAlert;
    }

    public void showUpdateAlert(final UpdateAlertView.AlertData alertData, final int alertSource) {
        // The alert calls below are all posted to the main thread, and each looks up the view only
        // when it runs.
        this.handler2.post(new Runnable() {
            @Override
            public void run() {
                CardContainer cardContainer = containerRef.get();
                if (cardContainer != null) {
                    cardContainer.showUpdateAlertView(alertData, alertSource);
                }

            }
        });
    }

    public void hideUpdateAlert() {
        this.handler2.post(new Runnable() {
            @Override
            public void run() {
                CardContainer cardContainer = containerRef.get();
                if (cardContainer != null) {
                    cardContainer.closeUpdateAlertView();
                }

            }
        });
    }

    public CardContainer getCardContainer() {
        // Returns null when no view has been created yet, after release, or once the view has been
        // collected.
        return this.containerRef != null ? this.containerRef.get() : null;
    }

    public void showMobileNetAlert() {
        this.handler2.post(new Runnable() {
            @Override
            public void run() {
                CardContainer cardContainer = containerRef.get();
                if (cardContainer != null) {
                    cardContainer.showMobileNetAlertView();
                }

            }
        });
    }

    public void hideMobileNetAlert() {
        this.handler2.post(new Runnable() {
            @Override
            public void run() {
                CardContainer cardContainer = containerRef.get();
                if (cardContainer != null) {
                    cardContainer.closeMobileNetAlertView();
                }

            }
        });
    }

    public void setMobileNetAlertListener(View.OnClickListener netBtnClickListener) {
        // Applied immediately; it has no effect when no view exists.
        CardContainer instance = this.containerRef.get();
        if (instance != null) {
            instance.setMobileNetAlertDownloadListener(netBtnClickListener);
        }

    }

    public void refreshBackground() {
        // Posted, so the background is applied on the main thread.
        if (this.handler2 != null) {
            this.handler2.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground();
                }
            });
        }

    }

    private void updateBackground() {
        if (this.containerRef == null) {
            Logger3.debug("CardContainerProxy", "setBackground mCardPanel = null");
        } else {
            // Half screen uses a transparent background; full screen uses the container
            // drawable.
            boolean isTransparent = CardModel.getInstance().isHalfScreen();
            CardContainer container = this.containerRef.get();
            Logger3.debug("CardContainerProxy", "setBackground>>> isTransparent = " + isTransparent + ", cardContainer = " + container);
            if (container != null) {
                if (isTransparent) {
                    container.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    container.setBackgroundResource(R.drawable.bg_card_container);
                }
            }

        }
    }

    public void switchDrawable(boolean bHalfScreenActive) {
        CardContainer instance = this.containerRef.get();
        if (instance != null) {
            instance.switchDrawable(bHalfScreenActive, true);
        }

    }

    public void updateStatusBar() {
        CardContainer container = this.containerRef.get();
        if (container != null) {
            container.updateStatusBar();
        }

    }

    private void registerInverseReceiver() {
        InverseReceiver i = new InverseReceiver();
        IntentFilter f = new IntentFilter();
        f.addAction("com.dalrira.cardmanager2.inverse.COLOR");
        // Registered under id 101 with no permission, so any sender can deliver this action.
        BroadcastManager.getInstance().registerReceiver(101, i, f, null);
        Logger3.info("CardContainerProxy", "register inverse receiver");
    }

    public void updateFloatActionBtnMargin() {
        CardContainer instance = this.containerRef.get();
        if (instance != null) {
            instance.updateFloatActionBtnMargin();
        }

    }

    /**
     * Extends the base receiver with three theme-change actions and the shutdown action.
     */
    class CardContainerReceiver extends ContainerProxy.ContainerReceiver {
        private CardContainerReceiver() {
            super();
        }

        @Override
        public IntentFilter addActions(IntentFilter intentFilter) {
            super.addActions(intentFilter);
            intentFilter.addAction("android.intent.action.THEME_CHANGED");
            intentFilter.addAction("qiku.intent.action.THEME_CHANGED");
            intentFilter.addAction("android.intent.action.launcher.deal.THEME_CHANGED");
            intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The base class handles its own actions first; the branches below add to that
            // handling.
            super.onReceive(context, intent);
            Logger3.debug("Ui", "CardContainerReceiver action = " + intent.getAction());
            if (intent != null && intent.getAction() != null) {
                if ("android.intent.action.THEME_CHANGED".equals(intent.getAction()) || "qiku.intent.action.THEME_CHANGED".equals(intent.getAction()) || "android.intent.action.launcher.deal.THEME_CHANGED".equals(intent.getAction())) {
                    if (Logger3.isDebugEnabled()) {
                        Logger3.debug("Ui", "THEME_CHANGED start");
                    }

                    try {
                        // On a theme change, cached icons are dropped and a full flush is queued.
                        // Unlike update(true), this does not check dockEnabled.
                        IconLoader icontainer = CardModel.getInstance().getContainer();
                        if (icontainer != null) {
                            icontainer.clearCache();
                        }

                        CardContainerProxy.this.handler2.removeMessages(2);
                        CardContainerProxy.this.handler2.removeMessages(3);
                        CardContainerProxy.this.handler2.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ("android.intent.action.ACTION_SHUTDOWN".equals(intent.getAction())) {
                    Log.d("Ui", "action shutdown received: " + String.valueOf(CardContainerProxy.this.cardCallback));
                    // On shutdown, the news manager is released before the process kills itself.
                    // Nothing after killProcess runs.
                    if (CardContainerProxy.this.cardCallback != null) {
                        CardContainerProxy.this.cardCallback.release();
                        CardContainerProxy.this.cardCallback = null;
                    }

                    android.os.Process.killProcess(android.os.Process.myPid());
                }

            }
        }
    }

    /**
     * Static and holding the proxy weakly, so queued messages do not keep the proxy alive.
     */
    static class ProxyHandler extends Handler {
        private WeakReference<CardContainerProxy> owner;

        private ProxyHandler(CardContainerProxy proxy) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference(proxy);
        }

        @Override
        public void handleMessage(Message msg) {
            if (this.owner == null) {
                return;
            }
            CardContainerProxy instance = this.owner.get();
            // Once the proxy has been collected, the reference is dropped and every later message
            // is ignored.
            if (instance == null) {
                this.owner = null;
                return;
            }
            switch (msg.what) {
                case 2:
                    instance.flushUpdates(false);
                    break;
                case 3:
                    instance.flushUpdates(true);
                    break;
                case 4:
                    if (Logger3.isDebugEnabled()) {
                        Logger3.debug("Ui", "clear fresco memory.");
                    }

                    // Clears the image loader's memory cache with the application context. The
                    // clear is skipped when no application context is available.
                    Context context = HostUtils.getAppContext();
                    if (context != null) {
                        ImageLoadHelper.clearMemoryCache(context);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    private static void prepareCards(Context mContext) {
    }
}
