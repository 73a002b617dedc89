package com.dalrira.cardhostsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.PowerMasterBridge;

/**
 * Screen-off receiver that PowerMasterBridge registers: when the screen goes off it activates the
 * power manager's business service.
 */
public class ScreenOffBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            PowerMasterBridge.getInstance().startBusinessService();
        }
    }
}
