/*
 * Extends the config store with a per-card record of when the user last set an enable value. The
 * record is a JSON map from card id to millisecond time, kept under enabledModifyTime in the same
 * service_config preferences. setEnablesWithTimestamp updates enables and stamps the listed cards,
 * and saveModifyTimes merges stamps into the stored map. The manager reads the stamps through
 * loadModifyTimes to expire old user choices.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

class UserConfigStore extends ConfigStore {
    private static final String PREF_MODIFY_TIME = "enabledModifyTime";

    UserConfigStore(Context context, String storeName, Gson gson, boolean preload) {
        super(context, storeName, gson, preload);
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed.
     */
    Map<Integer, Long> loadModifyTimes() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        String timeJson = sharedPreferences.getString(PREF_MODIFY_TIME, null);
        Map<Integer, Long> modifyTime = null;
        if (!TextUtils.isEmpty(timeJson)){
            Type mapType = new TypeToken<Map<Integer, Long>>() {}.getType();
            try {
                modifyTime = gson.fromJson(timeJson, mapType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return modifyTime;
    }

    /**
     * Merges into the stored map: a positive time sets a card's stamp, and 0 or less removes it,
     * so {7:0} deletes card 7. An empty result removes the key, and null or empty input writes
     * nothing.
     */
    void saveModifyTimes(Map<Integer, Long> modifyStamps) {
        if (modifyStamps == null || modifyStamps.size()<=0){
            return;
        }
        Map<Integer, Long> currentModifyTime = loadModifyTimes();
        for (Map.Entry<Integer, Long> item : modifyStamps.entrySet()) {
            int cardId = item.getKey();
            long modifyTime = item.getValue();
            if (currentModifyTime == null){
                currentModifyTime = new HashMap<>();
            }
            if (modifyTime <= 0){
                currentModifyTime.remove(cardId);
            }else {
                currentModifyTime.put(cardId, modifyTime);
            }
        }

        Context context = UserConfigStore.this.context;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (currentModifyTime!=null&&currentModifyTime.size()>0) {
            try {
                editor.putString(PREF_MODIFY_TIME, gson.toJson(currentModifyTime));
            } catch (Exception e) {
                Logger3.error(TAG_PIPE, "save current modify time failed. Exception: %s, data: %s", e.toString(), currentModifyTime);
            }
        }else {
            editor.remove(PREF_MODIFY_TIME);
        }

        editor.apply(); // 提交修改并应用
    }

    @Override
    void setPositions(Map<Integer, Integer> positions, boolean clearExist) {
        // 无需记录user config的时间
        super.setPositions(positions, clearExist);
    }

    /**
     * Every card in the map gets the same current time, whatever enable value it was given,
     * including -1.
     */
    void setEnablesWithTimestamp(Map<Integer, Integer> enables, boolean clearExist) {
        super.setEnables(enables, clearExist);
        Map<Integer, Long> timeMap = new HashMap<>();
        if (enables!=null) {
            long time = System.currentTimeMillis();
            for (Map.Entry<Integer, Integer> item:enables.entrySet()) {
                timeMap.put(item.getKey(), time);
            }
        }
        saveModifyTimes(timeMap);
    }
}
