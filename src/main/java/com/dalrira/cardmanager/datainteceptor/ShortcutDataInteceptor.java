/*
 * Builds a JSON envelope for a shortcut card with title, icon URI and opt text taken from
 * CloudResourceManager, falling back to string resources for title and opt. getResource returns
 * the filled envelope alone. intercept also embeds the raw input under "data" by serialising a
 * marker string and replacing its quoted form in the output text.
 */
package com.dalrira.cardmanager.datainteceptor;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalrira.cardmanager.config.CloudResourceManager;
import com.dalrira.cardmanagerconfig.util.ConfigLogger;
import com.dalrira.cardmanagerservice.R;
import com.dalrira.utils.annotation.KeepClass;

public class ShortcutDataInteceptor implements DataInterceptor {
    private final Context context;
    private final CloudResourceManager cloudResourceManager;
    private final Gson gson = new Gson();

    public ShortcutDataInteceptor(Context context, final CloudResourceManager cloudResourceManager) {
        this.context = context;
        this.cloudResourceManager = cloudResourceManager;
    }

    @Override
    public String getResource() {
        ConfigLogger.log("ShortcutDataInteceptor", "getResource");
        DataWrapper dataWrapper = new DataWrapper();
        fillWrapper(dataWrapper);
        return gson.toJson(dataWrapper);
    }

    @Override
    public String intercept(String rawString) {
        ConfigLogger.log("ShortcutDataInteceptor", "intercept: " + rawString);

        DataWrapper dataWrapper = new DataWrapper();
        // Null or empty input skips the marker, so "data" is dropped by Gson and the output equals
        // getResource's.
        if (!TextUtils.isEmpty(rawString)) {
            dataWrapper.mData = "#originalDatas#";
        }
        fillWrapper(dataWrapper);
        String jsonString = gson.toJson(dataWrapper);
        // Swap the quoted placeholder for the raw JSON so it is embedded unescaped
        if (!TextUtils.isEmpty(rawString)) {
            // Replacement is plain text, so raw input like [{"id":1}] ends up as
            // "data":[{"id":1}], and malformed input makes the envelope malformed too.
            jsonString = jsonString.replace("\"#originalDatas#\"", rawString);
        }
        return jsonString;
    }

    private void fillWrapper(DataWrapper dataWrapper) {
        if (!TextUtils.isEmpty(cloudResourceManager.getShortcutTitle())) {
            dataWrapper.mTitle = cloudResourceManager.getShortcutTitle();
        } else {
            dataWrapper.mTitle = context.getResources().getString(R.string.shortcut_title);
        }

        // No fallback for the icon: an empty cloud URI leaves the field null, and it is omitted
        // from the JSON.
        if (!TextUtils.isEmpty(cloudResourceManager.getShortcutIconUri())) {
            dataWrapper.mIconUri = cloudResourceManager.getShortcutIconUri();
        }

        // opt, like title, prefers a non-empty cloud value and otherwise reads the shortcut_opt
        // resource.
        if (!TextUtils.isEmpty(cloudResourceManager.getShortcutOpt())) {
            dataWrapper.mOpt = cloudResourceManager.getShortcutOpt();
        } else {
            dataWrapper.mOpt = context.getResources().getString(R.string.shortcut_opt);
        }
    }

    @KeepClass
    static class DataWrapper {
        @SerializedName("title")
        String mTitle;
        @SerializedName("iconUri")
        String mIconUri;
        @SerializedName("iconRes")
        String mIconRes;
        @SerializedName("opt")
        String mOpt;
        @SerializedName("data")
        String mData;
        @SerializedName("pkg")
        String mPkg;
    }
}
