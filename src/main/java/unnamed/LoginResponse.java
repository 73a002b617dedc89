/*
 * Parses a login reply: the error fields through ErrorResponse, then "consume" and the nested
 * "user" object.
 */
package unnamed;

import org.json.JSONObject;

public class LoginResponse extends ErrorResponse {
    int consume;
    public UserInfo user;

    @Override // unnamed.ErrorResponse, unnamed.JsonResponse
    public void parseObject(JSONObject obj) {
        super.parseObject(obj);
        if (obj != null) {
            this.consume = obj.optInt("consume");
            // A UserInfo is always created for a non-null reply, even when "user" is absent; its
            // fields then stay null.
            this.user = new UserInfo();
            this.user.parseObject(obj.optJSONObject("user"));
        }
    }
}
