package com.dalrira.cardhostsdk.util;

import android.content.res.Resources;
import android.os.SystemProperties;

public class DeviceUtils {

    /**
     * True on the maker's own OS, which names itself in the UI version property.
     */
    public static boolean is360OS() {
        return SystemProperties.get("ro.build.uiversion", "").contains("360OS");
    }

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
