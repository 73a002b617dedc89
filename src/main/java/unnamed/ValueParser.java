package unnamed;

/**
 * Parses numbers from text read out of XML and config data.
 */
public class ValueParser {

    /** The number that {@code value} spells, or {@code defaultValue} when it is empty or no number. */
    public static long parseLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
