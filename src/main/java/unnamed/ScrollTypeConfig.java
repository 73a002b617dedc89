/*
 * Reports whether the "scroll_type" setting in the private "getConfig" shared preferences still
 * holds its default value "0".
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class ScrollTypeConfig {
    public static boolean isScrollTypeDefault() {
        String scrollType = readScrollType();
        return TextUtils.equals(scrollType, "0");
    }

    private static String readScrollType() {
        Context context = SystemUtils.getAppContext();
        // Without an app context this returns null, and isScrollTypeDefault then gives false,
        // because TextUtils.equals(null, "0") is false.
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("getConfig", Context.MODE_PRIVATE);
        return sp.getString("scroll_type", "0");
    }
}
