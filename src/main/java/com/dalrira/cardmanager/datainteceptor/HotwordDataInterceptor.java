/*
 * Unwraps a hotword payload before it goes into the shared card wrapper. The incoming JSON
 * object's showNum and data array are pulled out. The array is embedded raw under the data key,
 * and showNum is added next to the title, iconUri and opt fields that the parent's fillWrapper
 * sets. With no input, getValue() returns only those filled fields.
 */
package com.dalrira.cardmanager.datainteceptor;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.Logger3;
import unnamed.StringProvider;

public class HotwordDataInterceptor extends SimpleDataInterceptor {

    private final Gson gson;

    public HotwordDataInterceptor(int cardId, StringProvider source) {
        super(cardId, source);
        gson = new Gson();
    }

    @Override
    public String getValue(String data) {
        Logger3.debug("HotwordDataInterceptor", "intercept: " + data);
        // -1 marks showNum as absent. In that case mShowNum stays null and Gson leaves the key
        // out; any value of 0 or above is written.
        int showNum = -1;
        try {
            JSONObject jsonObject = new JSONObject(data);
            showNum = jsonObject.optInt("showNum", -1);
            JSONArray array = jsonObject.getJSONArray("data");
            // If parsing fails, data keeps the whole input string. For example, {"showNum":2} sets
            // showNum to 2, then getJSONArray throws, so the full object is embedded as data.
            data = array.toString();
        } catch (Exception e) {
            Logger3.debug("HotwordDataInterceptor", "", e);
        }

        DataWrapper result = new DataWrapper();

        if (showNum > -1) result.mShowNum = showNum;

        if (!TextUtils.isEmpty(data)) {
            result.mData = "#originalDatas#";
        }

        fillWrapper(result);

        String resource = gson.toJson(result);
        return !TextUtils.isEmpty(data) ? resource.replace("\"#originalDatas#\"", data) : resource;
    }

    @Override
    public String getValue() {
        Logger3.debug("HotwordDataInterceptor", "getResource");
        DataWrapper result = new DataWrapper();
        fillWrapper(result);
        return gson.toJson(result);
    }

    @Keep
    static class DataWrapper extends SimpleDataInterceptor.DataWrapper {
        @SerializedName("showNum")
        Integer mShowNum;
    }
}
