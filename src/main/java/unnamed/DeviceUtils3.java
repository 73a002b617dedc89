/*
 * Builds a device identifier by joining the telephony device ID, the Android ID and the serial
 * number, hashing the result to a hex MD5 string, and caching it in a static field for later
 * calls. Each source is read inside its own try block and yields null on failure instead of
 * throwing. The serial number is read through reflection.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils3 {
    /**
     * Public and static, so it is set once per process by getDeviceUniqueId; a null or empty value
     * makes the next call recompute it.
     */
    public static String  cachedDeviceId;

    @SuppressLint({ "HardwareIds" })
    public static String getDeviceId(Context context) {
        String str = null;
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            Log.d("DeviceUtils","getDeviceID =");
            return null;
        }

        try {
            // This call can throw, for example SecurityException without READ_PHONE_STATE, and any
            // exception becomes a null result.
            str = telephonyManager.getDeviceId();
            Log.d("DeviceUtils","getDeviceID ="+str);
        } catch (Exception e) {
            str = null;
            Log.d("DeviceUtils","getDeviceID = null");
        }
        return str;
    }

    public static String getAndroidId(Context context) {
        String androidid = null;

        try {
            androidid = Settings.System.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        Log.d("DeviceUtils","getAndroidID ="+androidid);

        return androidid;
    }

    public static String getDeviceUniqueId(Context context) {
        if (!TextUtils.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        try {
            String deviceId = getDeviceId(context);
            String androidId = getAndroidId(context);
            String serial = getSerialNumber();

            // Only the device ID is null-guarded; a null androidId or serial is appended as the
            // text "null". For example, deviceId null, androidId "abc" and serial null hash the
            // string "abcnull". If md5 returns "", that empty value is cached but still triggers
            // recomputation on the next call.
            cachedDeviceId = md5((deviceId == null ? "" : deviceId) + androidId + serial);
            return cachedDeviceId;
        } catch (Exception e) {
        }
        // Reached only if something above throws; this empty result is returned without being
        // cached.
        return "";
    }

    //get serial number
    private static String getSerialNumber() {
        String serial = null;
        try {
            // SystemProperties is not called directly but is reached through reflection; invoke
            // gets the Class object as receiver, which a static method ignores.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() here uses the platform default charset.
            md.update(input.getBytes());
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder(64);
            for (byte b : digest) {
                // Masking turns signed bytes into 0..255. Values below 16 get a leading zero so
                // each byte is exactly two hex digits, e.g. 0x0A becomes "0a", giving 32
                // characters for the 16-byte digest.
                int value = b & 0xFF;
                if (value < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(value));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
