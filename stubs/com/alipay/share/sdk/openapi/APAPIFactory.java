/*
 * Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served on Maven Central). As on a phone, a request goes only to an installed Alipay (checked through PackageManager),
 * handed on in an intent with the action SEND_ACTION; each request handed on is recorded in SENT.
 * Alipay's answer comes back to the app's entry activity as an intent whose extras handleIntent
 * reads: ap_resp (present on an answer), ap_errcode, ap_errstr and ap_transaction.
 */
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class APAPIFactory {
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String SEND_ACTION = "com.alipay.share.sdk.action.SEND";
    public static final List<Intent> SENT = new CopyOnWriteArrayList<>();

    public static IAPApi createZFBApi(final Context context, final String appId, boolean checkSignature) {
        return new IAPApi() {
            @Override
            public boolean sendReq(BaseReq req) {
                try {
                    context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
                Bundle extras = new Bundle();
                req.toBundle(extras);
                Intent intent = new Intent(SEND_ACTION).setPackage(ALIPAY_PACKAGE)
                        .putExtra("ap_app_id", appId).putExtra("ap_caller", context.getPackageName())
                        .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                SENT.add(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("ap_resp") || handler == null) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.fromBundle(intent.getExtras());
                handler.onResp(resp);
                return true;
            }
        };
    }
}
