package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dalrira.cardmanagerutil.NetworkUtils;

import java.util.Locale;

/**
 * Device and network facts that the account requests send along, each "" when unknown.
 */
public class NetworkTypes {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static String getNetType(Context context) {
        return StringUtils4.nullToEmpty(NetworkUtils.getNetworkType(context));
    }

    public static String getNetworkTypeName(Context context) {
        return getNetType(context);
    }

    public static String getDeviceId(Context context) {
        return StringUtils4.nullToEmpty(DeviceUtils4.getDeviceId(context));
    }

    public static String getImei(Context context) {
        return StringUtils4.nullToEmpty(DeviceUtils4.getImei(context, 0));
    }

    public static String getMeid(Context context) {
        return StringUtils4.nullToEmpty(DeviceUtils4.getImei(context, 1));
    }

    public static String getMacAddress(Context context) {
        return StringUtils4.nullToEmpty(DeviceUtils4.getMacAddress());
    }

    public static String getSerialNumber(Context context) {
        return StringUtils4.nullToEmpty(DeviceUtils4.getBuildSerial());
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** The account part's folder on external storage (logs, head pictures). */
    public static String getBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/.uac";
    }
}
