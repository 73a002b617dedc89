/*
 * Parses a secure-mobile object into its zone and number strings; a null object leaves both null.
 */
package unnamed;

import org.json.JSONObject;

public class SecMobile extends JsonResponse {
    public String number;
    public String zone;

    @Override // unnamed.JsonResponse
    public void parseObject(JSONObject obj) {
        if (obj != null) {
            this.zone = obj.optString("zone");
            this.number = obj.optString("number");
        }
    }
}
