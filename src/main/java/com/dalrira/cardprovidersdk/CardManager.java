/*
 * Lazily created singleton that asks a service in the calling app's own package to update one
 * card, passing the card id and data as intent extras.
 */
package com.dalrira.cardprovidersdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

@Keep
public class CardManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static CardManager sInstance = null;

    public static CardManager getInstance() {
        if (sInstance == null) {
            synchronized (CardManager.class) {
                if (sInstance == null) {
                    sInstance = new CardManager();
                }
            }
        }
        return sInstance;
    }

    private CardManager() {

    }

    public void updateCard(Context context, int cardid, String carddata) {
        Intent intent = new Intent();
        // The component uses the caller's package name, so the service must be declared in that
        // same package.
        ComponentName componentName = new ComponentName(context.getPackageName(),
                "com.dalrira.cardmanager.CardManagerService");
        intent.setComponent(componentName);
        intent.setAction("com.dalrira.cardmanager.UPDATECARD");
        intent.putExtra("cardid", cardid);
        intent.putExtra("carddata", carddata);
        try {
            context.startService(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
