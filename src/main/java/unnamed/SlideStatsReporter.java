/*
 * Sends one analytics event per slide, SLIDE_ENTER or SLIDE_LEAVE, tagged with the caller and its
 * version, only once a permission check passes.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

class SlideStatsReporter {

    /**
     * Caches only a granted result; while it is false, the check runs again on each report.
     */
    private static boolean statsAvailable;

    void reportSlide(boolean enter, int caller, String callerVer) {
        if (isStatsAvailable(HostUtils.getAppContext())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("Caller", String.valueOf(caller));
            if (!TextUtils.isEmpty(callerVer)) {
                params.put("CallerVer", callerVer);
            } else {
                params.put("CallerVer", "UNKNOWN");
            }
            Analytics.trackEvent(HostUtils.getAppContext(), enter ? "SLIDE_ENTER" : "SLIDE_LEAVE", params);
        }
    }

    private static boolean isStatsAvailable(Context context) {
        if (statsAvailable) {
            return true;
        } else {
            if (context == null) {
                return false;
            } else {
                try {
                    // An exception keeps the cached false, so the event is skipped.
                    statsAvailable = PermissionChecker.isGranted(context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return statsAvailable;
        }
    }
}
