package com.dalrira.utils.update.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Signing certificates of the system, of this app and of an APK.
 */
public class Signatures {

    public interface LogConsumer {
        void accept(String str);
    }

    /**
     * Signatures of the platform package "android".
     */
    public static Signature[] getSystemSignatures(Context context) {
        return getSignatures(context, "android");
    }

    public static Signature[] getAppSignatures(Context context) {
        return getSignatures(context, context.getPackageName());
    }

    private static Signature[] getSignatures(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compares two sets of signatures the way PackageManager does and returns one of
     * {@link PackageManager#SIGNATURE_MATCH}, {@link PackageManager#SIGNATURE_NO_MATCH},
     * {@link PackageManager#SIGNATURE_NEITHER_SIGNED}, {@link PackageManager#SIGNATURE_FIRST_NOT_SIGNED}
     * and {@link PackageManager#SIGNATURE_SECOND_NOT_SIGNED}.
     */
    public static int compareSignatures(Signature[] s1, Signature[] s2) {
        boolean unsigned1 = s1 == null || s1.length == 0;
        boolean unsigned2 = s2 == null || s2.length == 0;
        if (unsigned1) {
            return unsigned2 ? PackageManager.SIGNATURE_NEITHER_SIGNED : PackageManager.SIGNATURE_FIRST_NOT_SIGNED;
        }
        if (unsigned2) {
            return PackageManager.SIGNATURE_SECOND_NOT_SIGNED;
        }
        HashSet<Signature> set1 = new HashSet<>(Arrays.asList(s1));
        HashSet<Signature> set2 = new HashSet<>(Arrays.asList(s2));
        return set1.equals(set2) ? PackageManager.SIGNATURE_MATCH : PackageManager.SIGNATURE_NO_MATCH;
    }

    /**
     * Hands one line per signature (index, SHA-1 of the certificate) to the consumer.
     */
    public static void dumpSignatures(String name, Signature[] signatures, LogConsumer consumer) {
        if (signatures == null) {
            consumer.accept(name + " signatures: none");
            return;
        }
        for (int i = 0; i < signatures.length; i++) {
            consumer.accept(name + " signature[" + i + "] sha1=" + sha1(signatures[i].toByteArray()));
        }
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "?";
        }
    }
}
