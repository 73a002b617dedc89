/*
 * KeyValueStore backed by a private SharedPreferences file named crash_protect; every write is
 * committed on its own.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsStore implements KeyValueStore {

    SharedPreferences prefs;

    public SharedPrefsStore(Context context) {
        // Fails at construction rather than on the first read or write.
        if (context == null) throw new IllegalArgumentException("argument can not be null");
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        // commit writes synchronously, so the value is stored before CircuitBreaker kills the
        // process right after its writes.
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    @Override
    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    private static final String FILE_NAME = "crash_protect";
}
