package unnamed;

import android.text.TextUtils;

public class NumberParser {
    /**
     * Parse string to an integer. If an exception occurred, default value 0 will be returned.
     *
     * By default, the input will be treated as decimal.
     */
    public static int parseIntOrZero(String string) {
        return parseIntOrDefault(string, 0);
    }

    /**
     * Parse string to an integer. If an exception occurred, given default value will be returned.
     *
     * By default, the input will be treated as decimal.
     */
    public static int parseIntOrDefault(String string, int defaultValue) {
        return parseIntWithRadix(string, 10, defaultValue);
    }

    /**
     * Parse string to an integer. If an exception occurred, given default value will be returned.
     */
    public static int parseIntWithRadix(String string, int radix, int defaultValue) {
        // Null or empty input returns the default before trimming. Whitespace-only input trims to
        // "" and fails to parse, which also gives the default.
        if (TextUtils.isEmpty(string)) { return defaultValue; }
        string = string.trim();

        int value = defaultValue;
        try {
            if (radix == 16 || radix == 8) {
                // The 0x prefix is stripped for radix 8 as well. ("0x1F", 16) gives 31 and
                // ("0x17", 8) gives 15.
                if (string.startsWith("0x") || string.startsWith("0X")) {
                    string = string.substring(2);
                }

                // Out-of-range text such as ("80000000", 16) exceeds Integer.MAX_VALUE and falls
                // back to the default.
                value = Integer.parseInt(string, radix);
            }
            // Any radix other than 8, 10 or 16 parses nothing and returns the default.
            if (radix == 10) {
                value = Integer.parseInt(string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Parse string to an long. If an exception occurred, default value 0 will be returned.
     *
     * By default, the input will be treated as decimal.
     */
    public static long parseLongOrZero(String string) {
        return parseLongOrDefault(string, 0L);
    }

    /**
     * Parse string to an long. If an exception occurred, given default value will be returned.
     *
     * By default, the input will be treated as decimal.
     */
    public static long parseLongOrDefault(String string, long defaultValue) {
        return parseLongWithRadix(string, 10, defaultValue);
    }

    /**
     * Parse string to an long. If an exception occurred, given default value will be returned.
     */
    public static long parseLongWithRadix(String string, int radix, long defaultValue) {
        // Same rules as parseIntWithRadix, but values are checked against the long range.
        if (TextUtils.isEmpty(string)) { return defaultValue; }
        string = string.trim();

        long value = defaultValue;
        try {
            if (radix == 16 || radix == 8) {
                if (string.startsWith("0x") || string.startsWith("0X")) {
                    string = string.substring(2);
                }

                value = Long.parseLong(string, radix);
            }
            if (radix == 10) {
                value = Long.parseLong(string);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
