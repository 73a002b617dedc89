/*
 * Holds the shared integer codes and string names of the update process: update modes, default
 * attempt limits, user-decision types, step node numbers, a shared-preferences file name with its
 * keys, a method name, a token object and result reasons. Every member is static and final.
 */
package com.dalrira.utils.update.compon;

/**
 * Constants
 */
public class Constants {
    public static final int UPDATE_MODE_SILENT = 1;
    public static final int UPDATE_MODE_USER_DECIDE = 2;
    /**
     * Default limits, 2, 3 and 3, that each new UpdateBundle copies into maxInquireTimes,
     * maxTryTimes and maxVerifyTimes.
     */
    public static final int MAX_INQUIRE_TIMES = 2;
    public static final int MAX_TRY_TIMES = 3;
    public static final int MAX_VERIFY_TIMES = 3;
    /**
     * Four distinct codes; TYPE_NONE is 0, the same value an unset int field holds.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CANCEL = 1;
    public static final int TYPE_PROCESSED = 2;
    public static final int TYPE_EXECUTE = 3;
    /**
     * Step numbers 0 to 4, one per step type held by UpdateConfiguration, usable as the int node
     * passed to Flow's constructor.
     */
    public static final int FLOW_NODE_UPDATE_CHECKER = 0;
    public static final int FLOW_NODE_USER_MESSENGER = 1;
    public static final int FLOW_NODE_APK_DOWNLOADER = 2;
    public static final int FLOW_NODE_APK_VALIDATOR = 3;
    public static final int FLOW_NODE_APK_INSTALLER = 4;
    public static final String UPDATE_TASK_SHARED_PREF = "update_task_pref";
    public static final String KEY_TASK_EXIST = "taskExist";
    public static final String KEY_TARGET_VERSION = "targetVer";
    public static final String KEY_TARGET_VERSION_NAME = "targetVerName";
    public static final String KEY_TARGET_VERSION_URL = "targetUrl";
    public static final String KEY_TARGET_SIZE = "targetSize";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_MD5 = "md5";
    public static final String KEY_TRY_TIMES = "tryTimes";
    public static final String KEY_VERIFY_TIMES = "verifyTimes";
    public static final String KEY_UPDATE_MODE = "updateMode";
    public static final String KEY_DECIDE_TIMES = "decideTimes";
    public static final String KEY_USER_DECIDE_TYPE = "type";
    public static final String KEY_MAX_INQUIRE_TIMES = "maxInquireTimes";
    public static final String KEY_MAX_TRY_TIMES = "maxTryTimes";
    public static final String KEY_MAX_VERIFY_TIMES = "maxVerifyTimes";
    public static final String KEY_NET_TYPE = "net";
    public static final String METHOD_UPDATE_ARRANGE = "updateArrange";
    /**
     * A new Object, so it carries no data, only a unique identity.
     */
    public static final Object PREF_TOKEN = new Object();
    /**
     * RESULT_REASON_NONE is 1, not 0, and is UpdateBundle's initial resultReason.
     */
    public static final int RESULT_REASON_NONE = 1;
    public static final int RESULT_REASON_MD5_VERIFY_FAILED = 2;
}
