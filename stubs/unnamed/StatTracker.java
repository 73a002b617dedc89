package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the statistics SDK's settings that the news side sets at start (app key, servers,
 * switches, version); the SDK and its upload service are not part of this app. It keeps the
 * values and writes them to the log (tag {@code StatTracker}).
 */
public final class StatTracker {
    private static String appKey;
    private static StatServerConfig serverConfig;
    private static boolean enabled;
    private static boolean debug;
    private static long versionCode;

    private StatTracker() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setServerConfig(StatServerConfig config) {
        serverConfig = config;
    }

    public static void init(Context context, String appSecret) {
        Log.i("StatTracker", "init key=" + appKey + " servers=" + serverConfig);
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setDebug(Context context, boolean on) {
        debug = on;
    }

    public static void setVersionCode(Context context, long code) {
        versionCode = code;
    }
}
