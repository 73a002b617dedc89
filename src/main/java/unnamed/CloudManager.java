/*
 * Checks request arguments and forwards them to a new DirectCloudManager, one API at a time
 * through fetchApi or several in one combined request through fetchApiList.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class CloudManager {

    public void fetchApi(Context context, String api, ApiResultParser parser) {
        fetchApiWithBundle(context, api, null, parser);
    }

    private void fetchApiWithBundle(Context context, String api, Bundle bundle, ApiResultParser parser) {
        // A missing context, an empty API name or a null parser only logs and returns, and the
        // parser's onResult is never called.
        if (context == null || TextUtils.isEmpty(api) || parser == null) {
            Logger3.debug(TAG, "param is null api: " + api);
            return;
        }

        DirectCloudManager directCloudManager = new DirectCloudManager();
        directCloudManager.requestApi(context, api, bundle, parser);
    }

    public void fetchApiList(Context context, List<String> apiList, Bundle bundle, ApiResultParser parser) {
        // A null or empty list is dropped the same way, so callers get no callback at all.
        if (context == null || apiList == null || apiList.isEmpty() || parser == null) {
            Logger3.debug(TAG, "param is null apiList: " + apiList);
            return;
        }

        DirectCloudManager directCloudManager = new DirectCloudManager();
        directCloudManager.requestApiCombo(context, apiList, bundle, parser);
    }

    private static final String TAG = "CloudManager";
}
