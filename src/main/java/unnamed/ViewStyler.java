/*
 * Static helpers that apply a text size, text color or background color unless the value is -1,
 * which marks a style as unset.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

/**
 * 用于实现对控件的样式修改，所有的样式实现都应该调用这里
 */
public class ViewStyler {
    public static void applyTextSize(TextView view, float value) {
        if (isUnset(value)) {
            return;
        }
        view.setTextSize(value);
    }

    public static void applyTextColor(TextView view, int value) {
        // Color ints are widened to float for the check; -1 converts exactly, so only -1 counts as
        // unset.
        if (isUnset(value)) {
            return;
        }
        view.setTextColor(value);
    }

    public static void applyBackgroundColor(View view, int value) {
        if (isUnset(value)) {
            return;
        }
        view.setBackgroundColor(value);
    }

    // -1 表示未设置该样式
    private static boolean isUnset(float value) {
        return -1 == value;
    }
}
