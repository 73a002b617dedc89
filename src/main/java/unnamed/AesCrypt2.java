/*
 * Encrypts strings to bytes and decrypts bytes back to strings with AES in CBC mode. Both
 * directions derive the key the same way through deriveKey and use the same fixed 16-byte IV
 * field, so bytes encrypted here with a password decrypt here with that same password. Encoding
 * failures are logged and rethrown as GeneralSecurityException.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCrypt2 {

    private static final byte[] iv = new byte[16];

    public static String decrypt(String key, byte[] cipherText) throws GeneralSecurityException {
        try {
            SecretKeySpec keySpec = deriveKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            // With PKCS7 padding the ciphertext is rounded up to a whole number of 16-byte blocks;
            // doFinal strips that padding before the bytes are read as UTF-8.
            return new String(cipher.doFinal(cipherText), "UTF-8");
        } catch(UnsupportedEncodingException ex) {
            UacLog.errorWithThrowable("AESCrypt", "UnsupportedEncodingException ", ex);
            // Callers only need to catch GeneralSecurityException, because the encoding error is
            // wrapped as its cause.
            throw new GeneralSecurityException(ex);
        }
    }
    /**
     * The key is the SHA-256 digest of the password's UTF-8 bytes, so it is always 32 bytes and
     * selects AES-256, and the same password always yields the same key.
     */
    private static SecretKeySpec deriveKey(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");
    }
    public static byte[] encrypt(String key, String cleartext) throws GeneralSecurityException {
        try {
            SecretKeySpec keySpec = deriveKey(key);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            // Worked sizes: a 5-byte string encrypts to 16 bytes, and a 16-byte string to 32
            // bytes, since a full padding block is added.
            return cipher.doFinal(cleartext.getBytes("UTF-8"));
        } catch(UnsupportedEncodingException ex) {
            UacLog.errorWithThrowable("AESCrypt", "UnsupportedEncodingException ", ex);
            throw new GeneralSecurityException(ex);
        }
    }
}
