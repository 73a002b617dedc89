/*
 * Relays one push-notification broadcast action as an update-check broadcast.
 */
package com.dalrira.utils.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrira.utils.update.tools.Logger;

public class UpdatePushReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdatePushReceiver";
    private static final String ACTION_UPGRADE = "com.dalrira.intent.action.PUSH_NOTIFICATION.CommercialUpdate";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast with a null context or intent is dropped before its action is logged.
        if (intent == null || context == null) {
            return;
        }
        Logger.d(TAG, "action name=" + intent.getAction());
        // Only the push action is relayed, as a com.dalrira.utils.update.action.UPDATE_CHECK
        // broadcast. Other actions are logged and dropped.
        if (ACTION_UPGRADE.equals(intent.getAction())){
            context.sendBroadcast(new Intent("com.dalrira.utils.update.action.UPDATE_CHECK"));
        }
    }
}
