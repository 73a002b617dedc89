/*
 * Signs a string map by sorting its entries by key, joining each as key=value with no separator,
 * appending AdConfig.signKey, and returning the lowercase hex MD5 of the UTF-8 bytes.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtil {

    /**
     * 根据签名字段生成签名后的值
     */
    public static String sign(Map<String, String> data) throws Exception {
        // 对内置参数按照键名进行升序排序
        Map<String, String> result = new TreeMap<>();
        result.putAll(data);

        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, String>> es = result.entrySet();
        Iterator<Map.Entry<String, String>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String k = entry.getKey();
            String v = entry.getValue();
            // For example, appid=a and t=5 give appid=at=5 before the key is appended.
            sb.append(k).append("=").append(v);
        }

        String key = AdConfig.signKey;
        sb.append(key);

        return md5Hex(sb.toString().getBytes("UTF-8"));
    }

    /**
     * Returns null instead of throwing when signing fails.
     */
    public static String signSafe(Map<String, String> data) {
        try {
            return sign(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String md5Hex(byte[] src) throws NoSuchAlgorithmException {
        MessageDigest alg = MessageDigest.getInstance("MD5");
        byte[] digest = alg.digest(src);
        return toHexString(digest, 0, digest.length);
    }

    private static String toHexString(byte[] cs, int off, int len) {
        String result = "";
        for (int i = off; i < len + off && i < cs.length; i++) {
            // OR-ing with 0xFFFFFF00 forces eight hex digits, so substring(6) keeps exactly two,
            // e.g. byte 0x0A gives ffffff0a and then 0a.
            result += Integer.toHexString((cs[i] & 0xFF) | 0xFFFFFF00).substring(6);
        }
        return result.toLowerCase(Locale.getDefault());
    }
}
