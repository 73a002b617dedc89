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

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
