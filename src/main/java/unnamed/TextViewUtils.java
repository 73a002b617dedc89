/*
 * Shows a TextView with the given content, or hides it with GONE, which frees its layout space,
 * when there is nothing to show; a null view is ignored.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TextViewUtils {

    public static void setTextOrHide(TextView textView, String text) {
        if (textView == null)
            return;

        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public static void setTextOrHide(TextView textView, int value) {
        if (textView == null)
            return;

        if (value <= 0) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            // setText(int) reads the value as a string resource id, which is why zero or a
            // negative value hides the view.
            textView.setText(value);
        }
    }
}
