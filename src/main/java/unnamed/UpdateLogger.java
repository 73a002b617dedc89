package unnamed;

import android.util.Log;

/**
 * The update library's log. Debug, info and trace lines are written only while it is enabled
 * (DefaultUpdateController turns it on with debug.update.log.enabled or setAutoInstall(true));
 * warnings and errors always are.
 */
public class UpdateLogger {
    private static final String PREFIX = "UpdateLib.";
    private static volatile boolean enabled;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void trace(String tag, String msg) {
        if (enabled) Log.v(PREFIX + tag, msg);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (enabled) Log.d(PREFIX + tag, msg, t);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        if (enabled) Log.i(PREFIX + tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(PREFIX + tag, msg, t);
    }
}
