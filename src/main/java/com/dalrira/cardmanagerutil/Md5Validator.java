/*
 * Checks whether a file's MD5 digest matches an expected hex string, hashing the file in 1024-byte
 * chunks and treating any failure as a mismatch.
 */
package com.dalrira.cardmanagerutil;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Validator {
    public static boolean validator(File filePath, String md5Value) {
        String tmp = generateMd5(filePath);
        // Returns true only when hashing succeeded, the expected value is non-empty, and both
        // match ignoring case, so an upper-case expected digest still passes.
        if (tmp != null &&!TextUtils.isEmpty(md5Value) && tmp.equalsIgnoreCase(md5Value)) {
            return true;
        }
        return false;
    }
    private static String generateMd5(File filePath){
        FileInputStream in = null;
        // A null path, a directory or a missing file yields null, which validator treats as a
        // mismatch.
        if(filePath == null || !filePath.isFile()) {
            return null;
        }
        final int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];
        int length = -1;
        try{
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            while((length = in.read(buf, 0, BUFFER_SIZE)) != -1){
                messageDigest.update(buf, 0, length);
            }

            // BigInteger drops leading zero bytes, so "%032x" pads back to the full 32 digits; a
            // digest starting 0x00 would otherwise lose two characters.
            return String.format("%032x", new BigInteger(1, messageDigest.digest()));

        }catch(Exception e){
            Log.e("Md5Validator","generate md5 failed!");
            e.printStackTrace();
        }finally{
            if(in != null){
                try{
                    in.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
