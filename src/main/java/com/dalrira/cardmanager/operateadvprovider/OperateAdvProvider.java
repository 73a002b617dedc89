/*
 * Card provider whose only work is in onUpdate, which pushes the same fixed JSON array (an origin
 * plus a list of ids) to the card on every update. The other callbacks do nothing.
 */
package com.dalrira.cardmanager.operateadvprovider;

import android.content.Context;

import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

import unnamed.Logger3;

public class OperateAdvProvider extends CardProvider {

    @Override
    public void onEnabled(Context context) {

    }

    @Override
    public void onUpdate(Context context, CardManager cardManager, int cardType) {
        Logger3.debug("OperateAdvProvider", "onUpdate cardId = " + cardType);
        String result = "[{\"origin\":\"reaper\",\"mids\":[\"1160\",\"1161\",\"1162\",\"1163\",\"1164\"]}]";
        cardManager.updateCard(context, cardType, result);
    }

    @Override
    public void onDisabled(Context context) {

    }

    @Override
    public void onNotify(Context context, String data) {

    }
}
