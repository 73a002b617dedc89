package unnamed;

import android.content.Context;

public final class DimenUtils {
    private DimenUtils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
