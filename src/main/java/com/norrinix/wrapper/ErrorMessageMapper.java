package com.norrinix.wrapper;

/**
 * Readable text for the error codes that ISDKWrapper's requester gives.
 */
public class ErrorMessageMapper {

    public static String getMessage(String platform, String code) {
        if ("0".equals(code)) {
            return platform + ": request error";
        } else if ("1".equals(code)) {
            return platform + ": request timed out";
        } else if ("2".equals(code)) {
            return platform + ": ad type not supported";
        } else if ("100".equals(code)) {
            return platform + ": ad came after the request expired";
        } else if ("201".equals(code)) {
            return platform + ": no ad";
        }
        return platform + ": error " + code;
    }
}
