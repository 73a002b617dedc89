/*
 * Receives lifecycle callbacks for every activity in the application and passes each to the
 * current card without the activity argument. A callback gets through only when the owning
 * controller is active, a delegate card is set, and the activity is the one HostUtils holds as
 * current; anything else is dropped. The controller swaps the delegate each time it builds a new
 * card.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards lifecycle callbacks of the current activity to the active card.
 */
public final class TunnelLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private BridgeController owner;
    private RescueAction delegate;

    TunnelLifecycleListener(BridgeController owner) {
        this.owner = owner;
    }

    /**
     * Called by initProtectiveShell after each card is built, so later callbacks reach the newest
     * card.
     */
    void setDelegate(RescueAction delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!owner.isActive()) {
            return;
        }
        if (delegate == null) {
            return;
        }
        // HostUtils holds a single current activity, so callbacks from other activities, including
        // a new instance that setCurrentActivity has not yet been given, are dropped.
        if (activity != HostUtils.getCurrentActivity()) {
            return;
        }
        delegate.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!owner.isActive()) {
            return;
        }
        if (delegate == null) {
            return;
        }
        if (activity != HostUtils.getCurrentActivity()) {
            return;
        }
        delegate.onActivityStarted();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!owner.isActive()) {
            return;
        }
        if (delegate == null) {
            return;
        }
        if (activity != HostUtils.getCurrentActivity()) {
            return;
        }
        delegate.onActivityResumed();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!owner.isActive()) {
            return;
        }
        if (delegate == null) {
            return;
        }
        if (activity != HostUtils.getCurrentActivity()) {
            return;
        }
        delegate.onActivityPaused();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!owner.isActive()) {
            return;
        }
        if (delegate == null) {
            return;
        }
        if (activity != HostUtils.getCurrentActivity()) {
            return;
        }
        delegate.onActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger3.debug("Bridge-TunnelActivityLifecycleListener", "onActivitySaveInstanceState(): outState.");
        // Drop the saved fragment state so fragments are not restored
        outState.remove("android:fragments");
        if (!owner.isActive()) {
            return;
        }
        if (delegate == null) {
            return;
        }
        if (activity != HostUtils.getCurrentActivity()) {
            return;
        }
        delegate.onActivitySaveInstanceState(outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!owner.isActive()) {
            return;
        }
        if (delegate == null) {
            return;
        }
        if (activity != HostUtils.getCurrentActivity()) {
            return;
        }
        delegate.onActivityDestroyed();
    }
}
