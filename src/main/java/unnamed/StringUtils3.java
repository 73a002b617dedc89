package unnamed;

import android.text.TextUtils;

/**
 * String helpers of the news list.
 */
public final class StringUtils3 {
    private StringUtils3() {
    }

    /** The first value that is not empty; when all are empty, the last value as it is. */
    public static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return values.length == 0 ? null : values[values.length - 1];
    }
}
