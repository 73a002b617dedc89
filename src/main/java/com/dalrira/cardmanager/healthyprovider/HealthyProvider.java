/*
 * Card provider that starts and stops step tracking through StepManager. Card updates and an
 * "enter" notification initialize it; disabling the card stops it.
 */
package com.dalrira.cardmanager.healthyprovider;

import android.content.Context;
import android.text.TextUtils;

import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

import unnamed.Logger3;
import unnamed.StepManager;

public class HealthyProvider extends CardProvider {
    @Override
    public void onEnabled(Context context) {}

    @Override
    public void onUpdate(Context context, CardManager cardManager, int cardType) {
        Logger3.debug("HealthyProvider", "HealthyProvider.onUpdate cardId = " + cardType);
        StepManager.getInstance().init(context);
    }

    @Override
    public void onDisabled(Context context) {
        Logger3.debug("HealthyProvider", "onDisabled");
        StepManager.getInstance().stopStep();
    }

    @Override
    public void onNotify(Context context, String data) {
        Logger3.debug("HealthyProvider", "onNotify data = " + data);
        // A "push" notification is ignored. Any other value, null included, stops step tracking,
        // since TextUtils.equals(null, "enter") is false.
        if (TextUtils.equals(data, "enter")) {
            StepManager.getInstance().init(context);
        } else if (!TextUtils.equals(data, "push")) {
            StepManager.getInstance().stopStep();
        }
    }
}
