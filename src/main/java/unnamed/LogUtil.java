package unnamed;

import android.util.Log;

/**
 * Logcat logging; debug formats its message with String.format.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, String format, Object... params) {
        Log.d(tag, params.length == 0 ? format : String.format(format, params));
    }

    public static final boolean DEBUG = Logger3.isDebugEnabled();

    public static void d(String tag, String format, Object... params) {
        debug(tag, format, params);
    }

    public static void d(String format, Object... params) {
        debug("NewsSdk", format, params);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
