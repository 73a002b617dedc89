package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * The app's usage events (card stays, clicks, refreshes, dialogs). The statistics service that would
 * upload them is not part of this app: events are written to the log while the user allows the
 * user-experience programme ({@link #setEnabled}).
 */
public class Analytics {

    private static volatile boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void onEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    public static void onEvent(Context context, String event, Map<String, ?> params) {
        if (enabled && context != null) {
            Logger3.info("Analytics", "event %s %s", event, params == null ? "{}" : params);
        }
    }

    public static void onEventWithParams(Context context, String event, Map<String, ?> params) {
        onEvent(context, event, params);
    }

    public static void reportEvent(Context context, String event, Map<String, ?> params) {
        onEvent(context, event, params);
    }

    public static void report(Context context, String event, Map<String, ?> params) {
        onEvent(context, event, params);
    }

    public static void logEvent(Context context, String event, Map<String, ?> params) {
        onEvent(context, event, params);
    }

    public static void trackEvent(Context context, String event) {
        onEvent(context, event, null);
    }

    public static void trackEvent(Context context, String event, Map<String, ?> params) {
        onEvent(context, event, params);
    }

    public static void trackEventWithParams(Context context, String event, Map<String, ?> params) {
        onEvent(context, event, params);
    }
}
