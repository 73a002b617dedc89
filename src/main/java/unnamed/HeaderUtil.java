/*
 * Builds one device description string of fixed-order key_value fields joined by ampersands. The
 * values come from the telephony service, from system properties read through reflection, from a
 * sysfs eMMC file, from /proc/meminfo, from file system sizes and from MD5 hashes of telephony
 * identifiers. Most helpers catch their own failures and fall back to an empty string or "0", so a
 * missing file, property or permission blanks one field instead of failing the header. getHeader
 * is the entry point without logging; buildHeader can also log the result.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Locale;

public class HeaderUtil {

    private static final String TAG = "QdasHeaderUtil";

    /**
     * 获取正常资讯header
     */
    public static String getHeader(final Context context) {
        return buildHeader(context, false);
    }

    /**
     * 获取正常资讯header
     */
    public static String buildHeader(final Context context, final boolean showLog) {
        // All service lookups and permission checks below use the application context rather than
        // the one passed in.
        Context mContent = context.getApplicationContext();

        String co = getUserCountry(mContent);
        String em;
        String ve;
        String se;
        String cp;
        String sid;
        String rom;
        String ram;
        String qm1;
        String qm2;
        String qm3;
        String qm4;
        String qm5;

        co = TextUtils.isEmpty(co) ? "" : co;

        em = getEmmcCid();

        ve = getSystemProperty("ro.qiku.version.release");

        se = getSystemProperty("ro.serialno");

        // The cp field is left empty when the product type property is "ME", and is read from a
        // property otherwise.
        if (isMeProduct()) {
            cp = "";
        } else {
            cp = getSystemProperty("ro.boot.cpuid");
        }

        // The sid field is always sent empty.
        sid = "";

        rom = getTotalStorageMb();

        ram = getTotalMemoryMb();

        // getDeviceIds always returns five elements, so these indexes are in range even when
        // nothing could be read.
        String[] qm = getDeviceIds(mContent);
        qm1 = qm[0];
        qm2 = qm[1];
        qm3 = qm[2];
        qm4 = qm[3];
        qm5 = qm[4];
        // Values are inserted without escaping, in this fixed order, e.g. "co_us&em_…&qm5_", with
        // an empty value after the last underscore when nothing was read.
        String mHeader =
                "co_" + co +
                        "&em_" + em +
                        "&ve_" + ve +
                        "&se_" + se +
                        "&cp_" + cp +
                        "&sid_" + sid +

                        "&rom_" + rom +
                        "&ram_" + ram +
                        "&qm1_" + qm1 +
                        "&qm2_" + qm2 +
                        "&qm3_" + qm3 +
                        "&qm4_" + qm4 +
                        "&qm5_" + qm5;

        if (showLog) Log.d(TAG, "Header tag is \n " + mHeader);

        return mHeader;
    }

    private static boolean isMeProduct() {
        String productType = getSystemProperty("ro.qiku.product.type");
        return "ME".equals(productType);
    }

    /**
     * Prefers the SIM country, and tries the network country only on non-CDMA phones. Either value
     * must be exactly two characters and is lowercased with Locale.US, so the result doesn't vary
     * with the device locale; e.g. "US" becomes "us". Any other value, or any exception, gives "".
     */
    private static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                final String simCountry = tm.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) {
                    // SIM country code is available
                    return simCountry.toLowerCase(Locale.US);
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    // not a CDMA phone
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) {
                        // network country code is available
                        return networkCountry.toLowerCase(Locale.US);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getUserCountry() exception: " + e.toString());
        }
        return "";
    }

    /**
     * Takes at most 1024 bytes from a single read and trims them, so a trailing newline is
     * dropped. A missing file or any throwable leaves the result empty.
     */
    private static String getEmmcCid() {
        String cid = "";
        File file = new File("/sys/block/mmcblk0/device/cid");
        if (file.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                byte[] readBuffer = new byte[1024];
                int readLen = inputStream.read(readBuffer);
                if (readLen != -1) {
                    cid = new String(readBuffer, 0, readLen, "utf-8");
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage());
            } finally {
                closeQuietly(inputStream);
            }

        }
        return cid.trim();

    }

    /**
     * Parses the second whitespace-separated token of the first meminfo line as kilobytes and
     * converts it to whole megabytes.
     */
    private static String getTotalMemoryMb() {

        String result = "0";
        long totalMemorySize = 0L;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            String line = reader.readLine();
            // If the file is empty the size stays 0 and the result is "0".
            if (line != null) {
                String[] items = line.split("\\s+");
                // E.g. "MemTotal: 3915776 kB" gives 3915776 × 1024 bytes, which the next lines
                // turn back into 3824 MB.
                totalMemorySize = Long.valueOf(items[1]) * 1024L;
            }

            double _totalMemorySize = totalMemorySize / 1024.0 / 1024.0;
            result = String.valueOf((int) _totalMemorySize);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            closeQuietly(reader);
        }
        return result;
    }

    /**
     * Adds block size times block count for each of the three paths that exists, then truncates to
     * megabytes; e.g. 262144 blocks of 4096 bytes is 1024 MB. Any exception keeps "0", even when
     * some paths were already counted.
     */
    private static String getTotalStorageMb() { // ROM storage
        String result = "0";
        long storageSize = 0L;
        String[] systemPaths = {"/system", Environment.getDataDirectory().getAbsolutePath(),
                "/cache"};

        try {
            for (String path : systemPaths) {
                File file = new File(path);
                if (file.exists()) {
                    StatFs stats = new StatFs(path);
                    long blockSize = stats.getBlockSize();
                    long totalBlocks = stats.getBlockCount();
                    storageSize += blockSize * totalBlocks;
                }
            }

            double _storageSize = storageSize;

            double size = _storageSize / 1024.0 / 1024.0;

            result = String.valueOf((int) size);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        return result;
    }

    /**
     * Returns the lowercase 32-character hex MD5 of the string's bytes, or "" for null or empty
     * input or a digest failure.
     */
    private static String md5(String phoneid) {
        if (TextUtils.isEmpty(phoneid)) {
            return "";
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(phoneid.getBytes());
            byte[] digest = md5.digest();
            StringBuilder builder = new StringBuilder("");
            byte[] bytes = digest;
            int length = digest.length;

            for (int i = 0; i < length; ++i) {
                byte b = bytes[i];
                int value = b;
                // Java bytes are signed, so adding 256 maps them to 0–255; e.g. -1 becomes 255 and
                // prints as "ff".
                if (b < 0) {
                    value = b + 256;
                }

                // Pads single hex digits so every byte takes two characters; e.g. 10 prints as
                // "0a".
                if (value < 16) {
                    builder.append("0");
                }

                builder.append(Integer.toHexString(value));
            }

            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Calls the static SystemProperties.get(key, default) by reflection, which is why the invoke
     * target is null. An unset key yields the "" default, and a reflection failure is logged and
     * also gives "".
     */
    private static String getSystemProperty(String key) {
        String value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, key, ""));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return value;
    }


    /**
     * Closes a possibly null resource, and logs and swallows anything thrown.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Fills a five-slot array with hashed telephony identifiers and leaves "" where a value is
     * missing or unreadable. The telephony methods are looked up by reflection at run time.
     */
    private static String[] getDeviceIds(Context context) {
        Object qm = new String[]{"", "", "", "", ""};
        if (!hasPhoneStatePermission(context)) {
            Log.w(TAG, "Do not has  phone state permission");
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                try {
                    // Before Lollipop only slot 0 is filled, from getDeviceId. From Lollipop on,
                    // slots 0–3 come from getImei with indexes 0 to 3.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        ((String[]) qm)[0] = md5((String) telephonyManager.getClass().getMethod("getDeviceId", new Class[0]).invoke(telephonyManager));
                    } else {
                        Method getImei = telephonyManager.getClass().getMethod("getImei", new Class[]{Integer.TYPE});
                        ((String[]) qm)[0] = md5((String) getImei.invoke(telephonyManager, new Object[]{Integer.valueOf(0)}));
                        ((String[]) qm)[1] = md5((String) getImei.invoke(telephonyManager, new Object[]{Integer.valueOf(1)}));
                        ((String[]) qm)[2] = md5((String) getImei.invoke(telephonyManager, new Object[]{Integer.valueOf(2)}));
                        ((String[]) qm)[3] = md5((String) getImei.invoke(telephonyManager, new Object[]{Integer.valueOf(3)}));
                    }

                    ((String[]) qm)[4] = md5((String) telephonyManager.getClass().getMethod("getMeid", new Class[0]).invoke(telephonyManager));
                } catch (Exception e) {
                    // One exception ends the whole block. Slots filled before it keep their
                    // hashes, and the rest stay empty.
                    Log.e(TAG, "Exception is" + e.toString());
                }
            }
        }

        return (String[]) qm;
    }

    /**
     * Below Lollipop no check is made. Otherwise either of the two phone-state permissions is
     * enough.
     */
    private static boolean hasPhoneStatePermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED || context.checkCallingOrSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }
}
