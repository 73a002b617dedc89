package com.dalrira.utils.update.tools;

/**
 * Lenient parsing of the string values that the config center sends.
 */
public class LangUtils {

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /**
     * Returns defaultValue when the value is null or not a number.
     */
    public static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static float parseFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Trims the value; null stays null.
     */
    public static String trimString(String value) {
        return value == null ? null : value.trim();
    }
}
