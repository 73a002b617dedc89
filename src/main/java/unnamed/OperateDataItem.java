/*
 * Operate card item whose entries arrive as a JSON array string. Gson parses the string into
 * OperateData objects, which are sorted by position and then handed to an OperateHolder. Any parse
 * failure is logged and swallowed, leaving the item without entries.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrira.cardhostsdk.exception.CardFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateDataItem extends CardData {
    private String title;
    private List<OperateData> operateDataList = new ArrayList<>();

    protected OperateDataItem(CardDataSet manager) {
        super(manager);
        title = "";
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        Logger3.debug("OperateData", "updateFromJson json = " + json);
        // clearData empties and then nulls the list, so after a failed parse the list stays null
        // and hasData reports false.
        clearData();

        try {
            // A missing key gives an empty string through optString, and Gson returns null for
            // empty input, so the size call below throws and the catch leaves the list null.
            this.title = json.optString("title");
            String operateAry = json.optString("operateData");
            operateDataList = new Gson().fromJson(operateAry,
                                                  new TypeToken<List<OperateData>>() {
                                                  }.getType());

            Logger3.debug("OperateData", "updateFromJson mTitle = " + title + ", \ndatas = " + operateDataList
                    .size());
            // Sorts ascending by position; Collections.sort is stable, so entries with equal
            // positions keep their JSON order, e.g. positions 3, 1, 3 become 1, 3, 3.
            Collections.sort(operateDataList, new Comparator<OperateData>() {
                @Override
                public int compare(OperateData o1, OperateData o2) {
                    return compareOrder(o1, o2);
                }

                public int compareOrder(OperateData onecondition, OperateData anothercondition) {
                    int flag = 0;

                    if (onecondition.position < anothercondition.position) {
                        flag = -1;
                    } else if (onecondition.position > anothercondition.position) {
                        flag = 1;
                    }
                    return flag;
                }
            });
            if (operateDataList != null) {
                for (OperateData data : operateDataList) {
                    Logger3.debug("OperateData", "The order is ---> " + data.position);
                }
            }


        } catch (Exception e) {
            Logger3.error("OperateData", "", e);
            e.printStackTrace();
        }


    }

    @Override
    public void bindView(BaseHolder viewHolder) throws CardFormatException {
        if (viewHolder instanceof OperateHolder) {
            OperateHolder hotHolder = (OperateHolder) viewHolder;

            // A null or empty list leaves the holder with whatever it showed before.
            if (operateDataList != null && operateDataList.size() > 0) {
                hotHolder.setData(operateDataList);
                Logger3.debug("OperateData", "set ViewPager data");
            }
        }
    }

    @Override
    public boolean matchesData(Object data) {
        // Matched by title, which is an empty string when the key is absent.
        return this.title.equals(data);
    }

    @Override
    public boolean hasData() {
        return operateDataList != null && operateDataList.size() > 0;
    }

    @Override
    protected void clearData() {
        if (operateDataList != null) {
            operateDataList.clear();
            operateDataList = null;
        }
    }
}
