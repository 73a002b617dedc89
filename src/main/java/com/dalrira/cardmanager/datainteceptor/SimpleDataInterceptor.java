/*
 * Builds the JSON string a card receives: a Gson-serialized wrapper holding card text fetched from
 * the StringProvider for this card id, plus optional raw data. getValue(data) puts a placeholder
 * in the data field, serializes, then swaps the quoted placeholder for the data text itself. The
 * data therefore lands as JSON rather than as an escaped string. Subclasses reuse fillWrapper and
 * the same splice.
 */
package com.dalrira.cardmanager.datainteceptor;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import unnamed.CardType;
import unnamed.Logger3;
import unnamed.StringProvider;
import unnamed.StringProvider2;

public class SimpleDataInterceptor implements StringProvider2 {
    private final String TAG;

    private final int cardId;
    private final StringProvider source;
    private final Gson gson;

    public SimpleDataInterceptor(int cardId, StringProvider source) {
        TAG = "DataInterceptor_" + CardType.getCardName(cardId);
        gson = new Gson();
        this.cardId = cardId;
        this.source = source;
    }

    @Override
    public String getValue(String data) {
        Logger3.debug(TAG, "intercept: " + data);
        DataWrapper result = new DataWrapper();

        if (!TextUtils.isEmpty(data)) {
            result.mData = "#originalDatas#";
        }

        fillWrapper(result);

        // Example: data [1,2] produces "data":"#originalDatas#" in the Gson output, and the
        // replace turns it into "data":[1,2]. Without the surrounding quotes in the search text,
        // the quotes would remain.
        String resource = gson.toJson(result);
        return !TextUtils.isEmpty(data) ? resource.replace("\"#originalDatas#\"", data) : resource;
    }

    @Override
    public String getValue() {
        Logger3.debug(TAG, "getResource");
        DataWrapper result = new DataWrapper();
        fillWrapper(result);
        return gson.toJson(result);
    }

    /**
     * Only title, iconUri and opt are set here. Subtitle text goes to iconUri and description text
     * to opt. Empty values are skipped, so Gson omits those keys.
     */
    void fillWrapper(DataWrapper result) {
        String title = source.getTitle(cardId);
        if (!TextUtils.isEmpty(title)) {
            result.mTitle = title;
        }

        String iconUri = source.getSubtitle(cardId);
        if (!TextUtils.isEmpty(iconUri)) {
            result.mIconUri = iconUri;
        }

        String opt = source.getDescription(cardId);
        if (!TextUtils.isEmpty(opt)) {
            result.mOpt = opt;
        }
    }

    @Keep
    static class DataWrapper {
        @SerializedName("data")
        String mData;
        @SerializedName("iconRes")
        String mIconRes;
        @SerializedName("iconUri")
        String mIconUri;
        @SerializedName("opt")
        String mOpt;
        @SerializedName("pkg")
        String mPkg;
        @SerializedName("title")
        String mTitle;
    }
}
