/*
 * Holds a login ticket record of nine string fields and converts it to and from JSON. fromJson
 * requires the uid, tkt and account keys and fills in defaults for the rest, isValid checks that
 * those three values are not blank, and toString writes the fields back under the same keys. A
 * round trip is not exact: toString omits empty required fields and writes empty optional ones as
 * a space, which fromJson then reads back as a space instead of its default.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class TktEntity {
    private String uid = null;
    private String tkt = null;
    private String account = null;
    private String loginSource = null;
    private String inputAccount = null;
    private String qq = null;
    private String tField = null;
    private String qid = null;
    private String country = null;

    /**
     * The parameters come in a different order than the fields are declared, with country first;
     * fromJson passes its values in this order.
     */
    public TktEntity(String country, String uid, String tkt, String account, String loginSource, String inputaccount, String qq, String t, String qid) {
        this.country = country;
        this.uid = uid;
        this.tkt = tkt;
        this.account = account;
        this.loginSource = loginSource;
        this.inputAccount = inputaccount;
        this.qq = qq;
        this.tField = t;
        this.qid = qid;
    }

    public static TktEntity fromJson(String msg) {
        try {
            // Empty input returns null without logging anything.
            if (StringUtils4.isEmpty(msg)) {
                return null;
            }
            JSONObject obj = new JSONObject(msg);
            // getString throws JSONException when a key is absent, so a message missing uid, tkt
            // or account is logged and parsed to null.
            String uid = obj.getString("uid");
            String tkt = obj.getString("tkt");
            String account = obj.getString("account");
            // Absent optional keys fall back to defaults: loginsource to a fixed literal,
            // inputaccount to the account value just read, and the remaining keys to an empty
            // string.
            String loginsource = obj.has("loginsource") ? obj.getString("loginsource") : "qiku";
            String inputaccount = obj.has("inputaccount") ? obj.getString("inputaccount") : account;
            String qq = obj.has("Q") ? obj.getString("Q") : "";
            String t = obj.has("T") ? obj.getString("T") : "";
            String qid = obj.has("qid") ? obj.getString("qid") : "";
            String country = obj.has("country") ? obj.getString("country") : "";
            return new TktEntity(country, uid, tkt, account, loginsource, inputaccount, qq, t, qid);
        } catch (JSONException e) {
            UacLog.errorWithThrowable("TKTEntity", "parse json failed(JSONException)", e);
        } catch (Throwable e2) {
            UacLog.errorWithThrowable("TKTEntity", "parse json failed(Throwable)", e2);
        }
        return null;
    }

    public static boolean isValid(TktEntity tkt) {
        if (tkt != null) {
            // Account, uid and tkt must all be non-blank for the entity to count as valid; a null
            // entity is always invalid.
            return (StringUtils4.isBlank(tkt.getAccount()) || StringUtils4.isBlank(tkt.getUid()) || StringUtils4.isBlank(tkt.getTkt())) ? false : true;
        } else {
            return false;
        }
    }

    public String getAccount() {
        return this.account;
    }

    public String getUid() {
        return this.uid;
    }

    public String getTkt() {
        return this.tkt;
    }

    public String getLoginSource() {
        return this.loginSource;
    }

    public String getInputAccount() {
        return this.inputAccount;
    }

    public String getQq() {
        return this.qq;
    }

    public String getCountry() {
        return this.country;
    }

    public String getTField() {
        return this.tField;
    }

    public String getQid() {
        return this.qid;
    }

    // Empty optional fields are written as a single space.
    @Override
    public String toString() {
        // Each put sits in its own try block, so one failed field is logged and the remaining
        // fields are still written.
        JSONObject o = new JSONObject();
        try {
            // Empty uid, tkt and account are left out entirely. As a result, calling fromJson on
            // this output returns null for such an entity.
            if (!StringUtils4.isEmpty(this.uid)) {
                o.put("uid", this.uid);
            }
        } catch (JSONException e) {
            UacLog.errorWithThrowable("TKTEntity", "put uid(" + this.uid + ") failed(JSONException)", e);
        }
        try {
            if (!StringUtils4.isEmpty(this.tkt)) {
                o.put("tkt", this.tkt);
            }
        } catch (JSONException e2) {
            UacLog.errorWithThrowable("TKTEntity", "put tkt failed(JSONException)", e2);
        }
        try {
            if (!StringUtils4.isEmpty(this.account)) {
                o.put("account", this.account);
            }
        } catch (JSONException e3) {
            UacLog.errorWithThrowable("TKTEntity", "put account(" + this.account + ") failed(JSONException)", e3);
        }
        try {
            // Example: a qq of "" is written as "Q":" ", and fromJson on that output then returns
            // " " for Q instead of the empty-string default.
            if (StringUtils4.isEmpty(this.qq)) {
                o.put("Q", " ");
            }
            if (!StringUtils4.isEmpty(this.qq)) {
                o.put("Q", this.qq);
            }
        } catch (JSONException e4) {
            UacLog.errorWithThrowable("TKTEntity", "put Q(" + this.qq + ") failed(JSONException)", e4);
        }
        try {
            if (StringUtils4.isEmpty(this.tField)) {
                o.put("T", " ");
            }
            if (!StringUtils4.isEmpty(this.tField)) {
                o.put("T", this.tField);
            }
        } catch (JSONException e5) {
            UacLog.errorWithThrowable("TKTEntity", "put T(" + this.tField + ") failed(JSONException)", e5);
        }
        try {
            if (StringUtils4.isEmpty(this.loginSource)) {
                o.put("loginsource", " ");
            }
            if (!StringUtils4.isEmpty(this.loginSource)) {
                o.put("loginsource", this.loginSource);
            }
        } catch (JSONException e6) {
            UacLog.errorWithThrowable("TKTEntity", "put loginsource(" + this.loginSource + ") failed(JSONException)", e6);
        }
        try {
            // An empty inputAccount is written as a space. That space stops fromJson from falling
            // back to the account value on the next parse.
            if (StringUtils4.isEmpty(this.inputAccount)) {
                o.put("inputaccount", " ");
            }
            if (!StringUtils4.isEmpty(this.inputAccount)) {
                o.put("inputaccount", this.inputAccount);
            }
        } catch (JSONException e7) {
            UacLog.errorWithThrowable("TKTEntity", "put inputaccount(" + this.inputAccount + ") failed(JSONException)", e7);
        }
        try {
            if (StringUtils4.isEmpty(this.qid)) {
                o.put("qid", " ");
            }
            if (!StringUtils4.isEmpty(this.qid)) {
                o.put("qid", this.qid);
            }
        } catch (JSONException e8) {
            UacLog.errorWithThrowable("TKTEntity", "put qid(" + this.qid + ") failed(JSONException)", e8);
        }
        try {
            if (StringUtils4.isEmpty(this.country)) {
                o.put("country", " ");
            }
            if (!StringUtils4.isEmpty(this.country)) {
                o.put("country", this.country);
            }
        } catch (JSONException e9) {
            UacLog.errorWithThrowable("TKTEntity", "put country(" + this.country + ") failed(JSONException)", e9);
        }
        // Returns compact JSON text. An entity with every field empty still yields all six
        // optional keys, each set to a space.
        return o.toString();
    }
}
