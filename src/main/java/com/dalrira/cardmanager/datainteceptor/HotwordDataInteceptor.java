/*
 * Wraps hotword data in a JSON envelope carrying the card's title, icon and opt text. intercept
 * reads showNum and the "data" array from the raw JSON. It then fills the envelope from
 * CloudResourceManager, falling back to string resources, and splices the array in unescaped.
 * getResource returns the same envelope without data or showNum.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class HotwordDataInteceptor implements DataInterceptor {
    private final Context context;
    private final CloudResourceManager cloudResourceManager;
    private final Gson gson = new Gson();

    public HotwordDataInteceptor(Context context, final CloudResourceManager cloudResourceManager) {
        this.context = context;
        this.cloudResourceManager = cloudResourceManager;
    }

    @Override
    public String intercept(String rawString) {
        ConfigLogger.log("HotwordDataInteceptor", "intercept: " + rawString);
        String hotword = rawString;
        // -1 means absent; it stays -1 if the JSON fails to parse or has no showNum key.
        int showNum = -1;
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            showNum = jsonObject.optInt("showNum", -1);
            // getJSONArray throws when "data" is missing or not an array. The catch then keeps
            // hotword as the whole raw string, while any showNum already read is kept.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            hotword = jsonArray.toString();
        } catch (Exception e) {
            ConfigLogger.log("HotwordDataInteceptor", "", e);
        }
        DataWrapper dataWrapper = new DataWrapper();
        // Zero is kept; at -1 the Integer stays null, and Gson omits null fields, so no showNum
        // key is written.
        if (showNum > -1) {
            dataWrapper.mShowNum = showNum;
        }
        if (!TextUtils.isEmpty(rawString)) {
            dataWrapper.mData = "#originalDatas#";
        }

        fillWrapper(dataWrapper);

        String jsonString = gson.toJson(dataWrapper);

        // Swap the quoted placeholder for the raw JSON so it is embedded unescaped
        if (!TextUtils.isEmpty(rawString)) {
            // For example, raw {"showNum":3,"data":["a"]} gives an envelope with "showNum":3 and
            // "data":["a"] in place of the placeholder.
            jsonString = jsonString.replace("\"#originalDatas#\"", hotword);
        }
        return jsonString;
    }

    private void fillWrapper(DataWrapper dataWrapper) {
        // A non-empty cloud value wins. Title and opt fall back to resources, but iconUri has no
        // fallback and is left out when empty.
        if (!TextUtils.isEmpty(cloudResourceManager.getHotwordTitle())) {
            dataWrapper.mTitle = cloudResourceManager.getHotwordTitle();
        } else {
            dataWrapper.mTitle = context.getResources().getString(R.string.hotword_title);
        }

        if (!TextUtils.isEmpty(cloudResourceManager.getHotwordIconUri())) {
            dataWrapper.mIconUri = cloudResourceManager.getHotwordIconUri();
        }

        if (!TextUtils.isEmpty(cloudResourceManager.getHotwordOpt())) {
            dataWrapper.mOpt = cloudResourceManager.getHotwordOpt();
        } else {
            dataWrapper.mOpt = context.getResources().getString(R.string.hotword_opt);
        }
    }

    @Override
    public String getResource() {
        ConfigLogger.log("HotwordDataInteceptor", "getResource");
        DataWrapper dataWrapper = new DataWrapper();
        fillWrapper(dataWrapper);
        return gson.toJson(dataWrapper);
    }

    @KeepClass
    static class DataWrapper {
        @SerializedName("title")
        String mTitle;
        @SerializedName("iconUri")
        String mIconUri;
        @SerializedName("iconRes")
        String mIcon1Res;
        @SerializedName("opt")
        String mOpt;
        @SerializedName("showNum")
        Integer mShowNum;
        @SerializedName("data")
        String mData;
        @SerializedName("pkg")
        String mPkg;
    }
}
