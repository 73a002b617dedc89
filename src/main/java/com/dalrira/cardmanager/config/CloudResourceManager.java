/*
 * Keeps per-card cloud configuration (a title, an option string and a downloaded icon location) in
 * a map persisted as JSON under config_map in the private preferences file service_config, and
 * serves it through the StringProvider getters. updateFeatureData turns a card name into its alias
 * and passes the JSON payload to handleData, which writes or removes the title and option entries
 * and starts an icon download through DownloadManager. The icon entry is written later, by
 * onDownloadCompleted. A single shared instance is created lazily with double-checked locking on a
 * volatile field.
 */
package com.dalrira.cardmanager.config;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;

import unnamed.CardType;
import unnamed.Logger3;
import unnamed.StringProvider;

public class CloudResourceManager implements StringProvider {
    private static volatile CloudResourceManager instance;
    private final Context context;
    private SharedPreferences prefs;
    private final Gson gson = new Gson();
    /**
     * Keys are a card alias followed by a suffix such as _title; the map is read once and
     * rewritten in full after each change.
     */
    private Map<String, String> configMap;

    /**
     * Only the context from the very first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static CloudResourceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudResourceManager.class) {
                if (instance == null) {
                    instance = new CloudResourceManager(context);
                }
            }
        }

        return instance;
    }

    private CloudResourceManager(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("service_config", Context.MODE_PRIVATE);
        final Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        // A missing preference falls back to "{}", which parses to an empty map.
        this.configMap = gson.fromJson(this.prefs.getString("config_map", "{}"), type);
    }

    public void updateFeatureData(String cardName, String data) {
        final String cardAlias = CardType.getCardAliasByName(cardName);
        // Names with no alias are logged and dropped, leaving the stored map untouched.
        if (TextUtils.isEmpty(cardAlias)) {
            Logger3.info("CloudResourceManager", "couldn't find supported card info. feature: " + cardName);
            return;
        }

        handleData(cardAlias, data);
    }

    /**
     * Plain concatenation with no separator, so the suffix carries the underscore: alias abc and
     * _title give abc_title.
     */
    private static String buildKey(String cardName, String dataName) {
        return cardName + dataName;
    }

    private void handleData(String cardName, String data) {
        Logger3.debug("CloudResourceManager", "handleData. name: " + cardName + ", value: " + data);

        Data iconInfo = null;
        try {
            iconInfo = gson.fromJson(data, Data.class);
        } catch (JsonSyntaxException e) {
            Logger3.error("CloudResourceManager", "", e);
        }

        // Unparseable JSON, and a null or empty payload that Gson turns into null, end here
        // without touching the map or preferences.
        if (iconInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(iconInfo.mTitle)) {
            configMap.put(buildKey(cardName, "_title"), iconInfo.mTitle);
        } else {
            configMap.remove(buildKey(cardName, "_title"));
        }

        if (!TextUtils.isEmpty(iconInfo.mOpt)) {
            configMap.put(buildKey(cardName, "_opt"), iconInfo.mOpt);
        } else {
            configMap.remove(buildKey(cardName, "_opt"));
        }

        // A non-empty icon URI only starts a download, and the entry is filled in once the file
        // arrives; an empty one removes any stored location.
        if (!TextUtils.isEmpty(iconInfo.mIconUri)) {
            downloadResource(iconInfo.mIconUri, buildKey(cardName, "_icon"));
        } else {
            configMap.remove(buildKey(cardName, "_icon"));
        }

        // commit writes synchronously, so the preferences match the map when this returns.
        prefs.edit()
                .putString("config_map", gson.toJson(configMap))
                .commit();
    }

    private void downloadResource(String uri, String category) {
        Logger3.debug("CloudResourceManager", "downloadResource: " + uri);
        DownloadManager downloadMgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Takes everything after the last slash: x/y/icon.png gives icon.png, and a URI without a
        // slash is used whole.
        String fileName = uri.substring(uri.lastIndexOf("/") + 1, uri.length());

        Uri localUri = Uri.fromFile(new File(context.getExternalFilesDir("cloud_res"), fileName));
        // If the category already points at this exact local file, nothing is downloaded.
        if (localUri.toString().equals(configMap.get(category))) {
            Logger3.debug("CloudResourceManager", "downloadResource, already in configmap");
            return;
        }

        // Skip the download if the same uri is already pending, running or paused
        DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_PENDING |
                DownloadManager.STATUS_RUNNING |
                DownloadManager.STATUS_PAUSED);
        Cursor cursor = downloadMgr.query(query);

        if (cursor != null) {
            Log.d("CloudResourceManager", String.format("cursor is not null"));
            // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String previousUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
                if (previousUri.equals(uri)) {
                    Logger3.debug("CloudResourceManager", "downloadResource, download ongoing");
                    cursor.close();
                    return;
                }
                cursor.moveToNext();
            }
            cursor.close();

        }

        try {
            // The category becomes the download title, so it stays attached to the download
            // record; no notification is shown.
            final long downloadId =
                    downloadMgr.enqueue(new DownloadManager.Request(Uri.parse(uri)).
                            setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN).
                            setDestinationInExternalFilesDir(context, "cloud_res", fileName).
                            setTitle(category));
            Logger3.debug("CloudResourceManager", "download id: " + downloadId);
        } catch (Exception e) {
            Logger3.error("CloudResourceManager", "download fail", e);
        }
    }

    public void onDownloadCompleted(String category, String localUri) {
        Logger3.debug("CloudResourceManager", "onDownloadCompleted: category: " + category +
                " localUri: " + localUri);

        configMap.put(category, localUri);

        prefs.edit()
                .putString("config_map", gson.toJson(configMap))
                .commit();
    }

    /**
     * Returns null when the card id has no alias or the key was never stored.
     */
    private String getConfig(int cardId, String dataName) {

        final String cardName = CardType.getCardAlias(cardId);

        if (TextUtils.isEmpty(cardName)) {
            Logger3.error("CloudResourceManager", "getConfig failed. couldn't find supported card info. cardId: " + cardId);
            return null;
        }

        if (configMap.containsKey(buildKey(cardName, dataName))) {
            return configMap.get(buildKey(cardName, dataName));
        } else {
            return null;
        }
    }

    @Override
    public String getTitle(int cardId) {
        return getConfig(cardId, "_title");
    }

    /**
     * Returns the stored icon location under _icon, not a separate subtitle value.
     */
    @Override
    public String getSubtitle(int cardId) {
        return getConfig(cardId, "_icon");
    }

    @Override
    public String getDescription(int cardId) {
        return getConfig(cardId, "_opt");
    }

    /**
     * Gson target for the payload in handleData: JSON keys title, icon_uri and opt fill the
     * fields, and absent keys leave them null.
     */
    @Keep
    static class Data {
        @SerializedName("title")
        private String mTitle;

        @SerializedName("icon_uri")
        private String mIconUri;

        @SerializedName("opt")
        private String mOpt;
    }

    @Keep
    static class OperateAdvData {
        @SerializedName("title")
        private String mTitle;

        @SerializedName("icon_uri")
        private String mIconUri;

        @SerializedName("opt")
        private String mOpt;
    }
}
