/*
 * Holds one update offer's flags, version, download targets and bookkeeping, and converts it to
 * and from JSON. toString writes the serialized fields into a JSONObject under fixed keys, and
 * fromJson reads the same keys back, so a record can travel as a string and be rebuilt. The step
 * trail grows through appendStep, and the download attempt count is set through setDownloadTry;
 * both are carried through that round trip. fromJson treats unparsable text, or hasUpdate false,
 * as no update and leaves every other field at its initializer.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo2 {
    /**
     * Gates parsing: fromJson reads the remaining keys only when this is true.
     */
    public boolean hasUpdate = false;
    public boolean isSilent = false;
    public boolean isForce = false;
    public boolean isAutoInstall = true;
    public boolean showDialogOnlyDL = false;
    public int preDLType = 0;
    public int dialogStyle;
    public int msgTypeId;
    /**
     * Stays at -1 when fromJson finds no maxCheckNum key.
     */
    public int maxCheckNum = -1;
    public int checkTimeInterval = 6;
    public int maxGPTry = 2;
    public boolean isIgnorable = true;
    public int versionCode;
    public String packageName;
    public String versionName;
    public String updateContent;
    public String url;
    public String deeplinkUrl;
    public String deeplinkPkg;
    public String httpUrl;
    public String httpPkg;
    public String md5;
    public String reportId;

    /**
     * Serialized under the key "notifyType", as updateTypeValue is under "updateType", and
     * fromJson reads those same keys back.
     */
    public String notifyTypeValue = "1";

    public String updateTypeValue = "1";

    public long size;
    public long msgId;
    private String step;//更新过程的记录

    /**
     * Neither toString nor fromJson carries reservedText or reservedFlag, so they live only in
     * this object.
     */
    public String reservedText;
    public boolean reservedFlag = false;

    private int downloadTry = 0;


    /**
     * 获取更新流程<br/>
     */
    public String getStep() {
        return step;
    }

    /**
     * 附加更新流程<br/>
     * 例如：调用 appendStep("下载") 后，
     * 若调用 {@link #getStep()} 返回 null，则 step = null + "[下载]"；
     * 若调用 {@link #getStep()} 返回 "当前步骤"，则 step = 当前步骤 + "[下载]"；
     * 若调用 {@link #getStep()} 返回 "[初始化][请求更新]"，则 step = [初始化][请求更新] + "[下载]"。
     *
     */
    public void appendStep(String stepString) {
        // Matching is by substring: with step "[初始化]", appendStep("初始化") changes nothing, and
        // appendStep("下载") gives "[初始化][下载]".
        if (step == null || !step.contains(stepString))
            this.step += "[" + stepString + "]";
    }

    /**
     * 设置下载尝试次数
     */
    public void setDownloadTry(int downloadTry) {
        this.downloadTry = downloadTry;
    }

    public int getDownloadTry() {
        return downloadTry;
    }

    @Override
    public String toString() {
        // Field order here is only insertion order; readers look values up by key.
        JSONObject json = new JSONObject();
        try {
            json.put("hasUpdate", this.hasUpdate);
            json.put("isSilent", this.isSilent);
            json.put("isForce", this.isForce);
            json.put("isAutoInstall", this.isAutoInstall);
            json.put("isIgnorable", this.isIgnorable);
            json.put("showDialogOnlyDL", this.showDialogOnlyDL);
            json.put("preDLType", this.preDLType);
            json.put("packageName", this.packageName);
            json.put("versionCode", this.versionCode);
            json.put("versionName", this.versionName);
            json.put("updateContent", this.updateContent);
            json.put("url", this.url);
            json.put("deeplinkUrl", this.deeplinkUrl);
            json.put("deeplinkPkg", this.deeplinkPkg);
            json.put("httpUrl", this.httpUrl);
            json.put("httpPkg", this.httpPkg);
            json.put("md5", this.md5);
            json.put("size", this.size);
            json.put("dialogStyle", this.dialogStyle);
            json.put("msgId", this.msgId);
            json.put("msgTypeId", this.msgTypeId);
            json.put("reportId", this.reportId);
            json.put("maxCheckNum", this.maxCheckNum);
            json.put("checkTimeInterval", this.checkTimeInterval);
            json.put("notifyType", this.notifyTypeValue);
            json.put("updateType", this.updateTypeValue);
            json.put("maxGPTry", this.maxGPTry);
            json.put("step", this.step);
            json.put("downloadTry", this.downloadTry);
        } catch (Exception e) {
            // If a put throws, the error is logged and the JSON built up to that point is still
            // returned.
            Logger6.error("UpdateInfo", "JSONException", e);
        }
        return json.toString();
    }

    public static UpdateInfo2 fromJson(String infoStr) {
        JSONObject json = null;
        try {
            // Malformed text leaves json null, and the method then returns a fresh instance
            // instead of throwing.
            json = new JSONObject(infoStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UpdateInfo2 updateInfo = new UpdateInfo2();
        // 解析失败时按无更新处理
        if (json == null) {
            return updateInfo;
        }
        updateInfo.hasUpdate = json.optBoolean("hasUpdate", false);
        // With no update offered, the rest of the payload is ignored and every other field keeps
        // its initializer.
        if (!updateInfo.hasUpdate) {
            return updateInfo;
        }

        updateInfo.isSilent = json.optBoolean("isSilent", false);
        updateInfo.isForce = json.optBoolean("isForce", false);
        // Absent keys take the defaults passed here rather than the field initializers, so a
        // missing isAutoInstall becomes false and a missing showDialogOnlyDL becomes true.
        updateInfo.isAutoInstall = json.optBoolean("isAutoInstall", false);
        updateInfo.isIgnorable = json.optBoolean("isIgnorable", true);
        updateInfo.showDialogOnlyDL = json.optBoolean("showDialogOnlyDL", true);
        updateInfo.preDLType = json.optInt("preDLType", 0);
        updateInfo.packageName = json.optString("packageName");
        updateInfo.versionCode = json.optInt("versionCode", 0);
        updateInfo.versionName = json.optString("versionName");
        updateInfo.updateContent = json.optString("updateContent");
        updateInfo.url = json.optString("url");
        updateInfo.deeplinkUrl = json.optString("deeplinkUrl");
        updateInfo.deeplinkPkg = json.optString("deeplinkPkg");
        updateInfo.httpUrl = json.optString("httpUrl");
        updateInfo.httpPkg = json.optString("httpPkg");
        updateInfo.md5 = json.optString("md5");
        updateInfo.size = json.optLong("size", 0);
        updateInfo.dialogStyle = json.optInt("dialogStyle", 0);
        updateInfo.msgId = json.optLong("msgId", 0);
        updateInfo.msgTypeId = json.optInt("msgTypeId", 0);
        updateInfo.reportId = json.optString("reportId");
        updateInfo.maxCheckNum = json.optInt("maxCheckNum", -1);
        updateInfo.checkTimeInterval = json.optInt("checkTimeInterval", 4);
        // optString and the optInt calls without defaults give an empty string or 0 for absent
        // keys, so notifyType, updateType, maxGPTry, step and downloadTry take those values.
        updateInfo.notifyTypeValue = json.optString("notifyType");
        updateInfo.updateTypeValue = json.optString("updateType");
        updateInfo.maxGPTry = json.optInt("maxGPTry");
        updateInfo.step = json.optString("step");
        updateInfo.downloadTry = json.optInt("downloadTry");

        return updateInfo;
    }

}
