package unnamed;

import android.text.TextUtils;

/**
 * String helpers of the news list.
 */
public class StringUtils3 {

    /** The first value that is not empty; with none, the last value. */
    public static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return values.length == 0 ? null : values[values.length - 1];
    }
}
