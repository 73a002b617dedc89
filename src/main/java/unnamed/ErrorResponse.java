/*
 * Parses the shared error fields of a JSON reply. Missing keys fall back to the optX defaults: 0,
 * an empty string or null.
 */
package unnamed;

import org.json.JSONObject;

public class ErrorResponse extends JsonResponse {
    public JSONObject errorDetail;
    public String errorCode;
    public String errorMsg;
    public int errorNo;

    @Override // unnamed.JsonResponse
    public void parseObject(JSONObject obj) {
        if (obj != null) {
            this.errorNo = obj.optInt("errno");
            // The same "errno" value is kept twice, as an int and as its string form.
            this.errorCode = obj.optString("errno");
            this.errorMsg = obj.optString("errmsg");
            this.errorDetail = obj.optJSONObject("errdetail");
        }
    }
}
