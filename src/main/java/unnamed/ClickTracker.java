package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Reports the search screen's usage events (page time, shows and taps) to logcat under the tag
 * "ClickTracker", while the user-experience setting leaves it enabled.
 */
public final class ClickTracker {
    private static final String TAG = "ClickTracker";
    private static volatile boolean enabled = true;

    private ClickTracker() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    private static void report(String event, String detail) {
        if (enabled) {
            Log.i(TAG, detail == null ? event : event + " " + detail);
        }
    }

    public static void onResume(Context context) {
        report("resume", context.getClass().getName());
    }

    public static void onPause(Context context) {
        report("pause", context.getClass().getName());
    }

    public static void onPageStart(Context context, String page) {
        report("page_start", page);
    }

    public static void onPageEnd(Context context, String page) {
        report("page_end", page);
    }

    public static void onSearchAction() {
        report("search_action", null);
    }

    public static void trackWebSearch() {
        report("web_search", null);
    }

    public static void trackHistoryShow() {
        report("history_show", null);
    }

    public static void trackHistoryClick() {
        report("history_click", null);
    }

    public static void onLocalAppShow() {
        report("local_app_show", null);
    }

    public static void trackRecommendAppClick() {
        report("app_click", null);
    }

    public static void onContactTitleClick() {
        report("contact_title_click", null);
    }

    public static void onContactItemClick() {
        report("contact_item_click", null);
    }

    public static void trackResultContactClick() {
        report("result_contact_click", null);
    }

    public static void onLatelyContactShow() {
        report("lately_contact_show", null);
    }

    public static void onLatelyContactClick() {
        report("lately_contact_click", null);
    }

    public static void onSmsTitleClick() {
        report("sms_title_click", null);
    }

    public static void trackSmsClick() {
        report("sms_click", null);
    }

    public static void trackNewsShow() {
        report("news_show", null);
    }

    public static void trackHotWordSelected() {
        report("hotword_selected", null);
    }

    public static void trackHotWordClick(Map<String, String> attrs) {
        report("hotword_click", String.valueOf(attrs));
    }

    public static void trackWebLoaded(Map<String, String> attrs) {
        report("web_loaded", String.valueOf(attrs));
    }

    public static void trackWebOpen() {
        report("web_open", null);
    }

    public static void trackAppShow(Map<String, String> attrs) {
        report("app_show", String.valueOf(attrs));
    }

    public static void trackAppClick(Map<String, String> attrs) {
        report("app_click", String.valueOf(attrs));
    }
}
