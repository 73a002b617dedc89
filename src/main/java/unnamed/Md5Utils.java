/*
 * Computes MD5 digests of byte arrays or strings and renders them as uppercase hex. md5Hex and
 * md5String pass their input through digest and then toHex. An empty or null byte array, or a
 * missing algorithm, yields null at each step rather than an exception.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    public static byte[] md5(byte[] input)
    {
        return digest(input, "MD5");
    }


    public static String md5String(String input)
    {
        // Uses the platform default charset, so non-ASCII text hashes as whatever bytes that
        // charset produces; a null string throws here.
        return md5Hex(input.getBytes());
    }
    public static String md5Hex(byte[] input)
    {
        return toHex(md5(input));
    }


    private static String toHex(byte[] digest) {
        if(digest == null){
            return null;
        }
        int iter = digest.length;
        if(iter<=0){
            return null;
        }
        // Each byte becomes two characters, so a 16-byte MD5 digest gives a 32-character string.
        char[] hexDigest =  new char[iter << 1];
        int j = 0;
        for(int i = 0; i < iter; i++) {
            // The mask is needed because a byte widens with its sign: byte 0xA5 is -91, and only
            // the low four bits of the shifted value give the high nibble A, so the pair is "A5".
            hexDigest[j++] = HEX_DIGITS[(digest[i] >>> 4) & 0x0f];
            hexDigest[j++] = HEX_DIGITS[digest[i] & 0x0f];
        }
        return new String(hexDigest);
    }
    
    private static byte[] digest(byte[] input, String algorithm)
    {
        // Returns null rather than hashing empty input, so callers get null and not the digest of
        // zero bytes.
        if(input==null || input.length<=0)
        {
            return null;
        }

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        messageDigest.update(input);
        return messageDigest.digest();
    }
}
