/*
 * Mounts a view built by a subclass into a container ViewGroup, and mounts it again when the
 * locale, font scale or font name changes. All work goes through a main-looper Handler that holds
 * the proxy weakly. Message 1 docks with the cached view once the subclass's runWhenReady calls
 * back, 101 builds a fresh view and 5 forwards a locale change. initWithContext must run first: it
 * records the starting font settings and registers the broadcast receiver. Docking does nothing
 * until dockEnabled is true and a container is set, and release unregisters the receiver.
 */
package com.dalrira.cardhostsdk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.model.CardModel;

import java.lang.ref.WeakReference;

import unnamed.Logger3;

/**
 * 容器的代理类，负责将载体视图挂载到容器中
 *
 */
public abstract class ContainerProxy {
    
    public      Context context;
    private ViewGroup       container;
    /**
     * Held weakly, so the docked view can be collected once nothing else holds it; dock then asks
     * createView for a new one.
     */
    private WeakReference<View> cachedView = new WeakReference<>(null);
    private boolean             initialized = false;
    public boolean dockEnabled = false;
    private float fontScale = 1f;
    private String fontName = null;
    private ContainerReceiver       receiver;
    
    private Handler handler = new ContainerHandler(this);
    
    static class ContainerHandler extends Handler {
        
        private WeakReference<ContainerProxy> activityRef;
        
        private ContainerHandler(ContainerProxy activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<ContainerProxy>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            // Set to null once the proxy has been collected, so any later message returns here at
            // once.
            if (activityRef == null) {
                return;
            }
            
            final ContainerProxy proxy = activityRef.get();
            if (proxy == null) {
                activityRef = null;
                return;
            }
            switch (msg.what) {
                case 1:
                    // The dock is posted back to this main-looper handler after runWhenReady calls
                    // back, so it runs on the main thread whatever thread the callback uses.
                    proxy.runWhenReady(new Runnable() {
                        @Override
                        public void run() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    proxy.dock(true);
                                }
                            });
                        }
                    });
                    break;
                    case 101:
                    proxy.refresh();
                    break;
                case 5:
                    proxy.onLocaleChanged();
                    break;
            }
            super.handleMessage(msg);
        }
        
    };
    
    public void initWithContext(Context context) {
        this.context = context;
        if (this.context == null) {
            this.context = context;
        }
        initialized = true;
        handler.sendEmptyMessage(1);
        
        Configuration config = context.getResources().getConfiguration();
        fontScale = config.fontScale;
        try {
            // defaultFontName is looked up by reflection; if the field does not exist the
            // exception is printed and fontName stays null.
            fontName = (String) config.getClass().getField("defaultFontName").get(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "init() start font scale: " + fontScale + " fontName: " + fontName);
        }
        
        
        receiver = createReceiver();
        // addActions adds the locale-changed and configuration-changed actions; a subclass can
        // override createReceiver to supply a receiver with other actions.
        context.registerReceiver(receiver, receiver.addActions(new IntentFilter()));
    }
    
    protected ContainerReceiver createReceiver() {
        return new ContainerReceiver();
    }
    
    protected void scheduleRefresh() {
        // Pending dock and locale messages are dropped so one full rebuild (101) replaces them;
        // refresh calls dock(false), which builds a new view instead of reusing the cached one.
        handler.removeMessages(1);
        handler.removeMessages(5);
        handler.removeMessages(101);
        
        handler.sendEmptyMessage(101);
    }
    
    protected void refresh() {
        dock(false);
    }
    
    /**
     * Only unregisters the receiver; if that fails, for example because it was already
     * unregistered, the exception is printed and ignored.
     */
    public void release() {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void setContainerView(ViewGroup container) {
        this.container = container;
        // Before initWithContext the container is only stored, and the first dock comes from the
        // message that initWithContext queues.
        if (initialized) {
            handler.sendEmptyMessage(1);
        }
    }
    
    /**
     * With reuseView true the weakly cached view is tried first; with false, or once the cache is
     * cleared, createView is called and its result cached. The view is moved only if it is not
     * already in this container: it is detached from its old parent, the container is emptied and
     * the view is added at MATCH_PARENT both ways, keeping any LayoutParams object it already has.
     */
    protected void dock(boolean reuseView) {
        if (Logger3.isInfoEnabled())
            Logger3.info("Ui", "try dock the carrier!");
        if (dockEnabled && container != null) {
            View view = null;
            if (reuseView)
                view = cachedView.get();
            if (view == null) {
                view = createView();
                cachedView = new WeakReference<>(view);
            }
            // A null result from createView leaves the container as it is.
            if (view != null && view.getParent() != container) {
                if (Logger3.isInfoEnabled())
                    Logger3.info("Ui", "dock the carrier start!");
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                container.removeAllViews();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                view.setLayoutParams(lp);
                container.addView(view);
            }
        }
    }
    
    protected abstract View createView();
    
    protected abstract void runWhenReady(Runnable runnable);
    
    protected abstract void onLocaleChanged();
    
    public class ContainerReceiver extends BroadcastReceiver {
        protected ContainerReceiver() {
        }
        
        protected IntentFilter addActions(IntentFilter filter) {
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

            return filter;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                // Removing before sending collapses a burst of locale broadcasts into one pending
                // message 5.
                handler.removeMessages(5);
                handler.sendEmptyMessage(5);
            } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
                Configuration config = context.getResources().getConfiguration();
                float scale = config.fontScale;
                String fontName = null;
                try {
                    fontName = (String) config.getClass().getField("defaultFontName").get(config);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug("Ui", "ACTION_CONFIGURATION_CHANGED scale: " + scale + ", old: " + fontScale);
                    Logger3.debug("Ui", "ACTION_CONFIGURATION_CHANGED fontName: " + fontName + ", old: " + ContainerProxy.this.fontName);
                }
                
                // Only a change in font scale or font name triggers a rebuild. For example, a
                // scale going from 1.0 to 1.15 updates fontScale and schedules a refresh, while a
                // configuration change that keeps both font values does not.
                if (scale != fontScale || !TextUtils.equals(ContainerProxy.this.fontName, fontName)) {
                    fontScale = scale;
                    ContainerProxy.this.fontName = fontName;
                    scheduleRefresh();
        
                    Configuration config2 = context.getResources().getConfiguration();
                    Logger3.debug("Ui", "ACTION_CONFIGURATION_CHANGED: " + config2.toString());
                }

                // Runs on every configuration-change broadcast, whether or not the fonts changed.
                CardModel.getInstance().stopHost();
            }
        }
    }
}
