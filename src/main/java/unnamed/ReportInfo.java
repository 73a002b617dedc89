/*
 * Holds one report as public fields that callers fill in directly, then serializes them into a
 * JSON object string when toString is called.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportInfo {

    public String reportId;
    public Integer typeId;
    public Long pushId;
    public String pushTime;
    public String result;
    public String versionCode;
    public String versionName;
    public String packageName;
    public String product;
    public String reportContent;
    public String reportType;
    public String trigger;
    public String processPhase;
    public String extraData;

    @Override
    public final String toString() {
        // JSONObject.put removes the key when the value is null, so the output contains only the
        // fields that were set. A report with only reportid and result set therefore produces a
        // two-key object.
        JSONObject object = new JSONObject();
        try {
            object.put("reportid", reportId);
            object.put("typeid", typeId);
            object.put("pushid", pushId);
            object.put("product", product);
            object.put("result", result);
            object.put("reportcontent", reportContent);
            object.put("reporttype", reportType);
            object.put("pushmsgreporttime", pushTime);
            object.put("versionCode", versionCode);
            object.put("versionName", versionName);
            object.put("packageName", packageName);
            object.put("triggger", trigger);
            object.put("processPhase", processPhase);
            object.put("", extraData);
        } catch (JSONException e) {
            // If a put fails, the error is logged and the object built up to that point is still
            // serialized, so the string may be partial.
            Logger6.debug("ReportInfo", "JSONException: " + e.getMessage(), e);
        }

        return object.toString();
    }
}
