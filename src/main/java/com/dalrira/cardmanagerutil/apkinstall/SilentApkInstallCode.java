/*
 * Result of one install attempt: package name, status (an installer status or one of the negative
 * error codes below) and message.
 */
package com.dalrira.cardmanagerutil.apkinstall;

public class SilentApkInstallCode {

    public static final int ERROR_TIMEOUT = -100;
    public static final int ERROR_IO = -101;
    public static final int ERROR_EXCEPTION = -102;

    public String pkgName;
    public int status;
    public String statusMsg;

    public SilentApkInstallCode() {
        status = -1;  // Default:failed
    }
}
