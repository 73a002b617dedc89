package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays a full-screen ad view over an Activity's content and takes it away again. Some wrappers
 * call these show/dismiss, others showAdView/removeAdView.
 */
public class AdViewHelper {

    public static boolean showAdView(Activity activity, View adView) {
        if (activity == null || activity.isFinishing() || adView == null || adView.getParent() != null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        content.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    public static boolean show(Activity activity, View adView) {
        return showAdView(activity, adView);
    }

    public static void removeAdView(Activity activity, View adView) {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    public static void dismiss(Activity activity, View adView) {
        removeAdView(activity, adView);
    }
}
