package unnamed;

import android.util.Log;

/**
 * Logcat logging; debug, info and warn format their message with String.format.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, String format, Object... params) {
        Log.d(tag, params.length == 0 ? format : String.format(format, params));
    }

    public static void info(String tag, String format, Object... params) {
        Log.i(tag, params.length == 0 ? format : String.format(format, params));
    }

    public static void warn(String tag, String format, Object... params) {
        Log.w(tag, params.length == 0 ? format : String.format(format, params));
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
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
