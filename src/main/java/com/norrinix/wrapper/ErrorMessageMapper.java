package com.norrinix.wrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * Readable text for the error codes that ISDKWrapper's requester gives, and for the no-fill and
 * network codes that each platform's SDK answers with (looked up first, by platform).
 */
public class ErrorMessageMapper {
    private static final Map<String, String> PLATFORM_CODES = new HashMap<>();

    static {
        PLATFORM_CODES.put("facebook:1001", "no ad");
        PLATFORM_CODES.put("facebook:1000", "network error");
        PLATFORM_CODES.put("google:3", "no ad");
        PLATFORM_CODES.put("google:2", "network error");
        PLATFORM_CODES.put("inmobi:NO_FILL", "no ad");
        PLATFORM_CODES.put("inmobi:NETWORK_UNREACHABLE", "network error");
        PLATFORM_CODES.put("mopub:NO_FILL", "no ad");
        PLATFORM_CODES.put("mopub:NETWORK_NO_FILL", "no ad");
        PLATFORM_CODES.put("mopub:NO_CONNECTION", "network error");
        PLATFORM_CODES.put("mopub:CONNECTION_ERROR", "network error");
    }

    public static String getMessage(String platform, String code) {
        String platformMessage = PLATFORM_CODES.get(platform + ":" + code);
        if (platformMessage != null) {
            return platform + ": " + platformMessage;
        } else if ("0".equals(code)) {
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
