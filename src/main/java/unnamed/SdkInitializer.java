package unnamed;

import android.content.Context;

/**
 * Sets up the app's usage statistics once per process: events are sent only while the user allows
 * the network.
 */
public final class SdkInitializer {
    private static boolean initialized;

    private SdkInitializer() {
    }

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        SystemUtils.init(context);
        Analytics.setEnabled(PermissionChecker.isGranted(context));
    }
}
