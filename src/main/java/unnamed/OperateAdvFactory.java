/*
 * Card data set for the operate-ad card: it keeps one OperateAdvItem in slot 0 and updates that
 * same item from each JSON block. It reports itself valid only while an item holds at least one
 * loaded ad, so the card stays hidden until an ad arrives.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.exception.CardFormatException;

import org.json.JSONException;
import org.json.JSONObject;

class OperateAdvFactory extends CardDataSet<OperateAdvItem> {

    @Override
    protected OperateAdvItem createItem(CardDataSet manager) {
        return createOperateAdv(manager);
    }

    public OperateAdvFactory(int size) {
        super(size);
    }

    @Override
    boolean isValid() {
        // Scans under the items lock and returns true as soon as one item holds an operate entry.
        synchronized (items) {
            for (OperateAdvItem item : items) {
                if (item.hasItems()) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    protected void parseItem(JSONObject json, int count)
            throws CardFormatException, JSONException {
        if (json == null) {
            return;
        }
        // Every block goes to slot 0, so count is ignored and later blocks update the same item
        // instead of adding new ones.
        OperateAdvItem data = getItem(0);
        if (data == null) {
            data = createOperateAdv(this);
            setItem(data, 0);
        }
        data.updateFromJson(json);
    }

    protected OperateAdvItem createOperateAdv(CardDataSet manager) {
        return new OperateAdvItem(manager);
    }

    @Override
    protected BaseCardHolder2 createHolderView(LayoutInflater inflater, CardContainer2 viewGroup,
                                              int typeId) {
        return OperateHolder.create(inflater, R.layout.operate_item, viewGroup, typeId);
    }
}
