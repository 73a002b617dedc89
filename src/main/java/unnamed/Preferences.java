package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update library's state, in the preferences file "update_prefs" (UpdateReporter edits the
 * same file). Without a context the default comes back and nothing is written.
 */
public final class Preferences {
    private static final String FILE = "update_prefs";

    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** "" when the key is absent. */
    public static String getString(Context context, String key) {
        SharedPreferences p = prefs(context);
        return p == null ? "" : p.getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences p = prefs(context);
        if (p != null) p.edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        SharedPreferences p = prefs(context);
        return p == null ? def : p.getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences p = prefs(context);
        if (p != null) p.edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        SharedPreferences p = prefs(context);
        return p == null ? def : p.getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences p = prefs(context);
        if (p != null) p.edit().putLong(key, value).apply();
    }
}
