/*
 * Fills a hot-word card from a JSON array of suggestions cached in the "NewHotConfig" preferences
 * under "mobitech_key", using up entries as they are shown and refilling from the network.
 * updateCard calls loadCards, which reads the cache, shows one page of size items through
 * showCards and buildCardItems, and starts HotWordsFetchTask when fewer than two pages remain. The
 * task downloads a JSON array, and mergeAndCache sorts it by score and appends it to the cache. If
 * nothing could be shown before the fetch, the task calls loadCards again. The static fetching and
 * needsRefresh flags are shared by all instances, and cache edits lock on the class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalrira.cardprovidersdk.CardManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobitechHotWordsProvider extends BaseHotWordProvider {

    /**
     * True from onPreExecute until onPostExecute of a fetch task, so requestHotWords starts no
     * second task meanwhile.
     */
    private static boolean fetching;
    /**
     * Set when loadCards could show nothing; read by the fetch task after caching to decide
     * whether to fill the card itself.
     */
    private static boolean needsRefresh = true;

    public MobitechHotWordsProvider(Context context) {
        super(context);
    }

    @Override
    public void updateCard(Context context, CardManager manager, int cardIndex) {
        Logger3.debug("MobitechHotWordsProvider", "mobitech hotword update");
        loadCards(context, manager, cardIndex);
        provider.setEnabled(false);
    }

    private synchronized void loadCards(Context context, CardManager manager, int cardIndex) {
        // Same class lock as mergeAndCache, so reading and consuming the cache cannot interleave
        // with a merge on the task thread.
        synchronized (MobitechHotWordsProvider.class) {

        String dtJson = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getString("mobitech_key", "");
        Logger3.debug("MobitechHotWordsProvider", "localData = " + dtJson);
        if (TextUtils.isEmpty(dtJson)) {
            needsRefresh = true;
            requestHotWords(context, manager, cardIndex);
            return;
        }
        // Items per card, default 6. With 6, a cache of 0 to 5 entries only fetches, 6 to 11 shows
        // a page and prefetches, and 12 or more only shows a page.
        int size = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getInt("size", 6);
        try {
            JSONArray jsonArray = new JSONArray(dtJson);
            int length = jsonArray.length();
            Logger3.debug("MobitechHotWordsProvider", "size = " + length);
            if (length < size) {
                Logger3.debug("MobitechHotWordsProvider", String.format("Less than %d hotwords and start request mobitech hotwords", size));
                needsRefresh = true;
                requestHotWords(context, manager, cardIndex);
                return;
            }
            // Enough for this page but not the next, so show now and prefetch; needsRefresh is
            // false so the task will not redraw.
            if (length < size * 2) {
                Logger3.debug("MobitechHotWordsProvider", String.format("get %d hotwords and request mobitech hotwords", size));
                needsRefresh = false;
                showCards(context, manager, cardIndex, size, jsonArray);
                requestHotWords(context, manager, cardIndex);
                return;
            }
            Logger3.debug("MobitechHotWordsProvider", String.format("get %d hotwords", size));
            needsRefresh = false;
            showCards(context, manager, cardIndex, size, jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            Logger3.debug("MobitechHotWordsProvider", "", e);
        }
        }

    }

    private void showCards(Context context, CardManager manager, int cardIndex, int size, JSONArray jsonArray) throws JSONException {
        JSONArray itemList = buildCardItems(context, jsonArray, size);
        JSONObject cardData = new JSONObject();
        cardData.put("showNum", size);
        cardData.put("data", itemList);
        manager.updateCard(context, cardIndex, cardData.toString());
    }

    /**
     * Fills size slots. A slot the provider claims through shouldSkip keeps its object and
     * consumes no cache entry; any other slot takes the next entry. An entry without a keyword or
     * a usable URL is consumed but dropped, so the list can be shorter than size. Unused entries
     * are written back as the new cache.
     */
    private JSONArray buildCardItems(Context context, JSONArray jsonArray, int size) throws JSONException {
        int index = 0;
        JSONArray itemList = new JSONArray();
        JSONArray restDtJson = new JSONArray();
        String defaultEngineBaseUrl = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getString("engine", "https://www.google.com/search?q=%s");
        int i = 0;
        while (i < size) {
            JSONObject object = new JSONObject();
            if (provider.shouldSkip(object, i)) {
                itemList.put(object);
            } else if (index < jsonArray.length()) {
                JSONObject jsonObject = jsonArray.optJSONObject(index++);
                String keyword = jsonObject.optString("keyword");
                String clickUrl = jsonObject.optString("clickUrl", "");
                // 如果没有clickUrl字段,则用搜索引擎地址拼接
                if (TextUtils.isEmpty(clickUrl)) {
                    Logger3.debug("MobitechHotWordsProvider", "mobitech clickurl is empty");
                    if (!TextUtils.isEmpty(defaultEngineBaseUrl)) {
                        if (defaultEngineBaseUrl.endsWith("%s")) {
                            clickUrl = String.format(defaultEngineBaseUrl, encodeKeyword(keyword));
                        } else {
                            clickUrl = defaultEngineBaseUrl + encodeKeyword(keyword);
                        }
                    }
                }
                if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(clickUrl)) {
                    object.put("title", keyword);
                    object.put("uri", clickUrl);
                    object.put("source", "mobitech");
                    itemList.put(object);
                }
            }
            i++;
        }
        // Leftover entries stay cached; with 14 cached, size 6 and no skipped slots, indices 6 to
        // 13 remain.
        for (; index < jsonArray.length(); index++) {
            restDtJson.put(jsonArray.optJSONObject(index));
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).edit();
        // An empty remainder is stored as "", which makes the next loadCards fetch.
        if (restDtJson.length() <= 0) {
            edit.putString("mobitech_key", "");
        } else {
            edit.putString("mobitech_key", restDtJson.toString());
        }
        edit.apply();
        return itemList;
    }

    private static String encodeKeyword(String keyword) {
        try {
            return URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this fallback returns the keyword unencoded.
            return keyword;
        }
    }

    private synchronized void requestHotWords(Context context, CardManager manager, int cardIndex) {
        if (fetching) return;
        // The shared thread pool lets this run alongside other AsyncTasks instead of waiting in
        // the serial queue.
        new HotWordsFetchTask(context, manager, cardIndex).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The new items are sorted by descending score and appended after the existing cache, so older
     * entries are still shown first. Duplicates are kept.
     */
    private static void mergeAndCache(Context context, JSONArray jsonArray) {
        synchronized (MobitechHotWordsProvider.class) {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optJSONObject(i));
            }
            //按照score降序排序
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    try {
                        // Higher scores sort first: o1 at 1.5 and o2 at 3.0 give 1.5 > 0, so 1 is
                        // returned and o1 goes after o2.
                        if (((JSONObject) o2).optDouble("score") - ((JSONObject) o1).optDouble("score") > 0) {
                            return 1;
                        } else if (((JSONObject) o2).optDouble("score") == ((JSONObject) o1).optDouble("score")) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } catch (Exception e) {
                        Logger3.error("MobitechHotWordsProvider", "sort exception", e);
                        return 0;
                    }
                }
            });

            JSONArray dtHotwordJSONArray = new JSONArray();
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
                //获取原有的热词数据
                String originHotword = sharedPreferences.getString("mobitech_key", "");
                //以前缓存的热词列表
                if (!TextUtils.isEmpty(originHotword)) {
                    JSONArray baiduHotwordArray = new JSONArray(originHotword);
                    for (int i1 = 0; i1 < baiduHotwordArray.length(); i1++) {
                        JSONObject childJson = baiduHotwordArray.optJSONObject(i1);
                        Logger3.debug("MobitechHotWordsProvider", "childJson = " + childJson.toString());
                        if (childJson != null) {
                            dtHotwordJSONArray.put(childJson);
                        }
                    }
                }
            } catch (JSONException e) {
                Logger3.error("MobitechHotWordsProvider", "", e);
                e.printStackTrace();
            }
            //合并上次的热词和当前的热词
            for (int i = 0; i < list.size(); i++) {
                JSONObject childJson = list.get(i);
                // optJSONObject gives null for elements that are not objects, and those are
                // dropped.
                if (childJson != null) {
                    dtHotwordJSONArray.put(childJson);
                }
            }

            //保存本次热词数据
            SharedPreferences.Editor edit = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).edit();
            edit.putString("mobitech_key", dtHotwordJSONArray.toString());
            // commit writes synchronously, so the cache is stored before the task may call
            // loadCards.
            edit.commit();
        }
    }

    /**
     * Runs one fetch: builds the request URL in the background, merges the response into the
     * cache, and clears the fetching flag afterwards.
     */
    class HotWordsFetchTask extends AsyncTask<String, Void, Boolean> {

        private Context context;
        private CardManager cardManager;
        private int cardIndex;

        private String engineBase = "";
        private String requestUrl = "";

        private HotWordsFetchTask(Context context, CardManager manager, int cardIndex) {
            this.context = context;
            this.cardManager = manager;
            this.cardIndex = cardIndex;
        }

        private void prepareUrl() {
            engineBase = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE).getString("engine", "");
            if (!TextUtils.isEmpty(engineBase)) {
                // Removes the %s placeholder, so a template such as "...search?q=%s" becomes
                // "...search?q=" for the check in doInBackground.
                engineBase = engineBase.replaceAll("%s", "");
            }
            // The host can be overridden by a system property; user id and country code are
            // appended as query parameters.
            requestUrl = SystemUtils.getSystemProperty("debug.cardmanager.mobitech_url", "http://trends.mobitech-search.xyz/") + "v1/trends/PARTNER_ID?user_id=" + UidKeeper2.getUid(context) + "&c=" + DeviceUtils4.getCountryCode(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetching = true;
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            prepareUrl();
            // The engine is passed on only when it ends in "q="; here an unset engine defaults to
            // "", so no baseurl is added.
            if (!TextUtils.isEmpty(engineBase) && engineBase.endsWith("q=")) {
                try {
                    // 搜索引擎地址需要进行 URL 编码后拼接
                    requestUrl += "&baseurl=" + URLEncoder.encode(engineBase, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Logger3.error("MobitechHotWordsProvider", "", e);
                }
            }
            Logger3.debug("MobitechHotWordsProvider", "mobitechUrl--->" + requestUrl);

            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(requestUrl).get().build();
                String responseText = client.newCall(request).execute().body().string();

                Logger3.debug("MobitechHotWordsProvider", "mobitech hotwords result ---\n" + responseText);

                JSONArray jsonArray = new JSONArray(responseText);
                Logger3.debug("MobitechHotWordsProvider", "jsonArray.length = " + jsonArray.length());
                mergeAndCache(context, jsonArray);
                // fetching is still true here, so a loadCards that again finds too few entries
                // starts no further fetch.
                if (needsRefresh) {
                    loadCards(context, cardManager, cardIndex);
                }
            } catch (Exception e) {
                Logger3.error("MobitechHotWordsProvider", "", e);
                e.printStackTrace();
            }
            // Returns true even after a failure; the result is not used beyond onPostExecute.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread after the background work, whether or not it failed,
            // allowing the next fetch.
            fetching = false;
        }
    }
}
