package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The search screen's own settings, in the preferences file "global_search".
 */
public final class PrefsUtils {
    private PrefsUtils() {
    }

    private static SharedPreferences prefs() {
        return GlobalSearchSdk.getInstance().context.getSharedPreferences("global_search", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
