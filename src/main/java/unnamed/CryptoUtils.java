package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * MD5摘要（十六进制）
     */
    public static String md5(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String key = "";
        return md5Salted(content, key);
    }

    /**
     * 多次加密
     *
     * @param content 要加密的内容
     * @param times   首次加密后再加密的次数
     * @return 加密后的密文
     */
    public static String md5Iterated(String content, int times) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        String result = md5(content);
        for (int i = 0; i < times; i++) {
            result = md5(result);
        }

        return result;
    }

    /**
     * AES加密（Advanced Encryption Standard）,此方法加密解密均是使用的CBC方式
     *
     * @param content 要加密的正文
     * @param key     加密秘钥
     * @param type    加密模式:1-加密;其他-解密
     * @return 加密结果串
     */
    public static String aesCrypt(String content, String key, int type) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(),"AES");
        IvParameterSpec iv = new IvParameterSpec(key.getBytes(),0,16); // 初始化向量为key前16字节

        byte[] raw;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 采用AES加密，密钥为key，加密模式为CBC，填充格式PKCS5Padding
            if (type == 1) { // 加密
                raw = content.getBytes("utf-8");
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
                byte[] encrypted = cipher.doFinal(raw);

                return Base64.encodeToString(encrypted, Base64.DEFAULT);

            } else { // 解密
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);// 设置为解密模式
                raw = Base64.decode(content, Base64.DEFAULT);
                byte[] originBytes = cipher.doFinal(raw);

                return new String(originBytes);
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String md5Salted(String content, String key) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // Create MD5 Hash
        try {
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update((content + key).getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}
