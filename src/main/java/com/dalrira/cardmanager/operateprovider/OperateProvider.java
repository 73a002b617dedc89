/*
 * Keeps a cache of remote operate entries (image, web and deep links with title and position) and
 * feeds it to a card. onUpdate first requests fresh data when the cache is empty or over two hours
 * old, then sends the filtered cache. The request goes through ConfigManager2 with a listener that
 * converts the reply to JSON, pushes it directly only if nothing was sent yet, stores it and
 * unregisters. Cache and timestamp live in the "operate" SharedPreferences. The static isSent and
 * isRequest flags are shared by every instance.
 */
package com.dalrira.cardmanager.operateprovider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrira.cardmanagerutil.PackageUtils;
import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;
import com.dalrira.news.configcenter.RequestInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ConfigChangeListener;
import unnamed.ConfigManager2;
import unnamed.Logger3;
import unnamed.SystemUtils;

public class OperateProvider extends CardProvider {

    /**
     * Set once a cached copy has been pushed to the card, and no code here resets it. From then
     * on, replies only refresh the cache and reach the card on later updates.
     */
    public static boolean isSent;
    /**
     * True from the start of a request until its listener runs. It keeps onUpdate and push
     * notifications from starting a second request in the meantime.
     */
    public static boolean isRequest;

    @Override
    public void onEnabled(Context context) {
        Logger3.debug("OperateProvider", "onEnabled");
    }

    @Override
    public void onUpdate(Context context, CardManager cardManager, int cardType) {
        Logger3.debug("OperateProvider", "onUpdate cardId = " + cardType + ", isRequest = " + isRequest);
        if (!isRequest) {
            refreshIfExpired(context, cardManager, cardType);
        }
        // The cache is read after the refresh call returns, so the card gets whatever is stored at
        // that moment, which may still be the previous data.
        loadLocalData(context, cardManager, cardType);
    }

    @Override
    public void onDisabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences("operate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only the data is cleared, not update_time. The empty data alone makes the next
        // refreshIfExpired request again, whatever the timestamp.
        editor.putString("operate_data", "");
        editor.apply();
        Logger3.debug("OperateProvider", "onDisabled");
    }

    @Override
    public void onNotify(Context context, String data) {
        Logger3.debug("OperateProvider", "onNotify data = " + data + ", isRequest = " + isRequest);
        if (data.equals("push") && !isRequest) {
            // A push-triggered request passes no CardManager. Its listener therefore skips
            // updateCard and only rewrites the cache for the next onUpdate.
            requestOperateData(context, null, -1);
        }
    }

    private void loadLocalData(Context context, CardManager cardManager, int cardType) {
        SharedPreferences sp = context.getSharedPreferences("operate", Context.MODE_PRIVATE);
        String preData = sp.getString("operate_data", "");
        // The stored raw array is filtered on every load, so deeplinks are rechecked each time.
        preData = filterData(context, preData);
        Logger3.debug("OperateProvider", "when loading local data, the data is result : " + preData);
        if (!TextUtils.isEmpty(preData)) {
            isSent = true;
            cardManager.updateCard(context, cardType, preData);
        }
    }

    private synchronized void refreshIfExpired(Context context, CardManager cardManager, int cardType) {
        SharedPreferences sp = context.getSharedPreferences("operate", Context.MODE_PRIVATE);
        String data = sp.getString("operate_data", "");
        long preUpdate = sp.getLong("update_time", 0L);
        long currentTime = System.currentTimeMillis();
        Logger3.debug("OperateProvider", "preUpdate = " + preUpdate + ", current = " + currentTime + ",\n\ndata = " + data);
        // 2 * 60 * 60 * 1000 is 7,200,000 ms, which is two hours. Math.abs also treats a clock
        // moved back by more than two hours as expired, and a missing timestamp (0) always counts
        // as expired.
        if (Math.abs(currentTime - preUpdate) > 2 * 60 * 60 * 1000 || TextUtils.isEmpty(data)) {
            requestOperateData(context, cardManager, cardType);
        }
    }

    private void requestOperateData(final Context context, final CardManager cardManager, final int cardType) {
        // Set before registering so that overlapping calls see a request in progress; the listener
        // clears it when a reply arrives.
        isRequest = true;
        final ConfigManager2 configManager = ConfigManager2.getInstance(context);
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setAppName("PersonalAssistScreen2");
        requestInfo.setVersion("1.0.0_abroad");
        requestInfo.setSyncAllData(true);
        Bundle bundle = new Bundle();
        bundle.putString("channel", SystemUtils.getChannelName(context));
        bundle.putString("model", Build.MODEL);
        // Area is "1" when SystemUtils.isDefaultMode is true, otherwise "2".
        bundle.putString("area", SystemUtils.isDefaultMode(context) ? "1" : "2");
        bundle.putString("app_ver", String.valueOf(PackageUtils.getVersionCode(context))); //版本号
        requestInfo.setApiFilters("getOperateData", bundle);
        configManager.register(requestInfo, new ConfigChangeListener() {
            @Override
            public void onConfigChanged(Bundle data) {
                Logger3.debug("OperateProvider", "remote config got: " + data);
                // A null bundle ends the request without touching the cache.
                if (data == null) {
                    isRequest = false;
                    ConfigManager2.getInstance(context).unregister(this);
                    return;
                }

                boolean isSucc = data.getBoolean("result", false);
                int code = data.getInt("error", 0);
                Logger3.debug("OperateProvider", "---------------------result = " + isSucc + ", code = " + code);

                if (isSucc) {
                    // Success with a nonzero code leaves the cache as it was.
                    if (code == 0) {
                        Bundle getOperateData = (Bundle) data.get("getOperateData");

                        if (getOperateData != null) {
                            Bundle[] dataResult = (Bundle[]) getOperateData.get("data");
                            if (dataResult != null && dataResult.length > 0) {
                                try {
                                    JSONArray resultArray = new JSONArray();
                                    for (Bundle bundle : dataResult) {
                                        JSONObject jsonObject = new JSONObject();
                                        String imageLink = bundle.getString("imagelink");
                                        String weblink = bundle.getString("weblink");
                                        String deeplink = bundle.getString("deeplink");
                                        // getInt yields 0 for a missing position or operate_id.
                                        int position = bundle.getInt("position");
                                        String title = bundle.getString("title");
                                        int operateId = bundle.getInt("operate_id");
                                        String provider = bundle.getString("provider");
                                        Logger3.debug("OperateProvider", String.format("config isSended : %s, imagelink: %s, weblink: %s, deeplink: %s, position: %s, position: %s, operate_id: %s, provider: %s",
                                                isSent, imageLink, weblink, deeplink, position, title, operateId, provider));
                                        // org.json's put removes a key whose value is null. A
                                        // missing link is therefore absent from the object, and
                                        // filterData's optString reads it as empty.
                                        jsonObject.put("imagelink", imageLink);
                                        jsonObject.put("weblink", weblink);
                                        jsonObject.put("deeplink", deeplink);
                                        jsonObject.put("position", position);
                                        jsonObject.put("title", title);
                                        jsonObject.put("operate_id", operateId);
                                        jsonObject.put("provider", provider);
                                        resultArray.put(jsonObject);
                                    }
                                    // Only while isSent is false does the reply go straight to the
                                    // card. Otherwise the stored data is picked up by
                                    // loadLocalData on the next onUpdate.
                                    if (!isSent) {
                                        String resultData = filterData(context, resultArray.toString());
                                        if (!TextUtils.isEmpty(resultData) && cardManager != null) {
                                            Logger3.debug("OperateProvider", "getOperateData updateCard");
                                            cardManager.updateCard(context, cardType, resultData);
                                        }
                                    }
                                    SharedPreferences sp = context.getSharedPreferences("operate", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // The unfiltered array is stored; filtering happens each time
                                    // it is read.
                                    editor.putString("operate_data", resultArray.toString());
                                    // update_time advances only here, on a stored reply. After a
                                    // cleared cache, the empty data decides whether the next
                                    // onUpdate requests again; after other failures, the old
                                    // timestamp decides.
                                    editor.putLong("update_time", System.currentTimeMillis());
                                    editor.apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A reply that cannot be converted empties the cache. So do an
                                    // empty data list and a missing getOperateData bundle, in the
                                    // else branches below.
                                    clearCache(context);
                                }
                            } else {
                                clearCache(context);
                            }
                        } else {
                            clearCache(context);
                        }
                    }
                } else {
                    // Of the failure codes, only 1004 clears the cache; any other keeps the last
                    // stored data.
                    if (code == 1004) {
                        clearCache(context);
                    }
                }
                isRequest = false;
                // The listener unregisters itself after each reply, so one registration serves
                // exactly one request.
                ConfigManager2.getInstance(context).unregister(this);
            }
        });
    }


    /**
     * Empties operate_data only; update_time is kept.
     */
    private void clearCache(Context context) {
        SharedPreferences sp = context.getSharedPreferences("operate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("operate_data", "");
        editor.apply();
    }

    /**
     * Keeps entries with a non-empty weblink, or else a deeplink that SystemUtils.isActivityValid
     * accepts for an ACTION_VIEW intent; all other entries are dropped. A parse error or no
     * surviving entry returns "". Example: [{"weblink":"w"},{"deeplink":"x"}] where x is rejected
     * gives [{"operateData":[{"weblink":"w"}]}].
     */
    private String filterData(Context context, String data) {
        JSONArray resultArray = new JSONArray();
        try {
            Logger3.debug("OperateProvider", "filterData data = " + data);
            if (!TextUtils.isEmpty(data)) {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i ++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (!TextUtils.isEmpty(jsonObject.optString("weblink"))) {
                        resultArray.put(jsonObject);
                    } else if (!TextUtils.isEmpty(jsonObject.optString("deeplink"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse(jsonObject.optString("deeplink")));
                        if (SystemUtils.isActivityValid(context, intent)) {
                            resultArray.put(jsonObject);
                        }
                    }
                }
            }
            Logger3.debug("OperateProvider", "filterData resultArray = " + resultArray.toString());
            // Surviving entries are wrapped as a one-element array holding an object with the key
            // operateData.
            if (resultArray.length() > 0) {
                JSONObject resultObject = new JSONObject();
                resultObject.put("operateData", resultArray);
                JSONArray finalArray = new JSONArray();
                finalArray.put(resultObject);
                return finalArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
