/*
 * Data set for the apps card shown with display mode 1. createItem builds each AppsShowData
 * through newAppsShowData, which sets the mode before returning the item. createHolderView
 * inflates card_apps_show_real_layout into an AppsShowHolder. updateFromJson adds nothing to the
 * parent's handling.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.exception.CardFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsShowDataSet extends CardDataSet {

    /**
     * columns goes unchanged to CardDataSet; CardFactory2 passes the card id here.
     */
    public AppsShowDataSet(int columns) {
        super(columns);
        Logger3.debug("AppsShowDataSet","AppsShowDataSet:"+columns);
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        super.updateFromJson(json);
    }

    /**
     * 创建卡片数据对象
     *
     * @param set 卡片数据集合
     * @return 卡片数据对象
     */
    protected AppsShowData newAppsShowData(CardDataSet set) {
        Logger3.debug("AppsShowDataSet","createData");
        AppsShowData data = new AppsShowData(set);
        // Mode 1 is the only data difference from AppsShowDataSetPure, which passes 0.
        data.setDisplayMode((byte) 1);
        return data;
    }
    @Override
    protected CardData createItem(CardDataSet set) {
        return newAppsShowData(set);
    }

    /**
     * 创建卡片视图
     *
     * @param inflater 充气工具
     * @param container 卡片容器
     * @param columns 列数
     * @return 卡片视图
     */
    @Override
    protected BaseCardHolder2 createHolderView(
            LayoutInflater inflater, CardContainer2 container, int columns) {
        return AppsShowHolder.create(
                inflater, R.layout.card_apps_show_real_layout, container, columns);
    }
}
