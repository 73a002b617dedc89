/*
 * Mutable data holder handed between update steps: it carries the target version, download URL,
 * size, checksum, network and install choices, attempt limits and the outcome of a step. Every
 * setter returns this so calls chain, for example new
 * UpdateBundle().setVer(5).setUrl(u).setSuccess(true). A step can clone a bundle with the copy
 * constructor, which copies every field except the configuration. Nothing is validated; any int or
 * null string is stored as given.
 */
package com.dalrira.utils.update.compon;

/**
 * The UpdateBundle is a data holder used to pass data around UpdateFlow..etc.
 * <p>
 * The UpdateBundle can used in several module,
 * Be used to dispatching different information in different UpdateFlow.
 */
public class UpdateBundle {
    /**
     * Network codes 0, 1 and 2; since netType is never initialised it reads 0, which equals
     * NET_TYPE_ALL, until setNetType is called.
     */
    public final static int NET_TYPE_ALL = 0;
    public final static int NET_TYPE_WIFI = 1;
    public final static int NET_TYPE_MOBILE = 2;
    /**
     * INSTALL_TYPE_DEFAULT is the starting installType.
     */
    public final static int INSTALL_TYPE_DEFAULT = 0;
    public final static int INSTALL_TYPE_NORMAL_ALLOWED = 1;

    /**
     * Protected, so subclasses read it directly; the copy constructor leaves it null in the copy,
     * so it must be set again with setConfiguration.
     */
    protected UpdateConfiguration mConfiguration;
    private boolean success;
    private int ver;
    private String verName;
    private int type;
    private String msg;
    private String url;
    private int netType;
    private int status;
    private int updateMode;
    /**
     * Stored as a float and exposed through getTargetVerSize and setTargetVerSize rather than a
     * size-named pair.
     */
    private float size;
    private String description;
    private String md5;
    /**
     * Limits start from Constants, so a bundle built with the no-argument constructor already
     * reports 2, 3 and 3.
     */
    private int maxInquireTimes = Constants.MAX_INQUIRE_TIMES;
    private int maxTryTimes = Constants.MAX_TRY_TIMES;
    private int maxVerifyTimes = Constants.MAX_VERIFY_TIMES;
    private int installType = INSTALL_TYPE_DEFAULT;
    private boolean needShowDownloadNotification = false;
    /**
     * Starts at Constants.RESULT_REASON_NONE, which is 1.
     */
    private int resultReason = Constants.RESULT_REASON_NONE;

    /**
     * Leaves success false, ints 0, size 0 and strings null, apart from the limits, installType
     * and resultReason set in their declarations.
     */
    public UpdateBundle() {}

    /**
     * Copies field by field; a null argument leaves all defaults, so new UpdateBundle(null) equals
     * new UpdateBundle(). Strings are immutable, so the copy and the source can then be changed
     * independently.
     */
    public UpdateBundle(UpdateBundle other) {
        if (other != null) {
            this.success = other.success;
            this.ver = other.ver;
            this.verName = other.verName;
            this.type = other.type;
            this.msg = other.msg;
            this.url = other.url;
            this.netType = other.netType;
            this.status = other.status;
            this.updateMode = other.updateMode;
            this.size = other.size;
            this.description = other.description;
            this.md5 = other.md5;
            this.maxInquireTimes = other.maxInquireTimes;
            this.maxTryTimes = other.maxTryTimes;
            this.maxVerifyTimes = other.maxVerifyTimes;
            this.installType = other.installType;
            this.needShowDownloadNotification = other.needShowDownloadNotification;
            this.resultReason = other.resultReason;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Each setter returns this, allowing one expression to fill a bundle.
     */
    public UpdateBundle setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getVer() {
        return ver;
    }

    public UpdateBundle setVer(int ver) {
        this.ver = ver;
        return this;
    }

    public int getType() {
        return type;
    }

    public UpdateBundle setType(int type) {
        this.type = type;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public UpdateBundle setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public UpdateBundle setUrl(String url) {
        this.url = url;
        return this;
    }

    public UpdateConfiguration getConfiguration() {
        return mConfiguration;
    }

    public UpdateBundle setConfiguration(UpdateConfiguration conf) {
        this.mConfiguration = conf;
        return this;
    }

    public String getVerName() {
        return verName;
    }

    public UpdateBundle setVerName(String verName) {
        this.verName = verName;
        return this;
    }

    public int getNetType() {
        return netType;
    }

    public UpdateBundle setNetType(int netType) {
        this.netType = netType;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public UpdateBundle setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getUpdateMode() {
        return updateMode;
    }

    public UpdateBundle setUpdateMode(int updateMode) {
        this.updateMode = updateMode;
        return this;
    }

    public float getTargetVerSize() {
        return size;
    }

    public UpdateBundle setTargetVerSize(float size) {
        this.size = size;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public UpdateBundle setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getMd5() {
        return md5;
    }

    public UpdateBundle setMd5(String md5) {
        this.md5 = md5;
        return this;
    }

    public int getMaxInquireTimes() {
        return maxInquireTimes;
    }

    public UpdateBundle setMaxInquireTimes(int maxInquireTimes) {
        this.maxInquireTimes = maxInquireTimes;
        return this;
    }

    public int getMaxTryTimes() {
        return maxTryTimes;
    }

    public UpdateBundle setMaxTryTimes(int maxTryTimes) {
        this.maxTryTimes = maxTryTimes;
        return this;
    }

    public int getMaxVerifyTimes() {
        return maxVerifyTimes;
    }

    public UpdateBundle setMaxVerifyTimes(int maxVerifyTimes) {
        this.maxVerifyTimes = maxVerifyTimes;
        return this;
    }

    /**
     * Writes installType, not the type field, despite the parameter name.
     */
    public UpdateBundle setInstallType(int type) {
        this.installType = type;
        return this;
    }

    public int getInstallType() {
        return installType;
    }

    /**
     * Reads the flag set by setShowNotification; it starts false.
     */
    public boolean needShowNotification() {
        return needShowDownloadNotification;
    }

    public UpdateBundle setResultReason(int reason) {
        this.resultReason = reason;
        return this;
    }

    public int getResultReason() {
        return resultReason;
    }

    public UpdateBundle setShowNotification(boolean needShowDownloadNotification) {
        this.needShowDownloadNotification = needShowDownloadNotification;
        return this;
    }

    /**
     * Builds a debug string; status and the configuration are left out, installType is printed
     * under the label normalInstall, null strings print as null, and description and md5 appear
     * unquoted.
     */
    @Override
    public String toString() {
        return "UpdateBundle{" +
                "success=" + success +
                ", ver=" + ver +
                ", verName='" + verName + '\'' +
                ", type=" + type +
                ", msg='" + msg + '\'' +
                ", url='" + url + '\'' +
                ", netType=" + netType +
                ", updateMode=" + updateMode +
                ", size=" + size +
                ", description=" + description +
                ", md5=" + md5 +
                ", maxInquireTimes=" + maxInquireTimes +
                ", maxTryTimes=" + maxTryTimes +
                ", maxVerifyTimes=" + maxVerifyTimes +
                ", normalInstall=" + installType +
                ", needShowDownloadNotification=" + needShowDownloadNotification +
                ", resultReason=" + resultReason +
                '}';
    }
}
