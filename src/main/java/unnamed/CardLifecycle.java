/*
 * Declares what a card is told: entering and leaving, sliding, each host activity lifecycle stage
 * without the activity itself, and teardown with a reason.
 */
package unnamed;

import android.os.Bundle;

/**
 * Lifecycle callbacks delivered to a card.
 */
public interface CardLifecycle {
    void enter();
    void leave();
    void onSliding(boolean isSliding);
    void onActivityCreated(Bundle savedInstanceState);
    void onActivityStarted();
    void onActivityResumed();
    void onActivityPaused();
    void onActivityStopped();
    void onActivitySaveInstanceState(Bundle bundle);
    void onActivityDestroyed();
    void destroy(String reason);
}
