/*
 * Typed string, int and long storage used to persist crash-protection state across restarts.
 */
package unnamed;

public interface KeyValueStore {
    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);
}
