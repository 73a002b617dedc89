/*
 * Builds request signatures and device fingerprints as lowercase MD5 hex strings, and reads the
 * device ID and current time. getSignature and getM1 both feed their bytes through getMD5String,
 * which hashes and then hands the digest to bufferToHex for two-digit-per-byte formatting. getM1
 * relies on getDeviceID and returns an empty string when no ID can be read.
 */
package com.dalrira.cardmanagerutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import unnamed.Logger3;

public class ExpressUtils {
    /**
     * 获取签名
     */
    public static String getSignature(Map<String, String> map, String key) throws Exception {
        StringBuilder sb = new StringBuilder();

        // Copying into a TreeMap orders the pairs by key in natural String order, so the signature
        // does not depend on the caller's map order; a null key throws NullPointerException here.
        Map<String, String> resultMap = new TreeMap<String, String>(map); // 利用TreeMap自动排序
        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
            // Pairs are joined with no separator, and a null value is appended as "null"; for
            // {b=2, a=1} and key "k" the hashed text is "a=1b=2k".
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }

        sb.append(key);

        // The input is encoded as UTF-8 before hashing, so non-ASCII values give the same
        // signature on any device.
        return getMD5String(sb.toString().getBytes("UTF-8"));
    }

    /**
     * 计算MD5
     */
    private static String getMD5String(byte[] bytes) throws java.security.NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        return bufferToHex(digest, 0, digest.length);
    }

    /**
     * MD5 BYTE 转换成String
     */
    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuilder stringbuffer = new StringBuilder();
        int k = m + n;
        if (k > bytes.length) {
            k = bytes.length;
        }
        for (int l = m; l < k; l++) {
            // OR-ing with 0xFFFFFF00 forces eight hex digits so substring(6) always keeps the last
            // two: byte 0x0A gives "ffffff0a" then "0a", and byte -13 gives "fffffff3" then "f3".
            stringbuffer.append(Integer.toHexString(0xFFFFFF00 | bytes[l]).substring(6));
        }
        return stringbuffer.toString().toLowerCase(Locale.getDefault());
    }

    public static String getM1(Context ctx){
        String m1 = "";
        try{
            String deviceId = getDeviceID(ctx);
            if (deviceId != null) {
                // getBytes() here uses the platform default charset, unlike getSignature.
                m1 = getMD5String(deviceId.getBytes());
            }
        }catch(NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return m1;
    }

    /**
     * Milliseconds since the epoch as a decimal string.
     */
    public static String getCurrentTime() {
        return System.currentTimeMillis()+"";
    }


    @SuppressLint({"HardwareIds"})
    public static String getDeviceID(Context ctx) {
        String deviceId = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            Logger3.debug("ExpressUtils", "getDeviceID =");
            return null;
        }
        // Any exception thrown while reading the ID, such as a SecurityException when the
        // phone-state permission is missing, is reported as a null ID.
        try {
            Logger3.debug("ExpressUtils", "tm.getDeviceId()");
            deviceId = tm.getDeviceId();
            Logger3.debug("ExpressUtils", "getDeviceID =" + deviceId);
        } catch (Exception e) {
            Logger3.debug("ExpressUtils", "getDeviceID = null");
            return null;
        }
        return deviceId;
    }

}
