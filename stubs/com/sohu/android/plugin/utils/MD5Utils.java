/*
 * Stand-in for the news plugin SDK (com.sohu.android.plugin, not served on Maven Central): MD5 as lower-case hex.
 */
package com.sohu.android.plugin.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5Utils {
    public static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
