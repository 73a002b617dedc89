/*
 * A broadcast receiver that, when the feature is enabled and the action is the account logout
 * action, logs out the account client for this app's configured app id. The uid from the intent
 * goes into the request bundle along with a marker naming the broadcast as its source. The result
 * callbacks only write to the file log.
 */
package com.dalrira.uac.android.api.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.AccountClient;
import unnamed.AppConfig;
import unnamed.BundleIntentUtils;
import unnamed.ErrorInfo;
import unnamed.FileLogger;
import unnamed.RequestListener;
import unnamed.StringUtils4;
import unnamed.UacConfig;
import unnamed.UacLog;

public class QiKuLogoutReceiver extends BroadcastReceiver {
    private static String logTag = "QiKuLogoutReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        UacLog.info(logTag,"receiver on receive action = " + action);
        // When disabled, the receiver returns before it even checks the action.
        if(!AppConfig.isEnabled()){
            FileLogger.warn(logTag," Receiver Logout : false");
            return;
        }
        if (StringUtils4.isEqual(action,"com.dalrira.account.LOGOUT")) {
            // The uid may be missing from the intent; whatever is read is passed on as logout_uid.
            String uid = BundleIntentUtils.getIntentString(intent, "uid");
            Bundle params = new Bundle();
            BundleIntentUtils.putBundleString(params,"logout_uid",uid);
            BundleIntentUtils.putBundleString(params,"from","logout_broadcast");
            try {
                // Config is set up with this context before the app id is read.
                UacConfig.getInstance().init(context);
                String accountId = AppConfig.getAppId();
                // An empty app id, or the literal text null, ends the handling with no logout.
                if (StringUtils4.isEmpty(accountId) || StringUtils4.textEquals("null",accountId))
                    return;
                AccountClient accountClient = AccountClient.getInstance(context.getApplicationContext(), accountId);
                if (accountClient != null)
                    accountClient.logout(context, params, null, new RequestListener() {
                        @Override
                        public void onSuccess(Bundle response) {
                            FileLogger.info(logTag,"[Action : " + action + "]logout onResult" + response);
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            FileLogger.error(logTag,"[Action : " + action + "]logout onError" + errorInfo);

                        }

                        @Override
                        public void onFinish() {
                            FileLogger.error(logTag,"[Action : " + action + "]logout onCancel");
                        }
                    });
            } catch (Throwable e) {
                // Any throwable from setup, client lookup or the logout call is logged here and
                // not rethrown, so onReceive always returns normally.
                FileLogger.error(logTag,"[Action : " + action + "]logout (Throwable)" + e);
            }
        }
    }
}
