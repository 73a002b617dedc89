/*
 * Builds the query map shared by news requests: device values are put at construction and again on
 * each re-init, and the type id and qid are refreshed from ToutiaoConfig on every getParams call.
 * Every value is stored through String.valueOf, so a null becomes the text "null".
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 参数
 */
class ToutiaoParams {

    private Map<String, String> params = new HashMap<>();
    private Context context;

    ToutiaoParams(Context context) {
        this.context = context;
        addDeviceParams();
    }

    void addDeviceParams() {
        put("appver", SystemUtils.getVersionCode(context));
        put("ime", CryptoUtils2.encrypt(DeviceUtils4.getBestDeviceId(context)));
    }

    Map<String, String> getParams() {
        // Config values are put on each call, so a re-merged configuration reaches the next
        // request; the same map instance is returned each time.
        put("apptypeid", ToutiaoConfig.typeId);
        put("qid", ToutiaoConfig.qid);
        return params;
    }

    private void put(String key, Object value) {
        params.put(key, String.valueOf(value));
    }
}
