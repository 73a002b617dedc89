/*
 * Passes a layout type and JSON string straight to the shared CardModel; any JSONException
 * propagates to the caller.
 */
package unnamed;

import com.dalrira.cardhostsdk.model.CardModel;

import org.json.JSONException;

public class CardDataSender {
    public CardDataSender() {
    }

    public void sendCardData(int layoutType, String jsonString) throws JSONException {
        CardModel.getInstance().addCardData(layoutType, jsonString);
    }
}
