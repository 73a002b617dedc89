package unnamed;

/** A user logged in through the second account API, with its Q/T login tokens. */
public class LoginResult {
    public String uid;
    public String username;
    public String loginEmail;
    public String qToken;
    public String tToken;
    public String uToken;
    public String nickname;
    public boolean avatarFlag;
    public String avatarUrl;
    public String secPhoneZone;
    public String secPhoneNumber;
    public String secEmail;
    public String orgInfo;
    public org.json.JSONObject rawJson;
}
