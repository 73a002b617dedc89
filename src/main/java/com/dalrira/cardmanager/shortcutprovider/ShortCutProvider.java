/*
 * On each card update, registers a listener with a config manager that asks for the "getShortCut"
 * API, filtered by the device's channel name. When results arrive, every entry whose feature is
 * "shortcut" has its JSON value parsed into shortcut records. A record whose id matches one of the
 * built-in items gets that item's drawable id written into its iconRes field. The records are then
 * serialized again and passed to CardManager.updateCard for the card being updated. The config
 * client is created on the first update and reused, and the listener unregisters itself once it
 * receives a non-null result bundle.
 */
package com.dalrira.cardmanager.shortcutprovider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dalrira.cardmanager.providers.R;
import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;
import com.dalrira.news.configcenter.RequestInfo;
import com.dalrira.utils.annotation.KeepClass;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConfigChangeListener;
import unnamed.ConfigManager2;
import unnamed.Logger3;
import unnamed.SystemUtils;

public class ShortCutProvider extends CardProvider {
    private Gson gson = new Gson();

    /**
     * Static table shared by all instances that maps the ids "1" to "4" to local drawables;
     * findIconRes scans it in insertion order.
     */
    private static List<ShortCutItem> shortcutItems = new ArrayList<>();

    static {
        shortcutItems.add(new ShortCutItem(R.drawable.shortcut1, "1"));
        shortcutItems.add(new ShortCutItem(R.drawable.shortcut2, "2"));
        shortcutItems.add(new ShortCutItem(R.drawable.shortcut3, "3"));
        shortcutItems.add(new ShortCutItem(R.drawable.shortcut4, "4"));
    }

    /**
     * Gson record for one shortcut entry, with each field bound to its JSON key. Every field is a
     * String, so a resolved drawable id is stored as decimal text, and a key missing from the JSON
     * leaves its field null.
     */
    @KeepClass
    static class OriginalData {
        @SerializedName("id")
        String mId;
        @SerializedName("title")
        String mTitle;
        @SerializedName("pos")
        String mPos;
        @SerializedName("iconRes")
        String mIconRes;
        @SerializedName("iconUri")
        String mIconUri;
        @SerializedName("action")
        String mAction;
        @SerializedName("component")
        String mComponent;
        @SerializedName("pkg")
        String mPkg;
        @SerializedName("actionUri")
        String mActionUri;
    }

    /**
     * Pairs a local drawable resource id with the shortcut id that selects it.
     */
    static class ShortCutItem {
        int iconRes;
        String itemId;

        public ShortCutItem(int res, String id) {
            iconRes = res;
            itemId = id;
        }
    }

    @Override
    protected void onEnabled(Context context) {

    }

    @Override
    protected void onUpdate(final Context context,final CardManager cardManager, final int cardId) {
        Logger3.debug("ShortCutProvider", "onUpdate: cardId: " + cardId);
        // The client is fetched only on the first update and kept in the field for later updates.
        if (configClient == null) {
            configClient = ConfigManager2.getInstance(context);
        }
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setAppName("PersonalAssistScreen");
        requestInfo.setVersion("1.0.0");
        requestInfo.setSyncAllData(true);
        Bundle params = new Bundle();
        params.putString("channel", SystemUtils.getChannelName(context));
        // The API name "getShortCut" given here is also the key under which the listener reads its
        // results.
        requestInfo.setApiFilters("getShortCut", params);
        configClient.register(requestInfo, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(Bundle results) {
                Logger3.debug("ShortCutProvider", "remote config got");
                if (results != null) {
                    Bundle result = (Bundle) results.get("getShortCut");
                    if (result != null) {
                        // Each element of "data" is a bundle holding a "feature" name and its
                        // "value" string.
                        Bundle[] configBuns = (Bundle[]) result.get("data");
                        for (Bundle configBun : configBuns) {
                            String key = configBun.getString("feature", null);
                            String value = configBun.getString("value", null);
                            if (!android.text.TextUtils.isEmpty(key)) {
                                //输出日志
                                Logger3.debug("ShortCutProvider", String.format("config key: %s, value: %s", key, value));
                                // Only the "shortcut" feature changes the card; other keys are
                                // only logged. Each matching entry sends its own updateCard call.
                                if (key.equals("shortcut")) {
                                    value = resolveIcons(value);
                                    cardManager.updateCard(context,cardId,value);
                                }
                            }
                        }
                    }
                    // Unregistering happens only when the results bundle is non-null, even if it
                    // holds no "getShortCut" entry; a null bundle leaves the listener registered.
                    configClient.unregister(this);
                }
            }
        });

    }

    @Override
    protected void onDisabled(Context context) {
    }



    /**
     * Parses the value as a JSON array of OriginalData. If the text is malformed, the error is
     * logged and the original string is returned unchanged. For example, [{"id":"2","title":"x"}]
     * comes back with an added "iconRes" holding shortcut2's id as text. Gson leaves null fields
     * out when it writes the list back, and a null input parses to null and is returned as null.
     */
    private String resolveIcons(String originalValue) {
        final Type listType =  new TypeToken<List<OriginalData>>() {}.getType();
        List<OriginalData> shortCuts = null;
        try {
            shortCuts = gson.fromJson(originalValue, listType);
        } catch (JsonSyntaxException e) {
            Logger3.error("ShortCutProvider", "", e);
        }

        if (shortCuts != null) {
            for (OriginalData shortcut : shortCuts) {
                int iconRes = findIconRes(shortcut);
                // Records with an unknown id keep whatever iconRes they arrived with.
                if (iconRes != -1) {
                    shortcut.mIconRes = Integer.toString(iconRes);
                }
            }
            return gson.toJson(shortCuts);
        }
        return originalValue;
    }

    /**
     * Returns -1 when no built-in item has the record's id, including when that id is null.
     */
    private int findIconRes(OriginalData data) {
        for (ShortCutItem item : shortcutItems) {
            if (item.itemId.equals(data.mId)) {
                return item.iconRes;
            }
        }
        return -1;
    }



    @Override
    protected void onNotify(Context context, String msg) {

    }

    /**
     * Created lazily in onUpdate and kept per provider instance.
     */
    private ConfigManager2 configClient;
}
