package unnamed;

import com.dalrira.cardhostsdk.exception.CardFormatException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡片代理：
 * 1、{@link #updateFromJson(JSONObject)} 用于根据json更新卡片相关数据
 * 2、{@link #bindView(BaseHolder)} 用于设置卡片容器要显示的内容
 *
 */
public interface CardContract {

    /**
     * 根据json更新内部数据
     *
     * @param json 卡片数据
     */
    void updateFromJson(JSONObject json) throws CardFormatException, JSONException ;

    /**
     * 设置卡片容器要显示的内容
     *
     * @param rawHolder 卡片容器
     */
    void bindView(BaseHolder rawHolder) throws CardFormatException ;
}
