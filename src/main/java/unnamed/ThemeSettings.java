package unnamed;

import android.os.IBinder;

/**
 * The system theme settings: theme properties and the system's theme service.
 */
public final class ThemeSettings {

    private ThemeSettings() {
    }

    public static String getSystemProperty(String key) {
        return SystemUtils.getSystemProperty(key, null);
    }

    /** The named system service's binder, or null where the system has none. */
    public static IBinder getServiceBinder(String name) {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            return (IBinder) serviceManager.getMethod("getService", String.class).invoke(null, name);
        } catch (Exception e) {
            return null;
        }
    }
}
