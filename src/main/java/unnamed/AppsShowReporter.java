package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events of the apps-show card (cloud data), reported through Analytics.
 */
public class AppsShowReporter {

    public static void reportPreRequest(Context context, boolean networkOn) {
        Map<String, Object> params = new HashMap<>();
        params.put("network", networkOn);
        Analytics.onEvent(context, "appsshow_pre_request", params);
    }

    public static void reportDisplay(Context context, String position, String index, String operateId, String provider) {
        Analytics.onEvent(context, "appsshow_display", itemParams(position, index, operateId, provider));
    }

    public static void reportClick(Context context, String position, String index, String operateId, String openType, String provider) {
        Map<String, Object> params = itemParams(position, index, operateId, provider);
        params.put("open_type", openType);
        Analytics.onEvent(context, "appsshow_click", params);
    }

    static Map<String, Object> itemParams(String position, String index, String operateId, String provider) {
        Map<String, Object> params = new HashMap<>();
        params.put("position", position);
        params.put("index", index);
        params.put("operate_id", operateId);
        params.put("provider", provider);
        return params;
    }
}
