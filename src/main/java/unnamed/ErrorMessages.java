package unnamed;

import android.util.SparseArray;

/**
 * Texts for the account (UAC) error codes, shown by the account screens and carried in ErrorInfo.
 */
public class ErrorMessages {
    private static final SparseArray<String> messages = new SparseArray<String>();

    static {
        messages.put(1, "Request failed");
        messages.put(2, "Internal error");
        messages.put(1000, "Please enter a valid phone number");
        messages.put(1003, "Please enter a valid password (6 to 16 characters)");
        messages.put(1063, "Please enter the image code");
        messages.put(3000, "Network unavailable, please check the connection");
        messages.put(3002, "Unreadable server response");
        messages.put(3003, "Empty server response");
        messages.put(4001, "Malformed server response");
        messages.put(4003, "Account service not available");
        messages.put(4006, "Account service call failed");
        messages.put(4007, "Request could not be compressed");
        messages.put(4008, "Response could not be decompressed");
        messages.put(4011, "Operation not supported");
        messages.put(4013, "Invalid login result");
        messages.put(4014, "Account service timed out");
        messages.put(4015, "Account service stopped");
        messages.put(4017, "Missing or illegal parameter");
        messages.put(5000, "Please enter a valid account");
        messages.put(5001, "Wrong verification code");
        messages.put(5003, "Account data could not be saved");
        messages.put(5009, "Wrong account or password");
        messages.put(5010, "Please enter the verification code");
        messages.put(5011, "Wrong image code");
        messages.put(5013, "Phone number already bound");
        messages.put(5014, "Login expired, please log in again");
        messages.put(7020, "Verification by SMS code needed");
        messages.put(10001, "Cancelled");
    }

    /** A code with no text gives "Error <code>". */
    public static String getMessage(int code) {
        String message = messages.get(code);
        return message != null ? message : "Error " + code;
    }
}
