/*
 * Carries update-check settings with built-in defaults and converts them to and from a JSON
 * string. fromJson builds a fresh instance from a parsed object, and toString writes the same
 * settings back out under the same keys.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateInfo {

    public String updateType = "1";
    public String notifyType = "1";
    public int extraValue = 2;
    public int checkTimeInterval = 6;
    public int strategyTimeInterval = 8;
    public int downloadTry = 3;

    @Override
    public final String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("checkTimeInterval", this.checkTimeInterval);
            object.put("strategyTimeInterval", this.strategyTimeInterval);
            object.put("notifyType", this.notifyType);
            object.put("updateType", this.updateType);
            object.put("", this.extraValue);
            object.put("downloadTry", this.downloadTry);
        } catch (Exception e) {
            Logger6.debug("UpdateInfo", "JSONException", e);
        }
        return object.toString();
    }

    public static UpdateInfo fromJson(String jsonStr) throws JSONException {

        JSONObject obj = null;
        try {
            // Malformed input is printed and rethrown, so callers receive the JSONException rather
            // than an instance filled with defaults.
            obj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        UpdateInfo info = new UpdateInfo();
        // Only the two intervals keep their defaults when their keys are absent. optString and
        // optInt without a fallback return "" and 0, so missing notifyType, updateType or
        // downloadTry replace the defaults "1", "1" and 3.
        info.checkTimeInterval = obj.optInt("checkTimeInterval", 6);
        info.strategyTimeInterval = obj.optInt("strategyTimeInterval", 8);
        info.notifyType = obj.optString("notifyType");
        info.updateType = obj.optString("updateType");
        info.extraValue = obj.optInt("");
        info.downloadTry = obj.optInt("downloadTry");
        return info;
    }
}
