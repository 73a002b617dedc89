/*
 * Keeps configuration values in memory as one map per API name, with ConfigType choosing the map
 * and a default key. putValue writes into a type's map, creating the map on first use through
 * getOrCreateMap. getValueOrDefault reads the value back and returns the default when either the
 * map or the entry is missing. clearAll empties every map in place, and notifyListener calls the
 * one registered listener if there is one. No access is synchronized.
 */
package com.dalrira.news.config;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private static final String[] apiNames = {"parameters", "channels", "factories"};
    public Context context;
    private Map<String, Map<String, Object>> cache = new HashMap<>();
    private ConfigChangeListener listener;

    public Config(Context context) {
        this.context = context;
    }

    public void setChangeListener(ConfigChangeListener listener) {
        this.listener = listener;
    }

    public <T> T getValue(ConfigType type, String key, Class<T> cls) {
        return getValueOrDefault(type, key, cls, null);
    }

    public <T> T getValueOrDefault(ConfigType type, String key, Class<T> cls, T def) {
        Map<String, Object> map = cache.get(type.getApiName());

        if (map == null) {
            return def;
        }

        // A null or empty key falls back to the type's key name, but putValue falls back only for
        // null. So a value put under "" is not read back by a get with "".
        Object obj = map.get(TextUtils.isEmpty(key) ? type.getKeyName() : key);

        if (obj == null) {
            return def;
        }

        if (obj == null) return def;

        // The cast is unchecked: a stored value of another type is not caught here and fails as a
        // ClassCastException where the caller uses the result.
        return (T) obj;
    }

    public void putValue(ConfigType type, String key, Object value) {
        getOrCreateMap(type.getApiName()).put(key == null ? type.getKeyName() : key, value);
    }

    public Map<String, Object> getOrCreateMap(String name) {
        Map<String, Object> map = cache.get(name);
        if (map == null) {
            map = new HashMap<>();
            cache.put(name, map);
        }
        return map;
    }

    /**
     * The group maps stay in cache, so getOrCreateMap later returns the same map objects, now
     * empty.
     */
    public boolean clearAll() {
        for (Map<String, Object> m : cache.values()) {
            m.clear();
        }
        return false;
    }

    public void notifyListener() {
        if (null != listener) {
            listener.onConfigChanged();
        }
    }

    public interface ConfigChangeListener {
        void onConfigChanged();
    }

    public enum ConfigType {
        /**
         * PARAMETERS has a null key name, so its keyless reads and writes use the HashMap's null
         * key. CHANNELS and FACTORIES take their name from apiNames by index and use it as both
         * map name and key.
         */
        PARAMETERS("parameters", null), CHANNELS(apiNames[1], apiNames[1]), FACTORIES(apiNames[2], apiNames[2]);

        private final String apiName;
        private final String keyName;

        ConfigType(String apiName, String keyName) {
            this.apiName = apiName;
            this.keyName = keyName;
        }

        public static String[] apis() {
            return apiNames;
        }

        public String getApiName() {
            return apiName;
        }

        public String getKeyName() {
            return keyName;
        }
    }
}
