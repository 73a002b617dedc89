package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrinix.common.log.Logger2;

/**
 * Counts the reaper's events in the shared preferences {@link #PREFS}, one counter per key:
 * display_&lt;slot&gt;, click_&lt;slot&gt;, and &lt;reportType&gt; or &lt;reportType&gt;_&lt;slot&gt;.
 * The counts wait there for the report upload; its server is not known.
 */
public class ReaperTracker {
    public static final String PREFS = "reaper_tracker";
    private static final String TAG = "ReaperTracker";
    private static final ReaperTracker INSTANCE = new ReaperTracker();

    public static ReaperTracker getInstance() {
        return INSTANCE;
    }

    public void track(Context context, DisplayEvent event) {
        count(context, "display_" + event.adSlotId, event.count);
    }

    public void track(Context context, ClickEvent event) {
        count(context, "click_" + event.adSlotId, event.count);
    }

    public void track(Context context, ReportEvent event) {
        count(context, event.adSlotId == null ? event.reportType
                : event.reportType + "_" + event.adSlotId, event.count);
    }

    private synchronized void count(Context context, String key, int n) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int total = prefs.getInt(key, 0) + n;
        prefs.edit().putInt(key, total).apply();
        Logger2.debug(TAG, key + " = " + total);
    }
}
