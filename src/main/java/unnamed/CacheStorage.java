/*
 * Minimal string key-value store behind CacheFacade; SharedPreferencesStorage implements it with
 * SharedPreferences.
 */
package unnamed;

public interface CacheStorage {

    void putString(String key, String value);

    String getString(String key, String defaultValue);
}
