package com.dalrira.cardhostsdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * On a language change, asks the card registry service to re-send the cards, whose titles follow
 * the language.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent("com.dalrira.cardmanager.LOCALECHANGE");
        service.setComponent(new ComponentName(context.getPackageName(), "com.dalrira.cardmanager.CardManagerService"));
        try {
            context.startService(service);
        } catch (RuntimeException e) {
            unnamed.Logger3.warn("Ui", "locale change not sent: " + e);
        }
    }
}
