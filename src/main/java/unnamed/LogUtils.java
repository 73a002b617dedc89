package unnamed;

/**
 * The news SDK's log calls and its switches (on/off, debug); the output goes to Logger3.
 */
public final class LogUtils {
    public static final boolean DEBUG = Logger3.isDebugEnabled();
    public static boolean enabled = true;

    public static boolean debugEnabled = false;

    private LogUtils() {
    }

    public static void debug(String tag, String format, Object... args) {
        if (enabled) {
            Logger3.debug(tag, format, args);
        }
    }

    public static void info(String tag, String format, Object... args) {
        if (enabled) {
            Logger3.info(tag, format, args);
        }
    }

    public static void warn(String tag, String format, Object... args) {
        if (enabled) {
            Logger3.warn(tag, format, args);
        }
    }

    public static void error(String tag, String format, Object... args) {
        if (enabled) {
            Logger3.error(tag, format, args);
        }
    }

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    /** Back to the switches' first values, once no provider holds the logger. */
    public static void release() {
        enabled = true;
        debugEnabled = false;
    }

    public static void d(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void w(String tag, String message) {
        if (enabled) {
            Logger3.warn(tag, message);
        }
    }

    public static void w(String message) {
        w("NewsSdk", message);
    }

    public static void log(String message) {
        debug("NewsSdk", message);
    }

    public static void log(String tag, String format, Object... args) {
        debug(tag, format, args);
    }

    public static void print(String message) {
        debug("NewsSdk", message);
    }
}
