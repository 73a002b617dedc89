package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One-way encoding of ids sent to servers, so that no raw id leaves the device.
 */
public final class CryptoUtils2 {
    private CryptoUtils2() {
    }

    /** The hex MD5 of the value ("" for an empty one). */
    public static String encrypt(String value) {
        return CryptoUtils.md5(value);
    }

    /** The URL as a UTF-8 form-encoded parameter value ("" for null). */
    public static String encodeUrl(String url) {
        try {
            return url == null ? "" : URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }
}
