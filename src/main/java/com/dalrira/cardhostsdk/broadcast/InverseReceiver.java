package com.dalrira.cardhostsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrira.cardhostsdk.model.CardModel;

import unnamed.HostUtils;

/**
 * The launcher's inverse-colour broadcast: extra "color" 0 gives white card text, 1 dark text
 * (HostUtils.setColorScheme); the cards are redrawn when the scheme changes.
 */
public class InverseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && HostUtils.setColorScheme(intent.getIntExtra("color", -1))) {
            CardModel.getInstance().refreshAllCards();
        }
    }
}
