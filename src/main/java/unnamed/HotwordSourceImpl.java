/*
 * Keeps a list of commercial link entries as JSON under commercial_hot_link_datas in the
 * NewHotConfig preferences, refreshed through ConfigManager2. fetchRemoteData, once six hours have
 * passed or when forced, registers a CommercialLinkCallback for a request filtered by channel,
 * model and area. When it gets a result, the callback drops invalid entries, overwrites the stored
 * list, stamps commercial_link_update_time and then unregisters itself. getDatas and saveDatas
 * read and overwrite that same key with Gson, so the latest write from either side wins.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalrira.news.configcenter.RequestInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HotwordSourceImpl implements HotwordSource {
    private final Context context;
    private final Gson gson;

    public HotwordSourceImpl(Context context, Gson gson) {
        if (context == null || gson == null){
            throw new IllegalArgumentException();
        }

        this.context = context;
        this.gson = gson;
    }

    @Override
    public void fetchRemoteData(boolean force) {
        Log.d("HotwordSourceImpl", "fetchRemoteData() called: " + force);
        final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
        final long preTime = sp.getLong("commercial_link_update_time", 0);
        // A missing timestamp defaults to 0, so the first call fetches; 6 * 60 * 60 * 1000 is
        // 21,600,000 ms, which fits in an int.
        final boolean timeSatisfy = Math.abs(System.currentTimeMillis() - preTime) > 6 * 60 * 60 * 1000;
        // force skips the age check; each passing call registers a new callback, with no check for
        // one still pending.
        if (timeSatisfy || force) {
            Log.d("HotwordSourceImpl", "fetchRemoteData: time satisfy");
            final ConfigManager2 configManager = ConfigManager2.getInstance(context);

            RequestInfo ri = new RequestInfo();
            ri.setAppName("YOUR_CONFIG_APP_NAME");
            ri.setVersion("1.0.0_abroad");
            ri.setSyncAllData(true);

            Bundle b = new Bundle();
            String channel = SystemUtils.getChannelName(context);
            b.putString("channel", channel);
            b.putString("model", Build.MODEL);

            // area is "1" when SystemUtils.isOverseas is true, otherwise "2".
            b.putString("area", SystemUtils.isOverseas(context) ? "1" : "2");
            ri.setApiFilters("getHotWordCommercialLink", b);
            // The callback keeps the application context, which outlives any activity passed in as
            // context.
            CommercialLinkCallback callback = new CommercialLinkCallback(context.getApplicationContext(), gson);
            // The result arrives later through onConfigChanged, not as a return value.
            configManager.register(ri, callback);
        }
    }

    private static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    /**
     * Long.valueOf with radix 16 accepts "FF0000" but rejects "#FF0000" and values too large for a
     * signed long, and those return false.
     */
    private static boolean isHexNumber(String string) {
        try {
            Long.valueOf(string, 16);
            return true;
        } catch (Exception e) {
            Logger3.error("HotwordSourceImpl", "", e);
            return false;
        }
    }

    @Override
    public List<CommercialLinkData> getDatas() {

        final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
        // With nothing stored, the "[]" default yields an empty list; malformed text ends in the
        // catch and null is returned, so callers must handle null.
        String dataString = sp.getString("commercial_hot_link_datas", "[]");
        List<CommercialLinkData> list = null;
        try {
            Type type = new TypeToken<List<CommercialLinkData>>() {
            }.getType();
            list = gson.fromJson(dataString, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        Logger3.debug("HotwordSourceImpl", "getDatas() returned: " + list);
        return list;
    }

    @Override
    public void saveDatas(List<CommercialLinkData> datas) {
        Logger3.debug("HotwordSourceImpl", "updateDatas() called with: datas = [" + datas + "]");
        String json = null;
        try {
            // This first serialisation only checks that toJson does not throw. A null list
            // serialises to "null", which getDatas reads back as null.
            json = gson.toJson(datas);
        } catch (Exception e) {
            Logger3.debug("HotwordSourceImpl", "", e);
        }
        if (json == null) {
            return;
        }
        final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
        // Serialises again and writes the same key the callback's saveConfig uses.
        sp.edit().putString("commercial_hot_link_datas", gson.toJson(datas)).apply();
    }


    /**
     * Each instance serves one request and unregisters itself from ConfigManager2 once it handles
     * a result.
     */
    static class CommercialLinkCallback extends ConfigChangeListener {
        private Context context;
        private final Gson gson;

        public CommercialLinkCallback(Context context, Gson gson) {
            this.context = context;
            this.gson = gson;
        }

        @Override
        public void onConfigChanged(Bundle bundle) {
            Logger3.debug("HotwordSourceImpl", "engine config is get . bundle = " + bundle);
            // A null bundle unregisters and leaves the timestamp as it was.
            if (bundle == null) {
                ConfigManager2.getInstance(context).unregister(this);
                return;
            }
            int code = bundle.getInt("error", 0);
            // Error 1004 stamps the time, so fetching waits six hours, and removes the stored
            // list, after which getDatas falls back to "[]" and returns an empty list.
            if (code == 1004) {
                Logger3.debug("HotwordSourceImpl", "no config");
                final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
                sp.edit().putLong("commercial_link_update_time", System.currentTimeMillis()).apply();
                clearConfig();
                ConfigManager2.getInstance(context).unregister(this);
                return;
            }
            // Without this sub-bundle nothing is stored or stamped; the listener still unregisters
            // below.
            Bundle b = (Bundle) bundle.get("getHotWordCommercialLink");
            if (b != null) {
                final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
                // Stamped before parsing, so the six-hour wait applies even if every entry is
                // rejected.
                sp.edit().putLong("commercial_link_update_time", System.currentTimeMillis()).apply();
                Bundle[] datas = (Bundle[]) b.get("data");
                List<CommercialLinkData> rs = new ArrayList<>(datas.length);
                for (Bundle bd : datas) {
                    String tab = bd.getString("Tab", null);
                    String tabColor = bd.getString("Tabcolor", null);
                    String title = bd.getString("Title", null);
                    String weblink = bd.getString("Weblink", null);
                    String deeplink = bd.getString("Deeplink", null);
                    // -1 marks a missing Position or ID, and the checks below skip such entries.
                    int position = bd.getInt("Position", -1);
                    int id = bd.getInt("ID", -1);
                    String provider = bd.getString("provider", "");
                    Logger3.debug("HotwordSourceImpl", "onConfigChanged: " +
                            "tab: " + tab + " " +
                            "tabcolor: " + tabColor + " " +
                            "title: " + title + " " +
                            "weblink: " + weblink + " " +
                            "deeplink: " + deeplink + " " +
                            "position: " + position + " " +
                            "id: " + id + " " +
                            "provider:  " + provider);
                    if (isEmpty(title) || (isEmpty(weblink) && isEmpty(deeplink))) {
                        // 所有链接都无效
                        continue;
                    }
                    // A tab colour may be absent, but when present it must parse as hex.
                    if (!isEmpty(tabColor) && !isHexNumber(tabColor)) {
                        // 标签颜色无效
                        continue;
                    }
                    if (position == -1) {
                        // 位置无效
                        continue;
                    }
                    if (id == -1) {
                        // ID无效
                        continue;
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (deeplink != null) {
                        intent.setData(Uri.parse(deeplink));
                    }
                    // An entry with a web link is kept as is; a deeplink-only entry is kept only
                    // if SystemUtils.isActivityValid accepts the intent built above.
                    if (!isEmpty(weblink) || SystemUtils.isActivityValid(context, intent)) {
                        rs.add(new CommercialLinkData(tab, tabColor, title, weblink, deeplink, position, id, provider));
                    }
                }
                // The filtered list replaces the stored one; if every entry was skipped, "[]" is
                // written.
                String data = gson.toJson(rs);
                saveConfig(data);
            }
            ConfigManager2.getInstance(context).unregister(this);
        }

        private void saveConfig(String data) {
            Logger3.debug("HotwordSourceImpl", "saveAllConfig() called with: json = [" + data + "]");
            final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
            sp.edit().putString("commercial_hot_link_datas", data).apply();
        }

        private void clearConfig() {
            Logger3.debug("HotwordSourceImpl", "clearAllLocalConfig() called");
            final SharedPreferences sp = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
            sp.edit().remove("commercial_hot_link_datas").apply();
        }
    }
}
