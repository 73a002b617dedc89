package unnamed;

import android.webkit.URLUtil;

public abstract class StringValidator {

    public static boolean isValidAccount(String phoneNumberOrEmail) {
        // All-digit input is accepted only as a phone number, even when it would match the user
        // ID pattern.
        if (StringUtils4.isAllDigits(phoneNumberOrEmail)) {
            return StringUtils4.isPhoneNumber(phoneNumberOrEmail);
        }
        boolean isEmail = StringUtils4.isEmail(phoneNumberOrEmail);
        boolean isMobile = StringUtils4.isPhoneNumber(phoneNumberOrEmail);
        // User ID: 1 to 32 letters, digits, underscores or @.
        boolean isUserID = phoneNumberOrEmail.matches("^[a-zA-Z0-9_@]{1,32}$");

        return isMobile || isEmail || isUserID;
    }

    public static boolean isValidPassword(String password) {
        // Length 6 to 20 inclusive.
        return !StringUtils4.isEmpty(password)
                && password.length() >= 6
                && password.length() <= 20;
    }

    public static boolean isValidMobile(String mobile) {
        return StringUtils4.isMobileNumber(mobile);
    }

    /** An SMS or activation code: 4 to 8 digits. */
    public static boolean isValidAuthCode(String code) {
        return code != null && code.matches("\\d{4,8}");
    }

    public static boolean isValidUrl(String url) {
        return !StringUtils4.isEmpty(url)
                && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url) || url.startsWith("file:"));
    }
}
