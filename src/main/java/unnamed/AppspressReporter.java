package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events of the apps-press card (card 10/11 fed by the offers API), reported through Analytics.
 */
public class AppspressReporter {

    public static void reportPreRequest(Context context, boolean noviceRestricted, boolean networkOn) {
        Map<String, Object> params = new HashMap<>();
        params.put("novice", noviceRestricted);
        params.put("network", networkOn);
        Analytics.onEvent(context, "appspress_pre_request", params);
    }

    public static void reportUidRequest(Context context, boolean success) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", success);
        Analytics.onEvent(context, "appspress_uid_request", params);
    }

    public static void reportAdRequest(Context context, boolean success) {
        Map<String, Object> params = new HashMap<>();
        params.put("success", success);
        Analytics.onEvent(context, "appspress_ad_request", params);
    }

    public static void reportShow(Context context, String position, String index, String operateId, String provider) {
        Analytics.onEvent(context, "appspress_show", AppsShowReporter.itemParams(position, index, operateId, provider));
    }

    public static void reportClick(Context context, String position, String index, String operateId, String openType, String provider) {
        Map<String, Object> params = AppsShowReporter.itemParams(position, index, operateId, provider);
        params.put("open_type", openType);
        Analytics.onEvent(context, "appspress_click", params);
    }
}
