/*
 * Stand-in for the QQ open SDK (com.tencent.tauth, not served on Maven Central). As on a phone, a share or sign-in goes only to an installed QQ (checked through
 * PackageManager): it is handed on with startActivityForResult in an intent with the action
 * ACTION, the request code and the caller's Bundle as extras, and recorded in SENT. Without QQ the
 * listener gets onError. QQ's answer comes back to the calling activity's onActivityResult, which
 * hands it to onActivityResultData: RESULT_OK with the extra "qq_response" (a JSON object) is
 * onComplete, a non-zero extra "qq_error_code" (with "qq_error_msg") is onError, anything else
 * onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION = "com.tencent.tauth.action.REQUEST";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final List<Intent> SENT = new CopyOnWriteArrayList<>();

    private final String appId;
    private final Context context;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context.getApplicationContext());
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        request(activity, "shareToQQ", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        request(activity, "shareToQzone", REQUEST_QZONE_SHARE, params, listener);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return request(activity, "login", REQUEST_LOGIN, params, listener) ? 0 : -1;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAt = 0;
    }

    private boolean request(Activity activity, String method, int requestCode, Bundle params,
            IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(-6, "QQ is not installed", null));
            }
            return false;
        }
        Intent intent = new Intent(ACTION).setPackage(QQ_PACKAGE).putExtra("qq_method", method)
                .putExtra("qq_app_id", appId).putExtra("qq_params", params);
        activity.startActivityForResult(intent, requestCode);
        SENT.add(intent);
        return true;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (listener == null) {
            return false;
        }
        int error = data == null ? 0 : data.getIntExtra("qq_error_code", 0);
        if (error != 0) {
            listener.onError(new UiError(error, data.getStringExtra("qq_error_msg"), null));
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("qq_response")) {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra("qq_response")));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), data.getStringExtra("qq_response")));
            }
        } else {
            listener.onCancel();
        }
        return true;
    }
}
