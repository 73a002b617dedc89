/*
 * Holds a map from card id to ControlConfig in memory and, when created with preload, mirrors it
 * to the shared service_config preferences as one JSON string under "<storeName>_config". Every
 * access to the map synchronizes on the map itself. The setters change only the position or enable
 * field of each card, creating the entry if needed, and then rewrite the whole map. saveConfigs
 * instead replaces the map and stores the given JSON text verbatim. A store built without preload
 * has no persister and lives only in memory.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.cardmanager.config.ControlConfig;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigStore {
    static final String TAG_PIPE = "ConfigPipe";
    static final String PREF_FILE_NAME = "service_config";

    /**
     * Keyed by card id; also serves as the lock for every access to the map.
     */
    private final Map<Integer, ControlConfig> cardConfigs;
    final Gson gson;
    /**
     * Null unless preload was true, which makes persist a no-op for memory-only stores.
     */
    private ConfigPersister persister;

    final Context context;
    private String storeName;

    ConfigStore(Context context, String storeName, Gson gson, boolean preload) {
        cardConfigs = new HashMap<>();
        this.context = context;
        this.storeName = storeName;
        this.gson = gson;
        if (preload) {
            this.persister = new ConfigPersister();
            // On startup a missing or unparseable entry yields null, which leaves the map empty.
            replaceConfigs(persister.loadAll());
        }
    }

    private void persist() {
        if (persister != null) {
            persister.saveAll();
        }
    }

    private void replaceConfigs(Map<Integer, ControlConfig> configs) {
        synchronized (cardConfigs) {
            cardConfigs.clear();
            if (configs != null) {
                cardConfigs.putAll(configs);
            }
        }
    }

    /**
     * Empty or null text yields null; bad JSON is rethrown with the text as the message and the
     * Gson error as the cause.
     */
    Map<Integer, ControlConfig> parseConfigs(String value) throws Exception {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        Map<Integer, ControlConfig> configs = null;
        Type configType = new TypeToken<Map<Integer, ControlConfig>>() {
        }.getType();
        try {
            configs = gson.fromJson(value, configType);
        } catch (Exception e) {
            throw new Exception(value, e);
        }
        return configs;
    }

    /**
     * Java monitors are reentrant, so the setters can call this while already holding the map
     * lock.
     */
    private ControlConfig getOrCreateConfig(int cardId) {
        synchronized (cardConfigs) {
            ControlConfig config = cardConfigs.get(cardId);
            if (config == null) {
                config = new ControlConfig();
                cardConfigs.put(cardId, config);
            }
            return config;
        }
    }

    private synchronized ControlConfig getConfig(int cardId) {
        synchronized (cardConfigs) {
            return cardConfigs.get(cardId);
        }
    }

    /**
     * -1 means the store has no entry for this card, the same value clearExist writes.
     */
    int getPosition(int cardId) {
        ControlConfig config = getConfig(cardId);
        if (config == null) {
            return -1;
        }
        return config.position;
    }

    /**
     * With clearExist, every existing entry's position becomes -1 but the entries are kept; for
     * example, {5:2} applied to a store holding cards 3 and 5 leaves 3 at -1 and 5 at 2. The store
     * persists after the lock is released if any entry was touched.
     */
    void setPositions(Map<Integer, Integer> positions, boolean clearExist) {
        boolean updateFlag = false;
        synchronized (cardConfigs) {
            if (clearExist) {
                Iterator<Map.Entry<Integer, ControlConfig>> iterator = cardConfigs.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ControlConfig> item = iterator.next();
                    item.getValue().position = -1;
                    updateFlag = true;
                }
            }
            if (positions!=null) {
                for (Map.Entry<Integer, Integer> entry : positions.entrySet()) {
                    int cardId = entry.getKey();
                    int position = entry.getValue();
                    ControlConfig config = getOrCreateConfig(cardId);
                    config.position = position;
                    updateFlag = true;
                }
            }
        }
        if (updateFlag) {
            persist();
        }
    }

    int getEnable(int cardId) {
        ControlConfig config = getConfig(cardId);
        if (config == null) {
            return -1;
        }
        return config.enable;
    }

    /**
     * Same pattern as setPositions, acting on the enable field only.
     */
    void setEnables(Map<Integer, Integer> enables, boolean clearExist) {
        boolean updateFlag = false;
        synchronized (cardConfigs) {
            if (clearExist) {
                Iterator<Map.Entry<Integer, ControlConfig>> iterator = cardConfigs.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ControlConfig> item = iterator.next();
                    item.getValue().enable = -1;
                    updateFlag = true;
                }
            }
            if (enables != null) {
                for (Map.Entry<Integer, Integer> entry : enables.entrySet()) {
                    int cardId = entry.getKey();
                    int enable = entry.getValue();
                    ControlConfig config = getOrCreateConfig(cardId);
                    config.enable = enable;
                    updateFlag = true;
                }
            }
        }

        if (updateFlag) {
            persist();
        }
    }

    /**
     * Relies on persister, which exists only for stores created with preload; the given text is
     * stored as is and is not serialized again from the map.
     */
    void saveConfigs(String value, Map<Integer, ControlConfig> configs) {
        replaceConfigs(configs);
        persister.saveJson(value);
    }

    class ConfigPersister {
        private ConfigPersister() {}

        /**
         * Gives keys such as remote_config and user_config inside the shared service_config file.
         */
        private String getStorageKey() {
            return storeName + "_config";
        }

        /**
         * Serializes under the lock so the snapshot is consistent, then writes outside it;
         * failures are only logged.
         */
        void saveAll() {
            String json = null;
            try {
                synchronized (cardConfigs) {
                    json = gson.toJson(cardConfigs);
                }
                saveJson(json);
            } catch (Exception e) {
                Logger3.warn(TAG_PIPE, "save config failed. e: %s, data=%s", e.toString(), json);
            }
        }

        void saveJson(String json) {
            Context context = ConfigStore.this.context;
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Empty text removes the key, so the next load returns null.
            if (TextUtils.isEmpty(json)){
                editor.remove(getStorageKey());
            }else {
                editor.putString(getStorageKey(), json);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply(); // 提交修改并应用
        }

        Map<Integer, ControlConfig> loadAll() {
            Context context = ConfigStore.this.context;
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            String value = sharedPreferences.getString(getStorageKey(), null);
            Map<Integer, ControlConfig> configs = null;
            try {
                configs = parseConfigs(value);
            } catch (Exception e) {
                Logger3.error(TAG_PIPE, "get config from local failed. e=%s", e.toString());
            }
            return configs;
        }
    }
}
