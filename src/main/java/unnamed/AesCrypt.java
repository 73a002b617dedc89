/*
 * AES in CBC mode with PKCS7 padding turns text into bytes and back, keyed by the SHA-256 hash of
 * a password string. Both public methods derive the key the same way and start the cipher with the
 * same static iv array, so bytes from encrypt decrypt only with the same password. A UTF-8
 * encoding failure is logged and rethrown as GeneralSecurityException, while cipher errors pass to
 * the caller unchanged.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCrypt {

    private final static byte[] iv = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static String decrypt(String password, byte[] cipherText) throws GeneralSecurityException {
        try {
            SecretKeySpec newKey = deriveKey(password);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(iv));
            // A wrong password or altered bytes usually surface here as a padding error, thrown as
            // a GeneralSecurityException subtype.
            byte[] bytes = cipher.doFinal(cipherText);
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UacLog.errorWithThrowable("AESCrypt","UnsupportedEncodingException ",e);
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * SHA-256 always yields 32 bytes, so the key is AES-256 sized, and it depends on the password
     * text alone.
     */
    private static SecretKeySpec deriveKey(String password)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");
    }


    @SuppressWarnings("unused")
    public static byte[] encrypt(String password, String plainText) throws GeneralSecurityException {
        try {
            SecretKeySpec newKey = deriveKey(password);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, new IvParameterSpec(iv));
            // Output is the UTF-8 length rounded up to the next multiple of 16: 5 bytes give 16,
            // and exactly 16 bytes give 32.
            return cipher.doFinal(plainText.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            UacLog.errorWithThrowable("AESCrypt","UnsupportedEncodingException ",e);
            throw new GeneralSecurityException(e);
        }
    }
}
