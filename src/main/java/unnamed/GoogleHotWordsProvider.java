/*
 * Builds a hot word card from a cached JSON array of strings, and refreshes that array from a
 * remote service once the stored words are more than five hours old. updateCard tries to publish
 * from memory or from the NewHotConfig "data" string on every call. It may then start a
 * GoogleFetchTask, whose worker thread fetches and hands the reply to saveResponse, which stores
 * it and publishes again. displayIndex, cachedData and the SIM operator are static, and
 * DomesticHotWordsProvider uses the same preference keys, so a fetch by either class changes what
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

public class GoogleHotWordsProvider extends BaseHotWordProvider {
    public static boolean updated;
    public static int displayIndex;
    public static JSONArray cachedData;
    /**
     * Static, so once one task finds a non-empty operator every later task reuses it.
     */
    private static String simOperator;

    private boolean updating = false;

    public GoogleHotWordsProvider(Context context) {
        super(context);
    }

    @Override
    public void updateCard(Context context, CardManager cardManager, int cardId) {
        Logger3.debug("GoogleHotWordsProvider", "google hotword update");
        publishCard(context, cardManager, cardId);
        scheduleFetch(context, cardManager, cardId);
        provider.setEnabled(false);
    }

    private synchronized void scheduleFetch(Context context, CardManager cardManager, int cardId) {
        long l = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getLong("preDataUpdateTime", Long.MAX_VALUE);
        // Now minus the Long.MAX_VALUE default is hugely negative, so a never-fetched install
        // passes; 5 * 60 * 60 * 1000L is 18,000,000 ms.
        if (Math.abs(System.currentTimeMillis() - l) > 5 * 60 * 60 * 1000L) {
            Logger3.debug("GoogleHotWordsProvider","time difference is ok for update date from google");
            // The check and the constructor that sets updating share this method's lock, so one
            // instance cannot start a second task while one is pending.
            if (!updating){
                Logger3.debug("GoogleHotWordsProvider","start execute task for google hotwords");
                GoogleFetchTask task = new GoogleFetchTask(context, cardManager, cardId);
                task.execute(new String[0]);
            }
        }
    }


    class GoogleFetchTask extends AsyncTask {

        private Context context;
        private CardManager manager;
        private int index;

        private GoogleFetchTask(Context context, CardManager manager, int index) {
            updating = true;
            this.context = context;
            this.manager = manager;
            this.index = index;
        }

        private String getSimOperator(Context context) {
            if (!TextUtils.isEmpty(simOperator)) return simOperator;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = tm.getSimOperator();
            return simOperator;
        }

        @Override
        protected Boolean doInBackground(Object[] objects) {
            return fetchInBackground((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean res = (Boolean) result;
            onFetchFinished(res);
        }

        protected Boolean fetchInBackground(String... uris) {
            ApiClient2 apiClient = null;
            JSONObject jsonObject = null;
            try {
                Logger3.debug("GoogleHotWordsProvider","google hotwords AppConf.url--->{'baseUrl':'https://api-en.hotwords.example/r/hotwords/'}");
                apiClient = new ApiClient2("{'baseUrl':'https://api-en.hotwords.example/r/hotwords/'}");
            } catch (Exception e) {
                Logger3.error("GoogleHotWordsProvider", "", e);
            }
            // A failed client construction returns false and writes no timestamp, so the next
            // scheduleFetch tries again.
            if (apiClient == null) return false;

            apiClient.setAppKey("HotWordsProvider");
            apiClient.setDebugMode(true);

            final HashMap<String, String> params = new HashMap<>();
            final String operator = getSimOperator(context);
            if (TextUtils.isEmpty(operator)){
                Logger3.info("GoogleHotWordsProvider","could get imperative info");
                params.put("_mcc", "310");
            }else {
                // The leading three characters of the operator string are its MCC; fewer than
                // three characters send an empty _mcc.
                params.put("_mcc", operator.length() < 3 ? "" : operator.substring(0, 3));
            }
            params.put("num", String.valueOf(99));
            params.put("app", "YOUR_APP_ID");
            params.put("version", String.valueOf(285));
            params.put("la", Locale.getDefault().getLanguage());

            jsonObject = apiClient.fetchWithParams(params);

            Logger3.debug("GoogleHotWordsProvider","jsonObj-----------"+jsonObject);

            // saveResponse stores and republishes in one step, so new words reach the card without
            // waiting for the next updateCard.
            saveResponse(context, jsonObject, manager, index);
            return true;
        }

        /**
         * Runs on the main thread after either result; clearing updating lets scheduleFetch start
         * another task.
         */
        protected void onFetchFinished(Boolean result) {
            super.onPostExecute(result);
            updating = false;
        }
    }


    /**
     * Expects {"data":{"hotwords":[...]}}; a missing key throws JSONException, which is logged. An
     * empty array stores nothing, keeps the old timestamp and triggers no publish.
     */
    private synchronized void saveResponse(Context context, JSONObject jsonObject, CardManager cardManager, int cardId) {
        if(jsonObject == null)
            return;
        Logger3.info("GoogleHotWordsProvider", "jsonObject: " + jsonObject);
        try {
            JSONObject data = jsonObject.getJSONObject("data");
            final JSONArray jsonArray = data.getJSONArray("hotwords");
            if (jsonArray.length() > 0) {
                final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
                sp.edit().putString("data", jsonArray.toString()).apply();
                sp.edit().putLong("preDataUpdateTime", System.currentTimeMillis()).apply();
                cachedData = jsonArray;
                // This call re-enters the instance lock already held here, which Java monitors
                // allow.
                publishCard(context, cardManager, cardId);
            }
        } catch (Exception e) {
            Logger3.error("GoogleHotWordsProvider", "", e);
        }
    }

    private void publishCard(Context context, CardManager manager, int cardId) {
        synchronized (this) {
            if (cachedData == null) {
                String data = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getString("data", "");
                if (!TextUtils.isEmpty(data)) {
                    try {
                        cachedData = new JSONArray(data);
                    } catch (JSONException e) {
                        Logger3.error("GoogleHotWordsProvider", "", e);
                    }
                }
            }
            if (cachedData == null) return;
            Logger3.info("GoogleHotWordsProvider", "currentData: " + cachedData);
            try {
                JSONObject cardContent = new JSONObject();
                JSONArray arr = new JSONArray();
                String engineUrl = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getString("engine", "https://www.google.com/search?q=%s");
                int num = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getInt("size", 6);
                final int total = cachedData.length();
                // An empty array makes this modulo throw ArithmeticException; the catch logs it
                // and no card is sent.
                displayIndex = displayIndex % total;
                // With 10 words, displayIndex 8 and slot 1 skipped, the card shows words 8, 0, 1,
                // 2, 3; word 9 is passed over and the next card starts at 4.
                for (int i = 0; i < num; i++) {
                    JSONObject jb = new JSONObject();
                    // A skipped slot still adds an empty object, keeping one entry per slot.
                    if (!provider.shouldSkip(jb, i)) {
                        // A non-string entry makes this cast throw and drops the whole card.
                        String title = (String) cachedData.get(displayIndex);

                        jb.put("title", title);
                        // The title is URL-encoded before it goes into %s.
                        jb.put("uri", String.format(engineUrl, URLEncoder.encode(title, "UTF-8")));
                        jb.put("source", "examplevendor");
                    }
                    arr.put(jb);
                    // the index advances for every slot, skipped or not
                    displayIndex++;
                    displayIndex = displayIndex % total;
                }

                // showNum counts every slot, skipped ones included.
                cardContent.put("showNum", num);
                cardContent.put("data", arr);

                // updated is set only when CardManager.updateCard returns without throwing.
                manager.updateCard(context, cardId, cardContent.toString());
                updated = true;
            } catch (Exception e) {
                Logger3.error("GoogleHotWordsProvider", "", e);
            }
        }
    }
}
