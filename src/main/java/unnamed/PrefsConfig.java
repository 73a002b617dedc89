/*
 * Persists Config values in SharedPreferences while mirroring them in the in-memory maps from
 * getOrCreateMap. Each API name gets its own private preferences file, named by the given prefix
 * plus the API name. putValue stores through the base class and then writes the same value to that
 * file. applyBundle replaces an API's stored values with a Bundle's entries. clearAll, after the
 * base clearAll, copies every file's contents back into the maps.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrira.news.config.Config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

class PrefsConfig extends Config {

    /**
     * Filled once in the constructor for each name from ConfigType.apis(); a name outside that
     * list makes getPrefsByName return null.
     */
    private Map<String, SharedPreferences> prefsByApi = new HashMap<String, SharedPreferences>();

    PrefsConfig(Context context, String configFileId) {
        super(context);
        for(String apiName: Config.ConfigType.apis()) {
            prefsByApi.put(apiName, context.getSharedPreferences(configFileId + apiName, Context.MODE_PRIVATE));
        }
    }

    SharedPreferences getPrefs(ConfigType type) {
        String name = type.getApiName();
        return getPrefsByName(name);
    }

    private SharedPreferences getPrefsByName(String name) {
        return prefsByApi.get(name);
    }

    /**
     * Passing a null name to writeBundle wipes the whole file and map for typeName before the
     * bundle's entries are written. A null bundle therefore only clears.
     */
    void applyBundle(String typeName, Bundle bundle) {
        SharedPreferences prefs = getPrefsByName(typeName);
        Map<String, Object> map = getOrCreateMap(typeName);
        writeBundle(prefs, map, null, bundle);
    }

    @Override
    public void putValue(ConfigType type, String fieldName, Object value) {
        super.putValue(type, fieldName, value);
        SharedPreferences.Editor editor = getPrefs(type).edit();
        // When fieldName is null, the type's key name becomes the preference key.
        putValue(editor, fieldName == null ? type.getKeyName() : fieldName, value);
        editor.apply();
    }

    // Writes supported value types; String arrays are stored as a JSON array string.
    private static void putValue(SharedPreferences.Editor editor, String name, Object v) {
        // Values of other types, such as Double, are not written to the file. A Set is cast
        // without checking and stored as a string set.
        if(v instanceof String) {
            editor.putString(name, (String) v);
        } else if(v instanceof Long) {
            editor.putLong(name, (Long) v);
        } else if(v instanceof Integer) {
            editor.putInt(name, (Integer) v);
        } else if(v instanceof Boolean) {
            editor.putBoolean(name, (Boolean) v);
        } else if(v instanceof Float) {
            editor.putFloat(name, (Float) v);
        } else if(v instanceof Set) {
            editor.putStringSet(name, (Set<String>) v);
        } else if(v instanceof String[]) {
            // For example, {"a","b"} is stored as the string ["a","b"].
            String[] vv = (String[]) v;
            JSONArray array = new JSONArray();
            for(String s : vv) {
                array.put(s);
            }
            editor.putString(name, array.toString());
        }
    }

    private static void putBundleEntry(SharedPreferences.Editor editor, Map<String, Object> map,
                                       String key, Bundle bundle) {
        Object value = bundle.get(key);
        // Null values are skipped, so they leave neither a map entry nor a preference.
        if(value != null) {
            map.put(key, value);
            putValue(editor, key, value);
        }
    }

    // Clears the given key (or everything when the key is empty), then stores the bundle's values.
    private static void writeBundle(SharedPreferences prefs, Map<String, Object> map, String name,
                                    Bundle bundle) {
        SharedPreferences.Editor editor = prefs.edit();
        if(TextUtils.isEmpty(name)) {
            map.clear();
            editor.clear().apply();
        } else {
            map.remove(name);
            editor.remove(name).apply();
        }

        if(bundle == null) {
            return;
        }
        // Any exception while copying entries is printed, and the finally block still applies
        // whatever was put before it.
        try {
            if(TextUtils.isEmpty(name)) {
                Set<String> keySet = bundle.keySet();
                for(String key : keySet) {
                    putBundleEntry(editor, map, key, bundle);
                }
            } else {
                putBundleEntry(editor, map, name, bundle);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            editor.apply();
        }
    }

    @Override
    public boolean clearAll() {
        super.clearAll();
        Iterator<Map.Entry<String, SharedPreferences>> it = prefsByApi.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, SharedPreferences> entry = it.next();
            String key = entry.getKey();
            // getAll returns every entry in that file. putAll overwrites same-named map keys and
            // keeps keys that exist only in the map.
            Map<String, Object> all = (Map<String, Object>) getPrefsByName(key).getAll();
            Map<String, Object> map = getOrCreateMap(key);
            map.putAll(all);
        }
        return true;
    }

}
