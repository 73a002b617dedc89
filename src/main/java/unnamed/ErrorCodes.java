/*
 * Classifies integer error codes: four codes count as retryable, and only 1051 counts as special.
 */
package unnamed;

public class ErrorCodes {

    public static boolean isRetryableCode(int errCode) {
        return (errCode == 1042
                || errCode == 1163
                || errCode == 1016
                || errCode == 1035);
    }

    public static boolean isSpecialCode(int errCode) {
        return errCode == 1051;
    }
}
