/*
 * Wraps a card-host component as a RescueAction named "Bridge". bindView only stores the parent
 * view, onActivitySet builds the box from that view's context and extras, and the remaining
 * lifecycle methods relay to it. Calls must come in that order: if onActivitySet runs before
 * bindView, it logs a warning and builds nothing, so every forwarding method returns without
 * effect. Each call is logged under the same tag.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.bridge.BridgeBox;

/**
 * Hosts a BridgeBox inside the view given to bindView. Every lifecycle call is forwarded to the
 * box and does nothing until onActivitySet has built it.
 */
public class BridgeCard extends RescueAction {

    private static final String TAG = "ayv";

    private ViewGroup parentView;
    private BridgeBox bridgeBox;

    public BridgeCard() {
        super("Bridge");
    }

    @Override
    public void init(Context context) {
        Logger3.debug(TAG, "init");
    }

    @Override
    public void bindView(ViewGroup parentView) {
        Logger3.debug(TAG, "setCardContainerParentView");
        // Only the reference is kept here; nothing is added to the view until onActivitySet runs.
        this.parentView = parentView;
    }

    @Override
    public void onActivitySet() {
        Logger3.debug(TAG, "setCurrentActivity");
        // Without a parent there is no box, and all later lifecycle calls stay no-ops.
        if (parentView == null) {
            Logger3.warn(TAG, "ParentView is null");
            return;
        }
        final Context context = parentView.getContext();
        if (context == null) {
            Logger3.warn(TAG, "ParentView getContext null");
            return;
        }
        // Each call builds a new box and overwrites the field, so an earlier box receives no
        // further lifecycle calls from this class.
        bridgeBox = new BridgeBox(context);
        Bundle extras = getExtras();
        // getExtras may return null; an empty Bundle is used so the source value can still be
        // added.
        if (extras == null) extras = new Bundle();
        extras.putInt("Source", 9527);
        // Extras are handed over before init, and the inherited status listener is set only after
        // init.
        bridgeBox.setExtras(extras);
        bridgeBox.init();
        bridgeBox.setStatusListener(listener);
        // Any previous content, including a box from an earlier onActivitySet, is removed, so the
        // new box alone fills the parent at full size.
        parentView.removeAllViews();
        parentView.addView(bridgeBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void enter() {
        Logger3.debug(TAG, "enter");
        // The field is copied into a local so the null check and the call use the same reference,
        // even if onActivitySet replaces the box meanwhile.
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.enter();
    }

    @Override
    public void leave() {
        Logger3.debug(TAG, "leave");
        // Same single-read guard as enter; every lifecycle method below repeats it.
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.leave();
    }

    @Override
    public void onSliding(boolean showing) {
        Logger3.debug(TAG, "onSliding：" + showing);
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.onSliding(showing);
    }

    @Override
    public void destroy(String reason) {
        // The reason is logged and passed through; the field keeps the box after destroy, so later
        // lifecycle calls still reach it.
        Logger3.debug(TAG, "destroy reason is:" + reason);
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.destroy(reason);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger3.debug(TAG, "onActivityCreated");
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityStarted() {
        Logger3.debug(TAG, "onActivityStarted");
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.onActivityStarted();
    }

    @Override
    public void onActivityResumed() {
        Logger3.debug(TAG, "onActivityResumed");
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.onActivityResumed();
    }

    @Override
    public void onActivityPaused() {
        Logger3.debug(TAG, "onActivityPaused");
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.onActivityPaused();
    }

    @Override
    public void onActivityStopped() {
        Logger3.debug(TAG, "onActivityStopped");
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.onActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        Logger3.debug(TAG, "onActivitySaveInstanceState");
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.onActivitySaveInstanceState(outState);
    }

    @Override
    public void onActivityDestroyed() {
        Logger3.debug(TAG, "onActivityDestroyed");
        BridgeBox box = bridgeBox;
        if (box == null) return;
        box.onActivityDestroyed();
    }
}
