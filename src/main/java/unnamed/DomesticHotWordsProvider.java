/*
 * Builds a hot word card from a cached JSON array of strings, and refreshes that array from a
 * remote service once the stored words are more than five hours old. updateCard clears the static
 * updated flag and publishes from memory or from the NewHotConfig "data" string. It may then start
 * a DomesticFetchTask, whose worker thread fetches, stores the reply through saveResponse and
 * calls publishCard again. updated, displayIndex and cachedData are static, and
 * GoogleHotWordsProvider uses the same preference keys, so a fetch by either class changes what
 * the other shows and when it fetches next.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalrira.cardprovidersdk.CardManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomesticHotWordsProvider extends BaseHotWordProvider {
    /**
     * updateCard clears it and a successful publish sets it; publishCard returns at once while it
     * is true, so at most one card is sent after each clear.
     */
    public static boolean updated;
    public static int displayIndex;
    public static JSONArray cachedData;

    /**
     * Set by the task constructor and cleared in onPostExecute; scheduleFetch starts no task while
     * it is true.
     */
    public boolean updating = false;

    public DomesticHotWordsProvider(Context context) {
        super(context);
    }

    /**
     * Publishing before fetching lets stored words show at once; clearing updated first is what
     * lets that publish run.
     */
    @Override
    public void updateCard(Context context, CardManager cardManager, int cardId) {
        Logger3.debug("DomesticHotWords", "domestic hotword update");
        updated = false;
        publishCard(context, cardManager, cardId);
        scheduleFetch(context, cardManager, cardId);
        provider.setEnabled(false);
    }

    private synchronized void scheduleFetch(Context context, CardManager cardManager, int cardId) {
        // A missing timestamp defaults to Long.MAX_VALUE, and now minus that is a huge negative
        // number whose absolute value exceeds 18,000,000 ms (5 * 60 * 60 * 1000L), so a first run
        // fetches.
        long l = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getLong("preDataUpdateTime", Long.MAX_VALUE);
        if (Math.abs(System.currentTimeMillis() - l) > 5 * 60 * 60 * 1000L) {
            // The check and the constructor that sets updating both run under this method's lock,
            // so two calls on one instance cannot start two tasks.
            if (!updating) {
                DomesticFetchTask task = new DomesticFetchTask(context, cardManager, cardId);
                task.execute(new String[0]);
            }
        }
    }


    class DomesticFetchTask extends AsyncTask {

        private Context context;
        private CardManager manager;
        private int index;

        private DomesticFetchTask(Context context, CardManager manager, int index) {
            updating = true;
            this.context = context;
            this.manager = manager;
            this.index = index;
        }

        private String simOperator = null;
        private String getSimOperator(Context context) {
            if (!TextUtils.isEmpty(simOperator)) return simOperator;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
            return simOperator;
        }

        @Override
        protected Boolean doInBackground(Object[] objects) {
            // The cast holds because execute got a String[], which the raw Object... parameter
            // receives as the array itself.
            return fetchInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean res = (Boolean) result;
            onFetchFinished(res);
        }

        protected Boolean fetchInBackground(String... uris) {
            ApiClient2 apiClient = null;
            try {
                apiClient = new ApiClient2("{'baseUrl':'https://api.hotwords.example/r/hotwords/'}");
            } catch (Exception e) {
                Logger3.error("DomesticHotWords", "", e);
            }
            if (apiClient == null) return false;

            apiClient.setAppKey("DomesticHotWords");
            apiClient.setDebugMode(true);

            final HashMap<String, String> params = new HashMap<>();
            String operator = getSimOperator(context);
            if (TextUtils.isEmpty(operator)){
                Logger3.debug("DomesticHotWords","could get imperative info");
                if (SystemUtils.isOverseas(context)){
                    params.put("_mcc", "310");
                }else {
                    params.put("_mcc", "460");
                }

            }else {
                // getSimOperator gives the MCC followed by the MNC, so this keeps the MCC, e.g.
                // "12345" gives "123"; fewer than three characters send an empty _mcc.
                params.put("_mcc", operator.length() < 3 ? "" : operator.substring(0, 3));
            }
            params.put("num", String.valueOf(99));
            params.put("app", "YOUR_APP_ID");
            params.put("version", String.valueOf(285));
            params.put("la", Locale.getDefault().getLanguage());

            final JSONObject jsonObject = apiClient.fetchWithParams(params);

            saveResponse(context, jsonObject);

            // This publish only sends if updated is still false, e.g. when the earlier publish
            // found no cached words; otherwise the new words appear at the next updateCard.
            publishCard(context, manager, index);
            return true;
        }

        protected void onFetchFinished(Boolean result) {
            super.onPostExecute(result);
            updating = false;
            context = null;
            manager = null;
        }
    }


    /**
     * Expects {"data":{"hotwords":[...]}}; a missing key throws JSONException, which is logged.
     * Only a non-empty array replaces the stored words and the timestamp, so an empty reply keeps
     * both and a later call fetches again.
     */
    private synchronized void saveResponse(Context context, JSONObject jsonObject) {
        if(jsonObject == null)
            return;
        Logger3.debug("DomesticHotWords", "jsonObject: " + jsonObject);
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            final JSONArray jsonArray = data.getJSONArray("hotwords");
            if (jsonArray.length() > 0) {
                final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
                sp.edit().putString("data", jsonArray.toString()).apply();
                sp.edit().putLong("preDataUpdateTime", System.currentTimeMillis()).apply();
                cachedData = jsonArray;
            }
        } catch (Exception e) {
            Logger3.error("DomesticHotWords", "", e);
        }
    }

    private void publishCard(Context context, CardManager manager, int cardId) {
        synchronized (this) {
            if (updated) return;
            if (cachedData == null) {
                String data = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getString("data", "");
                if (!TextUtils.isEmpty(data)) {
                    try {
                        cachedData = new JSONArray(data);
                    } catch (JSONException e) {
                        Logger3.error("DomesticHotWords", "", e);
                    }
                }
            }
            if (cachedData == null) return;
            Logger3.debug("DomesticHotWords", "currentData: " + cachedData);
            try {
                JSONObject cardContent = new JSONObject();
                JSONArray arr = new JSONArray();
                // The title goes into %s URL-encoded.
                String engineUrl = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getString("engine", "https://www.google.com/search?q=%s");
                int num = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getInt("size", 6);
                final int total = cachedData.length();
                // An empty array makes this modulo throw ArithmeticException, which the catch
                // logs, so no card is sent; otherwise it brings an index left from a longer array
                // back in range.
                displayIndex = displayIndex % total;
                // Only unskipped slots take a word and move the index: with 10 words, displayIndex
                // 8 and 6 slots, the card shows words 8, 9, 0, 1, 2, 3 and the next card starts at
                // 4; with 4 words from index 0, words 0 and 1 appear twice.
                for (int i = 0; i < num; i++) {
                    JSONObject jb = new JSONObject();
                    // A skipped slot still adds an empty object, so arr keeps one entry per slot.
                    if (!provider.shouldSkip(jb, i)) {
                        String title = (String) cachedData.get(displayIndex);

                        jb.put("title", title);
                        jb.put("uri", String.format(engineUrl, URLEncoder.encode(title, "UTF-8")));
                        jb.put("source", "examplevendor");
                        displayIndex++;
                        displayIndex = displayIndex % total;
                    }
                    arr.put(jb);
                }

                cardContent.put("showNum", num);
                cardContent.put("data", arr);

                // updated is set only after CardManager takes the JSON string without throwing, so
                // a failed send leaves the next publish free to run.
                manager.updateCard(context, cardId, cardContent.toString());
                updated = true;
            } catch (Exception e) {
                Logger3.error("DomesticHotWords", "", e);
            }
        }
    }
}
