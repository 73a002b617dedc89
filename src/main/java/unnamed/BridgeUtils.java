/*
 * Reports whether the separate card manager package is installed and declares bridge support in
 * its application meta-data, returning 1 or a negative code for the step that failed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class BridgeUtils {

    /**
     * 获取负一屏配配置
     *
     * @param context
     * @return 负一屏配置，具体结果包含如下几种
     * -1:没有PackageManager
     * -2:没有ApplicationInfo，在application标签加上<meta-data android:name="BridgeTag" android:value="Support"/>
     * -3:没有Bundle无法获取<meta-data>
     * -4:没有在Bundle中获取到BridgeTag的配置信息
     * 1:Bridge生效
     */
    static int getBridgeStatus(Context context) {
        PackageManager pm;
        ApplicationInfo ai;

        pm = context.getPackageManager();
        if (pm == null) {
            Log.w("BridgeUtils", "No way to cross the Bridge.PM is null");
            return -1;
        }

        ai = null;
        try {
            // The lookup targets the card manager package, not this app; NameNotFoundException,
            // thrown when that package is absent, is swallowed so ai stays null and the result is
            // -2.
            ai = pm.getApplicationInfo(getCardManagerPackage(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            /*Ignore*/
        }

        if (ai == null) {
            Log.w("BridgeUtils", "No way to cross the Bridge.ApplicationInfo is null");
            return -2;
        }

        /*Get value in <meta-data>*/
        Bundle bundle = ai.metaData;
        if (bundle == null) {
            Log.w("BridgeUtils", "No way to cross the Bridge.Bundle is null");
            return -3;
        }

        // TextUtils.equals accepts null, so a missing or non-string BridgeTag gives -4 like any
        // value other than exactly "Support", case included.
        String value = bundle.getString("BridgeTag");
        Log.d("BridgeUtils", "Bridge value:" + value);
        boolean isBridge = TextUtils.equals(value, "Support");

        return isBridge ? 1 : -4;
    }

    public static String getCardManagerPackage() {
        return "com.dalrira.cardmanager";
    }

}
