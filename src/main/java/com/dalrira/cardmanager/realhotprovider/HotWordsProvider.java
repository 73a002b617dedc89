package com.dalrira.cardmanager.realhotprovider;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

import unnamed.CardUpdater;
import unnamed.DomesticHotWordsProvider;
import unnamed.GoogleHotWordsProvider;
import unnamed.Logger3;
import unnamed.SystemUtils;

/**
 * Provider of the hot-words card (2). The hot-words API has an overseas host (Google updater) and a
 * domestic one (Domestic updater); the device's area picks one. A config push makes the commercial
 * links refresh.
 */
public class HotWordsProvider extends CardProvider {
    private static final String TAG = "HotWordsProvider";

    private CardUpdater createUpdater(Context context) {
        Context appContext = context.getApplicationContext();
        return SystemUtils.isOverseas(appContext) ? new GoogleHotWordsProvider(appContext)
                : new DomesticHotWordsProvider(appContext);
    }

    @Override
    protected void onEnabled(Context context) {
        Logger3.debug(TAG, "onEnabled");
    }

    @Override
    protected void onDisabled(Context context) {
        Logger3.debug(TAG, "onDisabled");
    }

    @Override
    protected void onUpdate(Context context, CardManager cardManager, int cardId) {
        Logger3.debug(TAG, "onUpdate: " + cardId);
        createUpdater(context).updateCard(context, cardManager, cardId);
    }

    @Override
    protected void onNotify(Context context, String data) {
        Logger3.debug(TAG, "onNotify: " + data);
        if (TextUtils.equals(data, "push")) {
            createUpdater(context).reset();
        }
    }
}
