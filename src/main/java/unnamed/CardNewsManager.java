/*
 * Runs the news card in a host RecyclerView. init registers a connectivity receiver, reads the
 * current network state and schedules switchNews on the main thread; switchNews drops any previous
 * holder and builds an IndependentNewsHolder, whose adapter goes into the list's SpliceAdapter.
 * Lifecycle calls such as enter, leave, showHost and refreshList go to the current holder and are
 * ignored while there is none. Connectivity broadcasts fan out to the registered NetworkListeners,
 * the holder among them, and the holder reports enable changes back through enableListener, which
 * shows or hides card 5. release undoes init and does nothing unless init ran.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description : 智能卡片UI展示主管理类</p>
 */
public class CardNewsManager implements CardHolderApi {

    /**
     * Only the value 2 builds a holder in switchNews; any other value leaves holder null, so every
     * forwarded call becomes a no-op.
     */
    private int newsType = 2;
    private int channelType;
    private static final int MSG_SWITCH_NEWS = 1;
    /**
     * Held weakly so the manager does not keep the list alive; switchNews returns early once it
     * has been collected.
     */
    private WeakReference<RecyclerView> recyclerRef;
    /**
     * Created in init and nulled in release; after release, onNetworkChanged drops calls that
     * arrive off the main thread.
     */
    private Handler handler;
    /**
     * Guards both release and scheduleSwitch, so neither acts before init has run.
     */
    private boolean initialized = false;
    private Context context;

    private BaseCardHolder holder;
    private CardStateListener stateListener;
    private CardContainerProxy switchController;
    private CardContentHolder config;
    private View hostView;
    private FullScreenNewsController dataSource;
    /**
     * Written by init and by the receiver; each new holder starts from this value.
     */
    private boolean networkEnabled;
    /**
     * Every connectivity broadcast is delivered to each entry; switchNews swaps the holder in and
     * out, and release clears the list.
     */
    private List<NetworkListener> listeners;
    private NewsEnableListener enableListener;

    private BroadcastReceiver networkReceiver;

    public CardNewsManager(CardContainerProxy switcher, CardContentHolder holder) {
        this.switchController = switcher;
        this.config = holder;
        listeners = new ArrayList<NetworkListener>();
        // Acts only on transitions: mLastState starts false, so a first true shows card 5 and
        // updates the switch controller, a following true does nothing, and a later false hides
        // the card again.
        enableListener = new NewsEnableListener() {
            boolean mLastState = false;
            @Override
            public void onNewsEnableChanged(boolean enabled) {
                CardLog.logDebug("CardNewsManager onNewsEnable enable=%s mLastState=%s", enabled, mLastState);
                if (!enabled && mLastState) {
                    config.hideCard(5);
                    switchController.update(false, 5);
                }
                if (enabled && !mLastState) {
                    config.showCard(5);
                    switchController.update(false, 5);
                }
                mLastState = enabled;
            }
        };
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is ignored and leaves networkEnabled unchanged.
                if (intent == null) return;
                // Availability is recomputed from the active network rather than read from the
                // intent, so a missing active network counts as disabled.
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                networkEnabled = activeNetInfo != null && activeNetInfo.isAvailable();
                CardLog.logDebug("CardNewsManager mNetworkReceiver onReceive, network enable =%s ", networkEnabled);
                for (NetworkListener listener : listeners) {
                    listener.onNetworkEnable(networkEnabled);
                }
            }
        };
    }

    /**
     * 初始化网络监听，并切换资讯卡片
     */
    public synchronized void init(int channelType, Context context, RecyclerView recyclerView) {
        this.channelType = channelType;
        handler = new MainLooperHandler(this);
        this.context = context;
        this.recyclerRef = new WeakReference<>(recyclerView);
        this.context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Read directly, so networkEnabled is correct before the first holder is built.
        networkEnabled = activeNetInfo != null && activeNetInfo.isAvailable();
        CardLog.logDebug("CardNewsManager init with network enable=%s", networkEnabled);
        // On a fresh manager mLastState is already false, so this only logs; it hides card 5 only
        // if a previous state showed it.
        if (!networkEnabled) {
            enableListener.onNewsEnableChanged(false);
        }
        // Set before scheduleSwitch, which returns at once while this flag is false.
        initialized = true;
        scheduleSwitch();
    }

    public void setDataSource(FullScreenNewsController controller) {
        this.dataSource = controller;
    }

    public synchronized void release() {
        if (!initialized) return;
        initialized = false;
        handler = null;
        // unbind list flow
        if (holder != null) {
            holder.setStateListener(null);
            // Detaches the old holder's adapter from the list; recyclerRef.get() may already be
            // null here.
            holder.bindRecycler(recyclerRef.get());
        }
        holder = null;
        recyclerRef.clear();
        listeners.clear();
        try {
            // Any exception from unregistering, such as the receiver not being registered on this
            // context, is swallowed so release always completes.
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public synchronized void enter() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardNews", "enter() start");
        }
        if (holder == null) return;
        holder.enter();
    }

    @Override
    public synchronized void leave() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardNews", "leave() start");
        }
        if (holder == null) return;
        holder.leave();
    }

    // NetworkEnable Notify
    private void notifyNetworkEnable(boolean enabled) {
        // Without a news holder (no news list of type 2) there is nobody to tell.
        if (!(holder instanceof IndependentNewsHolder)) {
            return;
        }
        ((IndependentNewsHolder)holder).recyclerHelper.newsAdapter.sendEvent(
                HostUtils.getAppContext(),
                3,
                new Object[] {enabled});
    }

    /**
     * On the main thread the notification runs at once; otherwise it is posted to the main-looper
     * handler, or dropped if release already cleared it.
     */
    public synchronized void onNetworkChanged(final boolean enabled) {
        if (HostUtils.isOnMainThread()) {
            notifyNetworkEnable(enabled);
        } else if (handler != null) {
            handler.post(new Runnable() {
                @Override public void run() {
                    notifyNetworkEnable(enabled);
                }
            });
        }
    }

    @Override
    public synchronized void showHost() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardNews", "showHost() start");
        }
        if (holder == null) return;
        holder.showHost();
    }

    @Override
    public synchronized void dismissHost() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardNews", "dismissHost() start");
        }
        if (holder == null) return;
        holder.dismissHost();
    }

    @Override
    public synchronized void refreshList() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardNews", "refreshShow() start");
        }
        if (holder == null) return;
        holder.refreshList();
    }

    @Override
    public void refreshHeader() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardNews", "refreshCardShow() start");
        }
        // Not synchronized, so holder is copied to a local first; a concurrent switch or release
        // then cannot null it between the check and the call.
        BaseCardHolder current = holder;
        if (current == null) return;
        current.refreshHeader();
    }

    @Override public boolean isHostShowing() {
        BaseCardHolder current = holder;
        if (current == null) return false;
        return current.isHostShowing();
    }

    @Override public void setHostView(View view) {
        hostView = view;
    }

    @Override public synchronized void setStateListener(CardStateListener listener) {
        // Kept so switchNews can hand it to any holder it builds later.
        this.stateListener = listener;
        if (holder != null) {
            holder.setStateListener(this.stateListener);
        }
    }

    private synchronized void switchNews() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardNews", "onNewsSwitch() start");
        }
        RecyclerView recyclerView = recyclerRef.get();
        if (recyclerView == null) return;
        // The list must use a SpliceAdapter and a LinearLayoutManager; other types fail these
        // casts.
        final SpliceAdapter adapter = (SpliceAdapter)recyclerView.getAdapter();
        // Clears the SpliceAdapter's adapters with removeAdaptersFrom(channelType) before the new
        // holder adds its own.
        adapter.removeAdaptersFrom(channelType);
        if (holder != null) {
            holder.setStateListener(null);
            holder.bindRecycler(recyclerView);
            // Removing the old holder stops it from receiving connectivity broadcasts.
            listeners.remove(holder);
        }
        holder = null;
        // Reports disabled before the new holder binds; bind then reports the new holder's own
        // state, so card 5 ends up matching it.
        enableListener.onNewsEnableChanged(false);
        switch (newsType) {
            case 2:
                // The holder starts from the current network state and joins the listeners, so
                // later broadcasts reach it.
                holder = new IndependentNewsHolder(networkEnabled);
                holder.setListener(enableListener);
                listeners.add(holder);
                break;
            default:
                break;
        }
        if (holder != null) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
            // bind creates the holder's adapter; setStateListener and setHostView use that
            // adapter, so they must come after bind.
            holder.bind(dataSource, recyclerView, layoutManager, adapter, config);
            holder.setStateListener(stateListener);
            holder.setHostView(hostView);
        }
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardNews", "onNewsSwitch() end. Holder: " + holder);
        }
    }

    private void scheduleSwitch() {
        if (!initialized) return;

        // Runs at once on the main thread. Otherwise any queued switch message is removed before
        // sending a new one, so at most one switch is pending.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            switchNews();
        } else {
            handler.removeMessages(MSG_SWITCH_NEWS);
            handler.sendEmptyMessage(MSG_SWITCH_NEWS);
        }
    }

    public interface NetworkListener {
        void onNetworkEnable(boolean enabled);
    }

    public interface NewsEnableListener {
        void onNewsEnableChanged(boolean enabled);
    }

    static class MainLooperHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the manager alive; once it is collected, the
         * message is ignored.
         */
        private WeakReference<CardNewsManager> owner;

        private MainLooperHandler(CardNewsManager manager) {
            super(Looper.getMainLooper());
            owner = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (owner == null) return;
            CardNewsManager manager = owner.get();
            if (manager == null) return;

            switch (msg.what) {
                case MSG_SWITCH_NEWS:
                    manager.switchNews();
                    break;
            }

            super.handleMessage(msg);
        }
    }
}
