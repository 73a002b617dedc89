/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served on Maven Central). As on a
 * phone, a request goes only to an installed WeChat (checked through PackageManager), handed on in
 * an intent with the action SEND_ACTION; each request handed on is recorded in SENT. WeChat's
 * answer comes back to the app's entry activity as an intent whose extras are read by handleIntent:
 * wx_resp_type ("send" or "auth"), wx_errcode, wx_errstr, wx_transaction and wx_auth_code.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String SEND_ACTION = "com.tencent.mm.sdk.action.SEND";
    public static final List<Intent> SENT = new CopyOnWriteArrayList<>();

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static class Api implements IWXAPI {
        private Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (context == null || !isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            Intent intent = new Intent(SEND_ACTION).setPackage(WECHAT_PACKAGE)
                    .putExtra("wx_app_id", appId).putExtra("wx_caller", context.getPackageName())
                    .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            SENT.add(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String type = intent == null ? null : intent.getStringExtra("wx_resp_type");
            if (type == null || handler == null) {
                return false;
            }
            BaseResp resp = "auth".equals(type) ? new SendAuth.Resp() : new SendMessageToWX.Resp();
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            context = null;
        }
    }
}
