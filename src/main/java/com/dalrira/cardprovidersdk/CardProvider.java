/*
 * Base broadcast receiver that card providers extend: onReceive dispatches on the intent action to
 * the enable, disable, update, refresh and notify callbacks. Enable and disable also record the
 * subclass's simple name in a static, process-wide map. That map gates notifications whose data is
 * "push": they reach onNotify only after an enable for that class was seen in this process. Update
 * and refresh run only for a positive card id extra.
 */
package com.dalrira.cardprovidersdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public abstract class CardProvider extends BroadcastReceiver {
    public final String TAG = "CardProvider";
    public static final String ACTION_CARD_ENABLE = "com.dalrira.cardmanager.CARD_ENABLE";
    public static final String ACTION_CARD_DISABLE = "com.dalrira.cardmanager.CARD_DISABLE";
    public static final String ACTION_CARD_UPDATE = "com.dalrira.cardmanager.CARD_UPDATE";
    private static final String ACTION_CARD_REFRESH = "com.dalrira.cardmanager.CARD_REFRESH";
    private static final String ACTION_CARD_NOTIFY = "com.dalrira.cardmanager.CARD_NOTIFY";
    public static final String EXTRA_CARD_ID = "cardid";
    public static final String EXTRA_CARD_DATA = "carddata";
    public static final String EXTRA_DATA = "data";
    /**
     * Keyed by simple class name, so two subclasses with the same simple name share one entry; the
     * map lives only as long as the process.
     */
    public static Map<String, Boolean> providerState = new HashMap<>();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // intent is dereferenced without a null check.
        String action = intent.getAction();
        if (ACTION_CARD_UPDATE.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int cardid = extras.getInt(EXTRA_CARD_ID);
                // getInt returns 0 when the extra is missing, so this check also skips intents
                // without a card id.
                if (cardid > 0) {
                    onUpdate(context, CardManager.getInstance(), cardid);
                }
            }
        } else if (ACTION_CARD_ENABLE.equals(action)) {
            onEnabled(context);
            // State is recorded after the callback returns; if onEnabled throws, the class stays
            // unrecorded.
            providerState.put(getClass().getSimpleName(), true);
        } else if (ACTION_CARD_DISABLE.equals(action)) {
            onDisabled(context);
            providerState.put(getClass().getSimpleName(), false);
        } else if (ACTION_CARD_NOTIFY.equals(action)) {
            // TextUtils.equals is null-safe; any data other than "push", null included, goes
            // straight to onNotify.
            if (TextUtils.equals("push", intent.getStringExtra(EXTRA_DATA))) {
                Boolean cardEnable = providerState.get(getClass().getSimpleName());
                // null means no enable was seen yet, and it is treated the same as disabled.
                if (cardEnable != null && cardEnable) {
                    Log.d(TAG, toString() + " :ENABLED");
                    // The value passed here is always the string "push".
                    onNotify(context, intent.getStringExtra(EXTRA_DATA));
                } else {
                    Log.d(TAG, toString() + " :DISABLED");
                }
            } else {
                onNotify(context, intent.getStringExtra(EXTRA_DATA));
            }

        } else if (ACTION_CARD_REFRESH.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int cardid = extras.getInt(EXTRA_CARD_ID);
                // Same positive-id rule as the update branch; a missing id reads as 0.
                if (cardid > 0) {
                    onRefresh(context, CardManager.getInstance(), cardid);
                }
            }
        }
    }

    protected abstract void onEnabled(Context context);

    protected abstract void onDisabled(Context context);

    /**
     * Receives only positive card ids and the shared CardManager singleton, which can send new
     * card data back through updateCard.
     */
    protected abstract void onUpdate(final Context context, CardManager cardManager, int cardid);

    /**
     * when the card requires a refresh, it will receive the message.
     */
    protected void onRefresh(final Context context, CardManager cardManager, int cardid) {

    }

    /**
     * transfer
     */
    protected abstract void onNotify(final Context context, String data);

}
