package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own ad statistics: each request, fill, show and click of a slot (mid), with the ad
 * source ("5" is the reaper) and an extra text, as an Analytics event.
 */
public class AdStatReporter {

    public static void reportAdRequest(Context context, String mid, String source, String extra) {
        report(context, "ad_request", mid, source, extra);
    }

    public static void reportAdFill(Context context, String mid, String source, String extra) {
        report(context, "ad_fill", mid, source, extra);
    }

    public static void reportAdShow(Context context, String mid, String source, String extra) {
        report(context, "ad_show", mid, source, extra);
    }

    public static void reportAdClick(Context context, String mid, String source, String extra) {
        report(context, "ad_click", mid, source, extra);
    }

    private static void report(Context context, String event, String mid, String source, String extra) {
        Map<String, String> params = new HashMap<>();
        params.put("mid", mid);
        params.put("source", source);
        if (extra != null) {
            params.put("extra", extra);
        }
        Analytics.onEvent(context, event, params);
    }
}
