package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Singleton that switches on Firebase Messaging auto-init, so a token is generated without an
 * explicit call.
 */
public class PushManager {
    private PushManager() {
    }

    public static PushManager getInstance() {
        return PushManager.InstanceHolder.instance;
    }

    public void enableAutoInit() {
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }

    static class InstanceHolder {
        private static PushManager instance = new PushManager();

        InstanceHolder() {
        }
    }
}
