/*
 * Encrypts and decrypts UTF-8 text with DES, using a key derived from a password string. The
 * string methods wrap the byte methods: cipher output goes through ByteCodec.encode, and encoded
 * input comes back through ByteCodec.decode. Each byte method builds a fresh cipher per call
 * through createCipher, which turns the password into key bytes with keyFromPassword. Failures
 * inside the byte methods are logged and returned as null rather than thrown.
 */
package unnamed;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@SuppressLint({"TrulyRandom"})
public class DESEncoder {
    private static Cipher cipher = null;

    static {
        // Looks up a DES cipher once at class load. On failure the field is left null and the
        // cause is logged, so class initialization still completes.
        try {
            cipher = Cipher.getInstance("DES");
            if (cipher == null) {
                UacLog.error("DESEncoder", "get cipher failed");
            }
        } catch (NoSuchPaddingException e) {
            cipher = null;
            UacLog.errorWithThrowable("DESEncoder", "get cipher failed(NoSuchPaddingException)", e);
        } catch (NoSuchAlgorithmException e2) {
            cipher = null;
            UacLog.errorWithThrowable("DESEncoder", "get cipher failed(NoSuchAlgorithmException)", e2);
        }
    }

    public static String encryptToString(String plain, String key) throws Exception {
        // Empty input gives an empty string. A null from ByteCodec.encode also gives an empty
        // string, so such a result does not by itself show whether encryption failed.
        if (StringUtils4.isEmpty(plain)) {
            return "";
        }
        byte[] encrypted = ByteCodec.encode(encryptBytes(plain, key));
        if (encrypted != null) {
            return new String(encrypted, "UTF-8");
        }
        return "";
    }

    public static byte[] encryptBytes(String plain, String key) {
        if (StringUtils4.isEmpty(plain)) {
            UacLog.warn("DESEncoder", "[plain:" + plain + "] encode failed(illegal parameter)");
            return null;
        }
        // Mode 1 is Cipher.ENCRYPT_MODE; decryptBytes passes 2, which is Cipher.DECRYPT_MODE.
        Cipher encryptCipher = createCipher(1, key);
        if (encryptCipher == null) {
            UacLog.error("DESEncoder", "create encrypt cipher failed");
            return null;
        }
        try {
            return encryptCipher.doFinal(plain.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            UacLog.errorWithThrowable("DESEncoder", "encode failed(UnsupportedEncodingException)", e);
            return null;
        } catch (IllegalBlockSizeException e2) {
            UacLog.errorWithThrowable("DESEncoder", "encode failed(IllegalBlockSizeException)", e2);
            return null;
        } catch (BadPaddingException e3) {
            UacLog.errorWithThrowable("DESEncoder", "encode failed(BadPaddingException)", e3);
            return null;
        }
    }

    private static Cipher createCipher(int encryptOrDecrypt, String key) {
        try {
            SecureRandom random = new SecureRandom();
            // DESKeySpec reads only the first 8 of the 32 derived bytes. Passwords that share
            // their first 8 UTF-8 bytes therefore produce the same key, and shorter passwords are
            // completed by the buffer's initial bytes.
            DESKeySpec desSpec = new DESKeySpec(keyFromPassword(key));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desSpec);
            // A new Cipher is built on every call, so callers never share one cipher's state.
            Cipher c = Cipher.getInstance("DES");
            c.init(encryptOrDecrypt, secretKey, random);
            return c;
        } catch (InvalidKeyException e) {
            UacLog.errorWithThrowable("DESEncoder", "create cipher failed(InvalidKeyException)", e);
            return null;
        } catch (NoSuchAlgorithmException e2) {
            UacLog.errorWithThrowable("DESEncoder", "create cipher failed(NoSuchAlgorithmException)", e2);
            return null;
        } catch (InvalidKeySpecException e3) {
            UacLog.errorWithThrowable("DESEncoder", "create cipher failed(InvalidKeySpecException)", e3);
            return null;
        } catch (NoSuchPaddingException e4) {
            UacLog.errorWithThrowable("DESEncoder", "create cipher failed(NoSuchPaddingException)", e4);
            return null;
        }
    }

    // Copies the password bytes over a 32-byte buffer of '0' characters.
    private static byte[] keyFromPassword(String password) {
        // Example: password "abc" overwrites bytes 0 to 2 and leaves bytes 3 to 31 at their
        // initial value. A 40-byte password keeps only its first 32 bytes, because the loop stops
        // at the shorter of the two lengths.
        byte[] result = new byte[]{(byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48, (byte) 48};
        try {
            byte[] passwordBytes = password.getBytes("UTF-8");
            int i = 0;
            while (i < result.length && i < passwordBytes.length) {
                result[i] = passwordBytes[i];
                i++;
            }
        } catch (Exception e) {
            // A null password makes getBytes throw, which lands here. The untouched buffer is then
            // returned, so the key becomes the fixed fill bytes.
            UacLog.errorWithThrowable("DESEncoder", "to 32 bytes failed(Exception)", e);
        }
        return result;
    }

    public static String decryptFromString(String encrypted, String key) throws Exception {
        // Empty input gives an empty string. A failed decryption, however, returns null from
        // decryptBytes, unlike the empty-string fallback in encryptToString.
        if (StringUtils4.isEmpty(encrypted)) {
            return "";
        }
        // The text is turned back into bytes and passed through ByteCodec.decode, which mirrors
        // the encode step in encryptToString.
        return decryptBytes(ByteCodec.decode(encrypted.getBytes("UTF-8")), key);
    }

    public static String decryptBytes(byte[] encrypted, String key) {
        if (encrypted == null || encrypted.length <= 0) {
            UacLog.warn("DESEncoder", "decode failed(illegal parameter)");
            return null;
        }
        Cipher encryptCipher = createCipher(2, key);
        if (encryptCipher == null) {
            UacLog.error("DESEncoder", "create decrypt cipher failed while decoding");
            return null;
        }
        try {
            // A wrong key or corrupted input typically surfaces as BadPaddingException. The
            // decrypted bytes are read as UTF-8 to match how encryptBytes converted the plain
            // text.
            return new String(encryptCipher.doFinal(encrypted), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UacLog.errorWithThrowable("DESEncoder", "decode failed(UnsupportedEncodingException)", e);
            return null;
        } catch (IllegalBlockSizeException e2) {
            UacLog.errorWithThrowable("DESEncoder", "decode failed(IllegalBlockSizeException)", e2);
            return null;
        } catch (BadPaddingException e3) {
            UacLog.errorWithThrowable("DESEncoder", "decode failed(BadPaddingException)", e3);
            return null;
        }
    }
}
