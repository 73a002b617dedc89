/*
 * Hashes a string or byte array with MD5 and returns the digest as lowercase hexadecimal, two
 * characters per byte. One MessageDigest is created when the class loads and is reused by every
 * call.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util2 {
    private static char hexDigits[] = { '0','1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b','c', 'd', 'e', 'f' };

    private static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger6.error("MD5Util", Md5Util2.class.getName()
                    + "init error, MessageDigest dont support MD5Util");
        }
    }

    public static String md5(String key) {
        return md5(key.getBytes());
    }

    /**
     * digest() returns the hash and also resets the shared instance, so each call starts from an
     * empty state. A 16-byte MD5 result becomes a 32-character string.
     */
    public static String md5(byte[] arr) {
        digest.update(arr);
        byte[] md5Hex = digest.digest();
        return toHex(md5Hex, md5Hex.length);
    }

    private static String toHex(byte[] bytes, int len) {
        StringBuffer buf = new StringBuffer(len * 2);
        int off = 0;
        int end = off + len;
        for (int i = off; i < end; i++) {
            appendHexByte(bytes[i], buf);
        }
        return buf.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // The high nibble is masked before shifting, so a negative byte cannot give a negative
        // index. For example, byte 0xA7 appends "a7".
        buf.append(hexDigits[(b & 0xf0) >> 4]).append(hexDigits[b & 0x0f]);
    }
}
