/*
 * Parses the "user" object of a login reply into public fields and keeps the whole source object
 * as rawJson. A null object returns early and leaves every field at its default, including a null
 * secMobile. Otherwise secMobile is always created and parsed, even when "secmobile" is absent.
 */
package unnamed;

import org.json.JSONObject;

public class UserInfo extends JsonResponse {
    public String headPic;
    public int headFlag;
    public String loginEmail;
    public String nickname;
    public String q;
    public String qid;
    public JSONObject rawJson;
    public SecMobile secMobile;
    public String secEmail;
    public String t;
    public String userName;

    @Override // unnamed.JsonResponse
    public void parseObject(JSONObject obj) {
        if (obj == null) {
            return;
        }
        this.qid = obj.optString("qid");
        this.userName = obj.optString("username");
        this.loginEmail = obj.optString("loginemail");
        this.nickname = obj.optString("nickname");
        this.q = obj.optString("q");
        this.t = obj.optString("t");
        this.headPic = obj.optString("head_pic");
        this.headFlag = obj.optInt("head_flag");
        this.secMobile = new SecMobile();
        this.secMobile.parseObject(obj.optJSONObject("secmobile"));
        this.secEmail = obj.optString("secemail");
        // rawJson holds a reference to the object that was passed in, not a copy.
        this.rawJson = obj;
    }
}
