/*
 * Static wrappers that write a message to Android's info, error or debug log, prefixing each tag
 * with "BatInfo_".
 */
package unnamed;

import android.util.Log;

public class BatLog {
    public static void logInfo(String TAG, String msg) {
        Log.i("BatInfo_" + TAG, msg);
    }

    public static void logError(String TAG, String msg) {
        Log.e("BatInfo_" + TAG, msg);
    }

    public static void logDebug(String TAG, String msg) {
        Log.d("BatInfo_" + TAG, msg);
    }
}
