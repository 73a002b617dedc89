package unnamed;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Null-safe string checks for the account side: equality, emptiness, containment, phone numbers and
 * e-mail addresses, and a masked form of secrets for the log.
 */
public class StringUtils4 {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean textEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean containsIgnoreCase(String s, String part) {
        return s != null && part != null && s.toLowerCase().contains(part.toLowerCase());
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    public static boolean isAllDigits(String s) {
        return !isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    /** A mainland mobile number: 11 digits starting with 1 and 3 to 9. */
    public static boolean isMobileNumber(String s) {
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    public static boolean isPhoneNumber(String s) {
        return !isEmpty(s) && Patterns.PHONE.matcher(s).matches();
    }

    public static boolean isEmail(String s) {
        return !isEmpty(s) && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /** Keeps the first and last two characters of a secret and masks the rest, for log lines. */
    public static String toLogString(String s) {
        if (s == null) {
            return "null";
        }
        if (s.length() <= 4) {
            return "****";
        }
        return s.substring(0, 2) + "****" + s.substring(s.length() - 2);
    }
}
