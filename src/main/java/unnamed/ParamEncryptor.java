/*
 * Encrypts request parameter text with AES-128 in CFB mode and returns it as Base64. The key comes
 * from a random long. Its decimal form is left-padded with zeros to eight characters, joined to a
 * fixed suffix and MD5-hashed, and the first 16 hex characters become the key bytes.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密类
 */
class ParamEncryptor {

    /**
     * 加密入口
     *
     * @param content 明文
     * @param random  随机数
     * @return 密文
     */
    public static String encryptString(String content, Long random) throws Exception {
        // Null or empty text gives null instead of ciphertext.
        if (content == null || content.length() == 0) {
            return null;
        }

        byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);

        byte[] bytes = encryptBytes(contentBytes, random);

        // Base64 output is ASCII, so reading it as UTF-8 yields the same characters.
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 加密入口
     *
     * @param bytes  明文
     * @param random 随机数
     * @return 密文
     */
    public static byte[] encryptBytes(byte[] bytes, Long random) throws Exception {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        return base64Encode(
                aesEncrypt(
                        bytes,
                        padLeft(String.valueOf(random), 8) + "PARAM_KEY_SUFFIX_PLACEHOLDER"
                ));
    }

    private static byte[] aesEncrypt(byte[] bMsg, String szKey) throws Exception {
        if (bMsg == null || bMsg.length == 0) {
            return null;
        }

        // The 32-character hex digest is cut to 16 characters, whose 16 bytes form an AES-128 key.
        szKey = ParamEncryptor.md5Hex(szKey).substring(0, 16);

        // The IV is the same for every call; only the key changes with the random number.
        IvParameterSpec zeroIv = new IvParameterSpec("0102030405060708".getBytes());

        SecretKeySpec key = new SecretKeySpec(szKey.getBytes(), "AES");

        // CFB without padding keeps the ciphertext as long as the input, e.g. 20 bytes in, 20 out,
        // 28 Base64 characters.
        Cipher cipher = Cipher.getInstance("AES/CFB/NOPadding");

        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);

        return cipher.doFinal(bMsg);
    }

    private static byte[] base64Encode(byte[] bMsg) throws Exception {
        return Base64Coder.encode(bMsg);
    }

    private static String padLeft(String ori, int num) {
        // Only shorter strings are padded, e.g. "42" becomes "00000042" and "-5" becomes
        // "000000-5"; strings of eight or more characters are returned as is.
        if (ori.length() < num) {
            String padStr = "";
            for (int i = 0; i < num - ori.length(); i++) {
                padStr += "0";
            }
            ori = padStr + ori;
        }
        return ori;
    }

    public static String md5Hex(String str) throws Exception {
        if (str == null || str.length() == 0) {
            return "";
        }

        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        byte[] strTemp;
        strTemp = str.getBytes();

        MessageDigest mdTemp;

        mdTemp = MessageDigest.getInstance("MD5");

        mdTemp.update(strTemp);

        byte[] md = mdTemp.digest();
        int j = md.length;

        char buf[] = new char[j * 2];

        int k = 0;
        for (byte byte0 : md) {
            // The mask after >>> drops the sign extension of negative bytes, e.g. 0xAB gives 'a'
            // then 'b'; 16 digest bytes give 32 characters.
            buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
            buf[k++] = hexDigits[byte0 & 0xf];
        }

        return new String(buf);
    }
}
