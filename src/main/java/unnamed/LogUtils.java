package unnamed;

/**
 * The news SDK's log calls and its on/off switch; the output goes to Logger3.
 */
public final class LogUtils {
    public static final boolean DEBUG = Logger3.isDebugEnabled();
    public static boolean enabled = true;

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
}
