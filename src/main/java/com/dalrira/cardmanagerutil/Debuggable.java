package com.dalrira.cardmanagerutil;

import android.util.Log;

import unnamed.SystemUtils;

/**
 * For debug to enable test mode or log.
 */

public class Debuggable {

    /**
     * use adb command to set properties:
     * $adb shell su
     * $setprop debug.cardmanager.test 1
     */
    public static boolean isTestEnable(){
        return "1".equals(SystemUtils.getSystemProperty("debug.cardmanager.test", "0"));
    }

    /**
     * use adb command to set properties:
     * $adb shell su
     * $setprop log.tag.cardmanager VERBOSE
     */
    public static boolean isLogEnable(){
        return Log.isLoggable("cardmanager", Log.VERBOSE);
    }
}
