package com.dalrira.utils.update.tools;

import android.os.Build;

/**
 * Device checks of the update library.
 */
public class DeviceUtils {

    /**
     * True on the SDK emulator (goldfish/ranchu hardware or a generic SDK build).
     */
    public static boolean isEmulator() {
        return "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Android SDK built for");
    }
}
