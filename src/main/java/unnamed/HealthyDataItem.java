/*
 * One step-count entry. updateFromJson reads its fields with optInt and optString, so missing keys
 * give 0 or "" instead of throwing. bindView passes the fields to a HealthyHolder and ignores any
 * other holder. hasData and matchesData both return true, so fillCards shows every item and
 * findItem returns the first item for any non-null key.
 */
package unnamed;

import com.dalrira.cardhostsdk.exception.CardFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthyDataItem extends CardData {
    private int steps = 0;
    private int step = -1;
    private int operateId = -1;
    private String link = "";
    private String title = "";

    public HealthyDataItem(CardDataSet set) {
        super(set);
    }
    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        Logger3.debug("HealthyData", "updateFromJson json = " + json);
        // The opt reads below overwrite every cleared field, so a JSON without "Step" leaves step
        // at 0, not at the -1 default.
        clearData();
        steps = json.optInt("currentSteps");
        step = json.optInt("Step");
        operateId = json.optInt("Operate_id");
        link = json.optString("Link");
        title = json.optString("Title");
    }

    @Override
    public void bindView(BaseHolder holder) throws CardFormatException {
        Logger3.debug("HealthyData", "fillViewHolder holder = " + holder);
        if (holder instanceof HealthyHolder) {
            ((HealthyHolder) holder).showStepInfo(steps, step, operateId, link, title);
        }
    }

    @Override
    protected void clearData() {
        steps = 0;
        step = -1;
        operateId = -1;
        link = "";
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public boolean matchesData(Object who) {
        return true;
    }
}
