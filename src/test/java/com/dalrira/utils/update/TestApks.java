package com.dalrira.utils.update;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.zip.ZipInputStream;

/**
 * The test APKs in src/test/resources/update, made with aapt (package com.dalrira.cardmanager, and
 * org.example.other, both versionCode 6) and signed with jarsigner, and the installed app's
 * version and signatures.
 */
final class TestApks {
    static byte[] resource(String name) throws java.io.IOException {
        try (InputStream in = TestApks.class.getResourceAsStream("/update/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    static String md5(String name) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(resource(name))));
    }

    /** Copies an APK resource into a file. */
    static File write(String name, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(resource(name));
        }
        return file;
    }

    /** Sets the installed app's version code and signatures (those of the given APK, or other ones). */
    static void installed(Application app, int versionCode, Signature[] signatures) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
        info.signatures = signatures;
    }

    /** The certificate that signs the APK (its META-INF/UPDATE.RSA). */
    static Signature[] signaturesOf(String apk) throws Exception {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(resource(apk)))) {
            while (!zip.getNextEntry().getName().endsWith(".RSA")) {
            }
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificates(zip).iterator().next();
            return new Signature[]{new Signature(cert.getEncoded())};
        }
    }

    /**
     * Writes the APK to the file and lets PackageManager read it there: Robolectric parses the real
     * file's manifest, but can't verify a signature, so the APK's certificate is added to what it
     * parsed.
     */
    static File placeApk(Application app, String apk, File file) throws Exception {
        write(apk, file);
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
        info.signatures = signaturesOf(apk);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        return file;
    }
}
