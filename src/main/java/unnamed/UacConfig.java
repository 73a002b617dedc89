/*
 * Process-wide singleton around a private SharedPreferences file named "uacConfig". init must run
 * first: until it does, getString returns the default and setString does nothing. Repeat calls to
 * init keep the first preferences object.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class UacConfig {

    private static final UacConfig instance = new UacConfig();
    private SharedPreferences preferences;

    public static UacConfig getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(
                    "uacConfig",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
    }

    public String getString(String key, String defaultValue) {
        return preferences == null ? defaultValue : preferences.getString(key, defaultValue);
    }

    public UacConfig setString(String key, String value) {
        // Null keys and values are ignored rather than stored, so a value cannot be cleared
        // through this method.
        if (key == null || value == null || preferences == null) {
            return this;
        }

        // apply updates the in-memory value at once and writes it to disk in the background.
        preferences.edit().putString(key, value).apply();
        return this;
    }
}
