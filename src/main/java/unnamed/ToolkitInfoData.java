/*
 * Card data that maps its JSON to a DeviceStatus with Gson and passes that model to a
 * ToolkitCardHolder for drawing its meters. It always reports data and matches any value, and
 * clearing keeps the model.
 */
package unnamed;

import com.dalrira.cardhostsdk.exception.CardFormatException;
import com.dalrira.cardmanagerutil.GsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolkitInfoData extends CardData {
    private DeviceStatus model;

    protected ToolkitInfoData(CardDataSet ds) {
        super(ds);
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException,
            JSONException {
        UacLog.debug("Card", "updateFromJson json = " + json);
        // The object is turned back into a string so Gson can map it to DeviceStatus, replacing
        // any earlier model.
        model = GsonUtil.get().fromJson(json.toString(), DeviceStatus.class);
    }

    @Override
    public void bindView(BaseHolder holder) throws CardFormatException {
        UacLog.debug("Card", "fillViewHolder holder = " + holder);
        // Other holder types are ignored.
        if (holder instanceof ToolkitCardHolder) {
            ToolkitCardHolder h = (ToolkitCardHolder) holder;
            h.updateMeters(model);
        }
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public boolean matchesData(Object data) {
        return true;
    }

    @Override
    protected void clearData() {
    }

}
