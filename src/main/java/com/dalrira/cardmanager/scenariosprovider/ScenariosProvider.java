/*
 * Card provider whose callbacks all have empty bodies: receiving a broadcast, updating a card,
 * enabling, disabling and notifying leave every card and the context unchanged.
 */
package com.dalrira.cardmanager.scenariosprovider;

import android.content.Context;
import android.content.Intent;

import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

public class ScenariosProvider extends CardProvider {
    public ScenariosProvider(){}

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @Override
    protected void onUpdate(Context context,CardManager cardManager, int cardId) {

    }

    @Override
    protected void onEnabled(Context context) {

    }

    @Override
    protected void onDisabled(Context context) {

    }

    @Override
    protected void onNotify(Context context, String msg) {

    }
}
