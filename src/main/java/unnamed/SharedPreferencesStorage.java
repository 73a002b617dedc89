/*
 * Implements CacheStorage with the app-private SharedPreferences file named data_cache.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesStorage implements CacheStorage {

    SharedPreferences preferences;

    public SharedPreferencesStorage(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("argument can not be null");
        }
        preferences = context.getSharedPreferences("data_cache", Context.MODE_PRIVATE);
    }

    @Override
    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a later getString
        // sees the value right away.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
