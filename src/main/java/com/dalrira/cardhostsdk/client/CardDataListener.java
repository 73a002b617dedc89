package com.dalrira.cardhostsdk.client;

import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardmanager.aidl.ICardManagerCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import unnamed.CacheFacade;
import unnamed.Logger3;

/**
 * What the card registry service pushes to the host: each change is cached first, so a cold start
 * shows it, and then handed to the card model.
 */
public class CardDataListener extends ICardManagerCallback.Stub {
    private final CacheFacade cache;

    public CardDataListener(CacheFacade cache) {
        this.cache = cache;
    }

    @Override
    public void updateCardData(int id, String data) {
        cache.updateData(id, data);
        CardModel.getInstance().updateCardData(new int[]{id}, new String[]{data});
    }

    @Override
    public void enableCard(int id) {
        cache.updateEnabledCard(id, true);
        CardModel.getInstance().loadCard(id);
    }

    @Override
    public void disableCard(int id) {
        cache.updateEnabledCard(id, false);
        CardModel.getInstance().handleCardEvent(id);
    }

    @Override
    public void onCommand(String command) {
        try {
            // Commands are cached under their type: 1 is the colour scheme, 2 the refresh interval.
            cache.updateCommand(new JSONObject(command).getInt("type"), command);
            CardModel.getInstance().analyseCommand(command);
        } catch (JSONException e) {
            Logger3.error("Service", "bad command: " + command);
        }
    }

    @Override
    public void onCardPositionChanged(Map positions) {
        cache.updateCardPositions(positions);
        CardModel.getInstance().updatePosition(positions);
    }
}
