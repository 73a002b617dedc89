/*
 * Builds a one-element JSON array describing a single entry (type 1 and a fixed act_uri) on a
 * background thread, then hands its string form to the shared CardManager for the card id that
 * onUpdate received. All updates from one instance go to a single-thread executor, so they run one
 * at a time in the order onUpdate was called. The other callbacks only log or do nothing.
 */
package com.dalrira.cardmanager.searchprovider;

import android.content.Context;

import com.dalrira.cardprovidersdk.CardManager;
import com.dalrira.cardprovidersdk.CardProvider;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger3;

public class SearchCardProvider extends CardProvider {
    private static final String TAG = "SearchCardProvider";
    /**
     * With a single worker, queued updates never overlap and are published in submission order.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void onEnabled(Context context) {
        Logger3.debug(TAG, "onEnabled: ");
    }

    @Override
    public void onUpdate(final Context context, CardManager cardManager, final int cardId) {
        Logger3.debug(TAG, "onUpdate: " + cardId);
        Runnable run = new Runnable() {
            @Override
            public void run() {
                JSONArray json = null;
                try {
                    json = new JSONArray();
                    final int TYPE = 1;
                    JSONObject obj = new JSONObject();
                    obj.put("type", TYPE);
                    obj.put("act_uri", "globalsearch://com.qihoo.search");
                    json.put(obj);
                } catch (JSONException e) {
                    Logger3.error(TAG, "", e);
                }
                Logger3.debug(TAG, "json: " + json.toString());

                // The string sent looks like [{"type":1,"act_uri":"..."}]. The static CardManager
                // instance is called here, not the cardManager parameter.
                CardManager.getInstance().updateCard(context, cardId, json.toString());
            }
        };

        executor.execute(run);
    }

    @Override
    public void onDisabled(Context context) {
        Logger3.debug(TAG, "onDisable: ");
    }

    @Override
    public void onNotify(Context context, String s) {
    }

}
