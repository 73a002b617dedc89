package unnamed;

import android.view.View;

/**
 * Clears what an earlier ad left on a reused view: its click and touch handlers.
 */
public class ViewUtils {

    public static void reset(View view) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(null);
        view.setOnTouchListener(null);
        view.setClickable(false);
    }
}
