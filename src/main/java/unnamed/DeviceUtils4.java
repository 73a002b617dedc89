/*
 * Gathers Android device and environment information from several sources: the telephony service,
 * settings, build fields, hidden system properties read by reflection, network interfaces and
 * files. It also reports screen metrics, locale and user agent. Several lookups keep their first
 * usable result in static fields, so later calls return that value even if the source changes.
 * getUniqueId walks a fallback chain that ends at an installation file or a random UUID; getUuid
 * turns that result into a stable name-based UUID. getHashedDeviceId joins three identifiers and
 * hashes them with md5, and most lookups catch exceptions and return null, empty strings or
 * defaults.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtils4 {

    public static String deviceId;
    public static String androidId;
    public static String macAddress;
    public static String hashedDeviceId;
    /**
     * Computed once when the class is initialized; it stays 0 if /proc/meminfo cannot be read.
     */
    public static final long totalMemory = readTotalMemory();

    private static long readTotalMemory() {
        long total = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // Takes the second whitespace-separated token of the first line. For example,
            // "MemTotal:  3848232 kB" gives 3848232, the value in kB. A missing line, a missing
            // token or non-numeric text falls into the empty catch and leaves the result at 0.
            String totalMem = br.readLine().split("\\s+")[1];
            total = Long.valueOf(totalMem);
            br.close();
        } catch (Exception e) {

        }
        return total;
    }

    public static String getCountryCode(Context context) {
        String countryCode = "";
        if (context != null) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                countryCode = manager.getSimCountryIso();
            }
        }
        // The SIM country is tried first, then the default locale's country. If both are empty,
        // the result is an empty string.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        countryCode = countryCode.toUpperCase();
        return countryCode;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * applyDimension multiplies by the display density, and the cast truncates. For example, 3 dp
     * at density 1.5 gives 4.5, which becomes 4.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    private static String sdCardCid;

    private static String uuid;

    /**
     * 使用一种唯一码生成Universally unique identifier
     */
    public static String getUuid(Context context){
        // nameUUIDFromBytes builds a name-based UUID from an MD5 hash, so the same unique id
        // always maps to the same UUID. The value is cached for the rest of the process.
        if(TextUtils.isEmpty(uuid)){
            uuid=UUID.nameUUIDFromBytes(DeviceUtils4.getUniqueId(context).getBytes()).toString();
        }
        return uuid;
    }
    /**
     * Returns the first available identifier among android id, build serial, SIM serial number,
     * device id and installation id, or a random UUID if none of them is available.
     */
    public static String getUniqueId(Context context) {
        String id = null;
        try {
            id = getAndroidId(context);
            if (TextUtils.isEmpty(id)) {
                id =  getBuildSerial();
                if (TextUtils.isEmpty(id)) {
                    id =  getSimSerialNumber(context);
                    if (TextUtils.isEmpty(id)) {
                        id =  getDeviceId(context);
                        if (TextUtils.isEmpty(id)) {
                            id = getInstallationId(context);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown by an earlier source skips the remaining sources and goes
            // straight to the installation file.
            id = getInstallationId(context);
        }

        if (TextUtils.isEmpty(id)) {
            // This random value is not stored, so each call that reaches this line returns a
            // different id. Only getUuid keeps what it derived from it.
            id = UUID.randomUUID().toString();
        }

        Log.d("DeviceUtils","getUniqueId ="+id);
        return id;
    }

    private static String installationId= null;

    /**
     * 获取APK第一次卸载安装唯一标示
     */
    public synchronized static String getInstallationId(Context context) {
        // The value is cached in memory after the first successful read. If the file cannot be
        // written or read, the field stays null and the next call tries again.
        if (null == installationId) {
            File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists())
                    writeInstallationId(installation);
                installationId = readFileAsString(installation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("DeviceUtils","getInstallationId ="+installationId);
        return installationId;
    }

    private static String readFileAsString(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        // The whole file is read into a buffer sized by its length and decoded with the default
        // charset.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationId(File installation)
            throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        // A random UUID is written once and then reused until the app's files directory is
        // cleared.
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * 返回 DeviceID
     *
     * @param context context
     * @return 设备 ID，获取失败时返回 null
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Only a non-null result is cached, so a null answer from the telephony service is queried
        // again on the next call. Exceptions, such as those raised without the phone-state
        // permission, give null.
        if (deviceId != null) {
            return deviceId;
        }
        TelephonyManager tm = null;
        tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            Log.d("DeviceUtils","getDeviceID =");

            return null;
        }
        try{
            deviceId = tm.getDeviceId();
            Log.d("DeviceUtils","getDeviceID ="+deviceId);
            return deviceId;
        }catch (Exception e){
            Log.d("DeviceUtils","getDeviceID = null");
            return null;
        }
    }
    /**
     * 返回 IMEI
     *
     * @param context context
     * @return 指定卡槽的 IMEI，获取失败时返回 null
     */
    @SuppressLint("HardwareIds")
    public static String getImei(Context context, int slotId) {
        // Reads the requested slot on every call and does not use the deviceId cache.
        TelephonyManager tm = null;
        tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            Log.d("DeviceUtils","getDeviceID =");

            return null;
        }
        try{
            String imei;
            // A slot id of 0 or less uses the default getImei(); positive values are passed
            // through as the slot index.
            if (slotId<=0){
                imei = tm.getImei();
            }else {
                imei = tm.getImei(slotId);
            }
            Log.d("DeviceUtils","getDeviceID ="+imei);
            return imei;
        }catch (Exception e){
            Log.d("DeviceUtils","getDeviceID = null");
            return null;
        }
    }


    public static String getUserAgent(Context context) {
        // On API 17 and above, the static getDefaultUserAgent call is kept in a separate helper
        // class that is only reached on those versions. Older versions try three sources in turn:
        // a reflectively built WebSettings, then a real WebView, then the http.agent property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return UserAgentHelper.getDefaultUserAgent(context);
        } else {
            try {
                Constructor<WebSettings> constructor = WebSettings.class
                        .getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);
                try {
                    WebSettings settings = constructor.newInstance(context, null);
                    return settings.getUserAgentString();
                } finally {
                    // The accessibility flag is reset even if construction or the getter throws.
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                try {
                    return new WebView(context).getSettings().getUserAgentString();
                } catch (Exception ex) {
                    return System.getProperty("http.agent");
                }
            }
        }
    }

    @SuppressLint("HardwareIds")
    public static String getSimSerialNumber(Context context) {
        // Unlike getDeviceId, this method is not cached and queries the telephony service on every
        // call.
        TelephonyManager tm =
                (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

        if (tm == null) {
            Log.d("DeviceUtils","getSimSerialNumber = null");
            return null;
        }
        try{
            String simSerialNumber =tm.getSimSerialNumber();
            Log.d("DeviceUtils","getSimSerialNumber ="+simSerialNumber);
            return simSerialNumber;
        }catch (Exception e){
            Log.d("DeviceUtils","getSimSerialNumber = null");
            return null;
        }
    }

    /**
     * 返回 android id
     *
     * @param context context
     * @return android.provider.Settings.System.ANDROID_ID
     */
    public static String getAndroidId(Context context) {
        if (androidId != null) {
            return androidId;
        }

        try {
            // The value is cached only when non-null; a failed lookup leaves it null so the next
            // call retries.
            androidId = Settings.System.getString(
                    context.getContentResolver(),
                    Settings.System.ANDROID_ID);
        } catch (Exception e) {

        }
        Log.d("DeviceUtils","getAndroidID ="+androidId);
        return androidId;

    }

    public static String getBuildSerial() {
        // A non-empty value here ends getUniqueId's chain before the SIM, device and installation
        // ids are tried.
        String serial= Build.SERIAL;
        Log.d("DeviceUtils","getBuildSerial ="+serial);

        return serial;
    }

    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String id = "";
        try {
            // A null manager throws inside the try, so this method returns an empty string instead
            // of failing.
            id = tm.getSimOperator();
        } catch (Exception ex) {
            id = "";
        }
        return id;
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String name = "";
        try {
            name = tm.getNetworkOperatorName();
        } catch (Exception ex) {
            name = "";
        }
        return name;
    }

    /**
     * 获取唯一的机器ID
     *
     * @param context ctx
     * @return MD5
     */
    public static String getHashedDeviceId(Context context) {
        // Once a non-empty hash exists, it is returned without reading any identifier again.
        if (!TextUtils.isEmpty(hashedDeviceId)) {
            return hashedDeviceId;
        }
        try {
            String id = getDeviceId(context);
            // Only the device id is converted from null to an empty string. A null android id or
            // serial is appended as the text "null": for example, no device id, android id "abc"
            // and no serial hash the string "abcnull".
            id = id == null ? "" : id;
            id += getAndroidId(context);
            id += getSystemSerialNumber();
            hashedDeviceId = md5(id);
            return hashedDeviceId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 返回系统SN
     *
     * @return serial number
     */
    @SuppressLint({"PrivateApi", "HardwareIds"})
    private static String getSystemSerialNumber() {
        String serial = null;
        try {
            // Calls the hidden static SystemProperties.get(String) by reflection. The receiver
            // passed to invoke is ignored for a static method, and any failure leaves the result
            // null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serial;
    }

    @SuppressLint("PrivateApi")
    public static String getCpuId() {
        String cpuId = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Uses the same reflective lookup as getSystemSerialNumber, but the result defaults to
            // an empty string instead of null.
            cpuId = (String) get.invoke(c, "ro.hardware.cpuid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuId;
    }


    /**
     * MD5
     *
     * @param str 字符串
     * @return MD5 字符串
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null str throws NullPointerException, which this method does not catch; only a
            // missing MD5 algorithm returns an empty string.
            digest.update(str.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder(64);
            for (byte b : bytes) {
                // Masking turns negative bytes into 0..255 (for example, -1 becomes 255, written
                // as "ff"). Values below 16 get a leading zero (10 becomes "0a"), so the hex
                // result is always 32 lowercase characters.
                int v = b & 0xff;
                if (v < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }


    public static String getDevice() {
        return Build.DEVICE;
    }


    public static String getMacAddress() {
        if (macAddress != null) {
            return macAddress;
        }
        // Every interface is formatted, but only the one named wlan0 replaces the all-zero
        // default. The result is cached whether or not wlan0 was found.
        String defaultMac = "00:00:00:00:00:00";
        String macSerial = defaultMac;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iF = interfaces.nextElement();
                byte[] addr = iF.getHardwareAddress();
                if (addr == null || addr.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte b : addr) {
                    // Each byte is written as two uppercase hex digits plus a colon, and the
                    // trailing colon is removed below. For example, bytes 0x1a 0x2b give "1A:2B".
                    buf.append(String.format("%02X:", b));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String mac = buf.toString();
                if (iF.getName().equals("wlan0")) {
                    macSerial = mac;
                }
            }
        } catch (SocketException e) {
            // A SocketException ends the scan, and whatever value has been found so far is cached.
            e.printStackTrace();
        }
        macAddress = macSerial;
        return macAddress;
    }

    public static String getBestDeviceId(Context context) {
        // The device id is preferred, with the android id as fallback; the result can still be
        // null when both are missing.
        String id = getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            id = getAndroidId(context);
        }
        return id;
    }

    public static boolean isLargeScreen(Context context) {
        // Masks out the screen-size bits of the layout; both LARGE and XLARGE pass the >= test.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    static class UserAgentHelper {
        static String getDefaultUserAgent(Context context) {
            return WebSettings.getDefaultUserAgent(context);
        }
    }


    public static String getHttpAgent() {
        return System.getProperty("http.agent");
    }


    public static int getOperatorType(Context context){
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager or a null operator string throws NullPointerException to the caller; this
        // method does not catch it.
        String imsi= manager.getSimOperator();
        if(imsi.length()>0) {
            // Compares the SIM operator code against fixed values. Two codes map to 1, one to 3
            // and one to 2; any other non-empty code gives 99, and an empty code gives 0.
            if (imsi.equals("46000") || imsi.equals("46002")){

                //中国移动
                return 1;
            }else if (imsi.equals("46001")){
                //中国联通
                return 3;
            }else if (imsi.equals("46003")){
                //中国电信
                return 2;
            }else {
                return 99;
            }
        }
        return 0;


    }

    /**
     * 获取 SD 卡 CID
     *
     * @return SD 卡 CID
     */
    public static String getSdCardCid() {
        if (sdCardCid != null) {
            return sdCardCid;
        }
        // Set before the file check, so a missing file or a failed read is cached as an empty
        // string and never retried.
        sdCardCid = "";
        File cidFile = new File("/sys/block/mmcblk0/device/cid");
        if (!cidFile.exists()) {
            return sdCardCid;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(cidFile);
            int len = 0;
            byte[] buf = new byte[1024];
            int c;
            // Reads one byte at a time, at most 1023 bytes, into a zero-filled 1024-byte buffer.
            // The whole buffer is decoded, and trim() strips the trailing NUL characters; for
            // example, a file holding "abc\n" gives "abc".
            while ((c = is.read()) != -1) {
                buf[len] = (byte) c;
                len++;
                if (len >= 1023) {
                    break;
                }
            }
            sdCardCid = new String(buf, "utf-8");
            sdCardCid = sdCardCid.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return sdCardCid;
    }


    /**
     * 获取渠道ID
     */
    public static String getVendorChannel(){
        String channelId="";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // Uses the same reflective system-property lookup as the other getters, returning an
            // empty string on failure.
            channelId = (String) get.invoke(c, "ro.vendor.channel.number");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelId;
    }

}
