/*
 * Sends tagged debug and error messages to the Android log under one fixed tag, with the caller's
 * tag put before each message.
 */
package unnamed;

import android.util.Log;

public class CleanupLog {
    private static final boolean debuggable = Log.isLoggable("Modun", Log.DEBUG);

    private static final String TAG = "Modun";

    /**
     * At WARN, logDebug prints only when the tag is loggable at DEBUG, while logError always
     * prints, since WARN ranks below ERROR.
     */
    private static int logLevel = Log.WARN;

    private static boolean isDebuggable() {
        return debuggable;
    }

    public static void logDebug(String tag, String info) {
        if (isDebuggable() || logLevel <= Log.DEBUG) {
            Log.d(TAG, "[ " + tag + " ] ==> " + info);
        }
    }

    public static void logError(String tag, String info) {
        if (isDebuggable() || logLevel <= Log.ERROR) {
            Log.e(TAG, "[ " + tag + " ] ==> " + info);
        }
    }
}
