package com.android.core.update.lib;

import android.util.SparseArray;

/**
 * Carries a numeric code and a message built from that code's default text. Codes group by
 * thousands: 1xxx update decisions, 2xxx check, 3xxx download, 4xxx install, 5xxx store, browser
 * and dialog; 2xx are successes.
 */
public class UpdateError extends Throwable {

    public static final int UPDATE_IGNORED = 1001;
    public static final int UPDATE_NO_NEWER = 1002;

    public static final int CHECK_UNKNOWN = 2001;
    public static final int CHECK_NO_WIFI = 2002;
    public static final int CHECK_NO_NETWORK = 2003;
    public static final int CHECK_NETWORK_IO = 2004;
    public static final int CHECK_HTTP_STATUS = 2005;
    public static final int CHECK_PARSE = 2006;
    public static final int CHECK_NETWORK_EXCEPTION = 2007;
    public static final int CHECK_OUT_MAX_NUM = 2008;
    public static final int CHECK_RUN_MODE_ERROR = 2009;
    public static final int CHECK_APPID_ERROR = 2010;
    public static final int CHECK_OUT_MAX_TIME_INTERVAL = 2011;

    public static final int DOWNLOAD_UNKNOWN = 3001;
    public static final int DOWNLOAD_CANCELLED = 3002;
    public static final int DOWNLOAD_DISK_NO_SPACE = 3003;
    public static final int DOWNLOAD_DISK_IO = 3004;
    public static final int DOWNLOAD_NETWORK_IO = 3005;
    public static final int DOWNLOAD_NETWORK_BLOCKED = 3006;
    public static final int DOWNLOAD_NETWORK_TIMEOUT = 3007;
    public static final int DOWNLOAD_HTTP_STATUS = 3008;
    public static final int DOWNLOAD_INCOMPLETE = 3009;
    public static final int DOWNLOAD_VERIFY = 3010;

    public static final int INSDALL_UNKNOWN = 4001;
    public static final int INSDALL_FILE_PATH_ERROR = 4002;//installPackageSilently filePath is empty
    /**
     * installPackageSilently InterruptedException
     */
    public static final int INSDALL_INTERRUPTEDEXCEPTION = 4003;

    public static final int INSDALL_VERSIONCODE_EXCEPTION = 4002;
    public static final int INSDALL_PACKAGENAME_IS_EMPTY = 4003;


    public static final int GP_NOT_EXIST = 5001;
    public static final int CHROME_NOT_EXIST = 5002;
    public static final int APP_STORE_NOT_EXIST = 5003;
    public static final int BROWSER_NOT_EXIST = 5004;
    public static final int TO_DOWNLOAD = 5005;
    public static final int TO_INSTALL = 5006;
    public static final int CHECK_GP_ERROR = 5007;
    public static final int GP_USER_CANCEL = 5008;
    public static final int CHECK_GP_TIMEOUT = 5009;
    public static final int BIND_GP_ERROR = 5010;
    public static final int SHOW_WINDOWS_MANAGER_ERROR = 5011;
    public static final int DOWNLOAD_ERROR = 5012;
    public static final int DIALOG_ACTIVITY_SHOW_ERROR = 5013;

    public static final int SUCCESS = 200;

    public static final int OPEN_SUCCESS_BY_GP = 201;
    public static final int OPEN_SUCCESS_BY_APP_STORE = 202;
    public static final int OPEN_SUCCESS_BY_CHROME = 203;
    public static final int OPEN_SUCCESS_BY_QIHOO = 204;
    public static final int OPEN_SUCCESS_BY_ANDROID = 205;
    public static final int OPEN_SUCCESS_BY_COMSUMER_BROWSER = 206;
    public static final int OPEN_SUCCESS_BY_CHOOSER = 207;
    public static final int SUCCESS_TIMEOUT = 208;


    public final int code;

    /**
     * Only 200 and 201 to 207 count as success; SUCCESS_TIMEOUT (208) does not.
     */
    public static boolean isSuccess(int code){
        return code == SUCCESS
                || code == OPEN_SUCCESS_BY_COMSUMER_BROWSER
                || code == OPEN_SUCCESS_BY_CHOOSER
                || code == OPEN_SUCCESS_BY_CHROME
                || code == OPEN_SUCCESS_BY_GP
                || code == OPEN_SUCCESS_BY_APP_STORE
                || code == OPEN_SUCCESS_BY_QIHOO
                || code == OPEN_SUCCESS_BY_ANDROID;
    }

    /**
     * SparseArray.append falls back to a sorted insert when a key is not above the last one, so
     * entries need not be added in code order. CHECK_OUT_MAX_NUM, INSDALL_UNKNOWN, TO_DOWNLOAD,
     * TO_INSTALL, OPEN_SUCCESS_BY_APP_STORE and SUCCESS_TIMEOUT have no entry and get only the
     * caller's message.
     */
    public static final SparseArray<String> messages = new SparseArray<String>();

    static {
        messages.append(UPDATE_IGNORED, "version ignored");
        messages.append(UPDATE_NO_NEWER, "version no newer");

        messages.append(CHECK_UNKNOWN, "unknown check error");
        messages.append(CHECK_NO_WIFI, "no wifi");
        messages.append(CHECK_NO_NETWORK, "network is not available");
        messages.append(CHECK_NETWORK_IO, "network io exception");
        messages.append(CHECK_HTTP_STATUS, "http error");
        messages.append(CHECK_PARSE, "parse error");
        messages.append(CHECK_RUN_MODE_ERROR, "run mode error");
        messages.append(CHECK_APPID_ERROR, "appid error");
        messages.append(CHECK_NETWORK_EXCEPTION, "network is exception");
        messages.append(CHECK_OUT_MAX_TIME_INTERVAL, "check out max time interval");


        messages.append(DOWNLOAD_UNKNOWN, "unknown download error");
        messages.append(DOWNLOAD_CANCELLED, "download cancel");
        messages.append(DOWNLOAD_DISK_NO_SPACE, "disk no space");
        messages.append(DOWNLOAD_DISK_IO, "disk io exception");
        messages.append(DOWNLOAD_NETWORK_IO, "network io exception");
        messages.append(DOWNLOAD_NETWORK_BLOCKED, "network blocked");
        messages.append(DOWNLOAD_NETWORK_TIMEOUT, "network timeout");
        messages.append(DOWNLOAD_HTTP_STATUS, "error http status");
        messages.append(DOWNLOAD_INCOMPLETE, "download incompleted");
        messages.append(DOWNLOAD_VERIFY, "download verify error");


        messages.append(INSDALL_FILE_PATH_ERROR, "insdoallPackageSilently failed filePath is empty");
        messages.append(INSDALL_INTERRUPTEDEXCEPTION, "insdoallPackageSilently failed InterruptedException");


        messages.append(INSDALL_VERSIONCODE_EXCEPTION, "insdoall failed, the new package has an older version code than the currently insdoalled package");
        messages.append(INSDALL_PACKAGENAME_IS_EMPTY, "packageName is empty");


        messages.append(GP_NOT_EXIST, "google play not exist");
        messages.append(CHROME_NOT_EXIST, "chrome not exist");
        messages.append(APP_STORE_NOT_EXIST, "app store not exist");
        messages.append(BROWSER_NOT_EXIST, "browser not exist");


        messages.append(SUCCESS, "success");

        messages.append(OPEN_SUCCESS_BY_COMSUMER_BROWSER, "open success by consumer browser");
        messages.append(OPEN_SUCCESS_BY_QIHOO, "open success by qihoo browser");
        messages.append(OPEN_SUCCESS_BY_ANDROID, "open success by android browser");
        messages.append(OPEN_SUCCESS_BY_CHROME, "open success by chrome");
        messages.append(OPEN_SUCCESS_BY_CHOOSER, "open success by system chooser default");
        messages.append(OPEN_SUCCESS_BY_GP, "open success by google play");


        messages.append(CHECK_GP_ERROR, "check GP error");
        messages.append(GP_USER_CANCEL, "check GP user cancel");
        messages.append(CHECK_GP_TIMEOUT, "check GP timeout");
        messages.append(BIND_GP_ERROR, "Failed to bind to the GP service");
        messages.append(SHOW_WINDOWS_MANAGER_ERROR, "show windows view error");
        messages.append(DOWNLOAD_ERROR, "download error");
        messages.append(DIALOG_ACTIVITY_SHOW_ERROR, "dialog activity show error");
    }

    /**
     * With no caller message the text is just the table entry, or null for a code without one.
     */
    public UpdateError(int code) {
        this(code, null);
    }

    public UpdateError(int code, String message) {
        super(make(code, message));
        this.code = code;
    }

    /**
     * Examples: make(2002, null) gives "no wifi", make(2002, "x") gives "no wifi(x)", and a code
     * with no table entry returns the message unchanged.
     */
    private static String make(int code, String message) {
        String prefix = messages.get(code);
        if (prefix == null)
            return message;
        if (message == null)
            return prefix;

        return prefix + "(" + message + ")";
    }

    /**
     * 是否为GP检查超时
     */
    public boolean isGPTimeout() {
        return code == CHECK_GP_TIMEOUT;
    }

    /**
     * Anything at or above 2000 is an error, so 1001, 1002 and all 2xx codes are not, while 5005
     * TO_DOWNLOAD and 5006 TO_INSTALL are.
     */
    public boolean isError() {
        return code >= 2000;
    }

    @Override
    public String toString() {
        // Errors show their code first, e.g. "[2003]network is not available"; other codes show
        // the bare message, which may be null.
        if (isError()) {
            return "[" + code + "]" + getMessage();
        } else {
            return getMessage();
        }
    }
}
