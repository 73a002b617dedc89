package unnamed;

import android.content.Context;

/**
 * Context facts that the news SDK reports.
 */
public final class ContextUtils {
    private ContextUtils() {
    }

    /** The extra sent with each statistics event: the host app recorded at init. */
    public static String getStatExtra(Context context) {
        return PrefsStore.getHostApp(context);
    }
}
