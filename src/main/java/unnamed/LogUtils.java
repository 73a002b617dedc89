package unnamed;

/**
 * The news SDK's log calls, written to the app's logger (Logger3).
 */
public class LogUtils {
    public static final boolean DEBUG = Logger3.isDebugEnabled();

    public static void debug(String tag, String format, Object... args) {
        Logger3.debug(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        Logger3.info(tag, format, args);
    }
}
