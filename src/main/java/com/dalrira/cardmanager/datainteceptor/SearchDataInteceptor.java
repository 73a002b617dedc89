/*
 * Builds a JSON envelope for a search card from CloudResourceManager, filling only title and
 * iconUri; unlike the other interceptors, it has no opt field. getResource serialises the filled
 * wrapper. intercept does the same and, for non-empty input, splices the raw string in as the
 * "data" value through a placeholder.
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

public class SearchDataInteceptor implements DataInterceptor {
    private final Context context;
    private final CloudResourceManager cloudResourceManager;
    private final Gson gson = new Gson();

    public SearchDataInteceptor(Context context, final CloudResourceManager cloudResourceManager) {
        this.context = context;
        this.cloudResourceManager = cloudResourceManager;
    }

    @Override
    public String getResource() {
        ConfigLogger.log("SearchDataInteceptor", "getResource");
        DataWrapper dataWrapper = new DataWrapper();
        fillWrapper(dataWrapper);
        return gson.toJson(dataWrapper);
    }

    @Override
    public String intercept(String rawString) {
        ConfigLogger.log("SearchDataInteceptor", "intercept: " + rawString);
        DataWrapper dataWrapper = new DataWrapper();
        // With null or empty input, the placeholder is never set, so "data" is omitted and no
        // replacement runs.
        if (!TextUtils.isEmpty(rawString)) {
            dataWrapper.mData = "#originalDatas#";
        }
        fillWrapper(dataWrapper);
        String jsonString = gson.toJson(dataWrapper);
        // Swap the quoted placeholder for the raw JSON so it is embedded unescaped
        if (!TextUtils.isEmpty(rawString)) {
            // The input is inserted verbatim: raw {"q":"x"} becomes "data":{"q":"x"}, and input
            // that is not JSON makes the whole result invalid.
            jsonString = jsonString.replace("\"#originalDatas#\"", rawString);
        }
        return jsonString;
    }

    private void fillWrapper(DataWrapper dataWrapper) {
        // A non-empty cloud title wins, else the search_title resource is used; iconUri is omitted
        // when the cloud value is empty.
        if (!TextUtils.isEmpty(cloudResourceManager.getSearchTitle())) {
            dataWrapper.mTitle = cloudResourceManager.getSearchTitle();
        } else {
            dataWrapper.mTitle = context.getResources().getString(R.string.search_title);
        }

        if (!TextUtils.isEmpty(cloudResourceManager.getSearchIconUri())) {
            dataWrapper.mIconUri = cloudResourceManager.getSearchIconUri();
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
        @SerializedName("data")
        String mData;
        @SerializedName("pkg")
        String mPkg;
    }
}
