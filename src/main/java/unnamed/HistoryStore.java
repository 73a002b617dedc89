package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the search history, oldest first, as a JSON array in the preferences file
 * "global_search_history".
 */
public class HistoryStore {
    private static final String KEY_WORDS = "words";

    /** Hands HistoryManager the store it keeps its words in. */
    public interface Source {
        HistoryStore getStorage();
    }

    private final SharedPreferences prefs;

    public HistoryStore(Context context) {
        prefs = context.getSharedPreferences("global_search_history", Context.MODE_PRIVATE);
    }

    public List<String> load() {
        List<String> words = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(KEY_WORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                words.add(array.getString(i));
            }
        } catch (JSONException e) {
            LogUtil.w("HistoryStore", "stored history unreadable: " + e);
        }
        return words;
    }

    public void save(List<String> words) {
        prefs.edit().putString(KEY_WORDS, new JSONArray(words).toString()).apply();
    }

    public void clear() {
        prefs.edit().remove(KEY_WORDS).apply();
    }
}
