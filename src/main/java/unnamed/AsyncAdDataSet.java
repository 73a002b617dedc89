/*
 * Each loadAds call is posted through CardModel.postRunnable, and AdDataSet's loading runs when
 * that runnable does. This covers calls from updateFromJson and from AdDataSet.loadHeldAds.
 */
package unnamed;

import com.dalrira.cardhostsdk.exception.CardFormatException;
import com.dalrira.cardhostsdk.model.CardModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AsyncAdDataSet<T extends RotatingCardData> extends AdDataSet<T> {

    protected AsyncAdDataSet(int columnCount, int defaultSize, int maxSize) {
        super(columnCount, defaultSize, maxSize);
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        // Items are parsed first, so the posted load scans the updated list.
        super.updateFromJson(json);
        loadAds();
    }

    @Override
    protected void loadAds() {
        CardModel.getInstance().postRunnable(new Runnable() {
            @Override
            public void run() {
                AsyncAdDataSet.super.loadAds();
            }
        });
    }
}
