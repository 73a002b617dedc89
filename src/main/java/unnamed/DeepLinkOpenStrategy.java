/*
 * Opens a feed item through its deep-link URI when an installed activity can handle it, and then
 * marks the item's open way as "1". Otherwise it falls back to the parent webview opening. The URI
 * is parsed as an intent and narrowed to browsable, implicit resolution before launch.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalrira.news.model.FeedData;

import java.util.List;

public class DeepLinkOpenStrategy extends WebviewOpenStrategy {

    public static DeepLinkOpenStrategy newInstance() {
        return new DeepLinkOpenStrategy();
    }

    private DeepLinkOpenStrategy() {
    }

    @Override
    public void onOpen(Context context, FeedData data, Bundle bodyBundle) {
        if (tryDeepLink(context, bodyBundle, data.getDpUrl())) {
            data.setOpenWay("1");
        } else {
            super.onOpen(context, data, bodyBundle);
        }
    }

    private boolean tryDeepLink(Context context, Bundle bodyBundle, String dpUrl) {
        if (TextUtils.isEmpty(dpUrl)) {
            return false;
        }

        try {
            // Component and selector are cleared and URI grant flags stripped, so the intent can
            // match only through normal browsable resolution.
            Intent intent = Intent.parseUri(dpUrl, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(intent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            PackageManager pm = context.getPackageManager();

            // If no activity resolves, or parsing or launching throws, the method returns false
            // and onOpen takes the webview path.
            List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
            if (infos == null || infos.isEmpty()) {
                return false;
            }

            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            intent.putExtras(bodyBundle);
            context.startActivity(intent);

            return true;
        } catch (Exception e) {
            Logger3.error("DeepLinkOrWebviewOpenStrategy", "deep link open error:%s", e);
        }

        return false;
    }

}
