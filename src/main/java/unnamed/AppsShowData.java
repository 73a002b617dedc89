/*
 * Holds the app list and span count for one apps card. updateFromJson reads a "config" object for
 * the span and a "list" JSON array, which Gson turns into AppShow items. bindView then pushes the
 * span, the list and the display mode into an AppsShowHolder. The raw list text is remembered so
 * an identical list is not parsed twice. The display mode is set by the creating data set before
 * any binding.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalrira.cardhostsdk.exception.CardFormatException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsShowData extends CardData {

    /**
     * Kept across updates: a payload whose config lacks AS_Span leaves the last value in place.
     */
    private int span = 0; // Span个数
    /**
     * Compared against each new list text and not reset by clearData, so after a clear the same
     * text is skipped and dataList stays null until different list text arrives.
     */
    private String lastListJson; // 最近解析的list json
    private List<AppShow> dataList; // Data list
    private byte displayMode = 0; // 显示模式：0 或 1
    public void setDisplayMode(byte mode) {
        displayMode = mode;
    }
    protected AppsShowData(CardDataSet dataSet) {
        super(dataSet);
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        Logger3.debug("AppsShowData_","updateFromJson");
        if (json == null)
            return;

        // A JSONException from reading a key or parsing config is only printed; span keeps its old
        // value and an already read list is still processed.
        String listJson = null;
        String configJson = null;
        try {
            Iterator<String> keys = json.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = keys.next();
                    switch (key) {
                        case "config": // 界面配置参数
                            configJson = json.getString("config");
                            break;
                        case "list": // 数据列表
                            listJson = json.getString("list");
                            break;
                    }
                }
            }
            if (!TextUtils.isEmpty(configJson)) {
                    JSONObject config = new JSONObject(configJson);
                    if (config.has("AS_Span")) {
                        span = config.getInt("AS_Span");
                    }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A payload without a non-empty "list" leaves the current items untouched.
        if (TextUtils.isEmpty(listJson))
            return;

        // 检查与最后一次更新的成员是否相同
        if (TextUtils.equals(listJson,lastListJson)) {
            return;
        }

        // 更新成员
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            Type listType = new TypeToken<List<AppShow>>() {}.getType();

            // A parse failure is printed and the earlier dataList is kept.
            this.dataList = gson.fromJson(listJson, listType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded even when parsing threw, so the same text is not parsed again on the next
        // update.
        this.lastListJson = listJson;

        Logger3.debug("AppsShowData_","mDataList:"+(this.dataList == null ? "0" : this.dataList.size()));
    }

    @Override
    public void bindView(BaseHolder holder) throws CardFormatException {
        // Holders of other types are ignored, and with no items the holder keeps whatever it
        // showed before.
        if(!(holder instanceof AppsShowHolder)){
            return;
        }
        // 检查数据是否有效，无效则暂不刷新
        if (this.dataList == null || this.dataList.isEmpty()){
            return;
        }
        AppsShowHolder appsShowHolder = (AppsShowHolder)holder;
        appsShowHolder.setSpanCount(span);
        appsShowHolder.setData(dataList);
        appsShowHolder.setDisplayMode(displayMode);
    }

    @Override
    protected void clearData() {
        this.dataList = null;
    }

    @Override
    public boolean hasData() {
        return this.dataList != null && !this.dataList.isEmpty();
    }

    @Override
    public boolean matchesData(Object target) {
        // Always false, so no target is treated as matching this card's data.
        return false;
    }
}
