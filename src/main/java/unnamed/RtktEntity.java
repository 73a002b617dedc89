/*
 * Immutable record of a system-account login: country, user, pwd, uid, rtkt, login source, input
 * account, q, t and qid. isComplete decides whether a record is usable, and toString renders it as
 * JSON with empty fields left out and the password masked.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class RtktEntity {

	private String user = null;
	private String pwd = null;
	private String uid = null;
	private String rtkt = null;
	private String loginSource = null;
	private String inputAccount = null;
	private String q = null;
	private String t = null;
	private String qid = null;
	private String country = null;
	/**
	 * The country comes first in the parameter list but is the last field, so callers must pass cc
	 * first. Nulls are accepted for every field.
	 */
	public RtktEntity(String cc, String user, String pwd, String uid, String rtkt,
					  String loginSource, String inputAccount, String q, String t, String qid){
		this.country = cc;
		this.user = user;
		this.pwd = pwd;
		this.uid = uid;
		this.rtkt = rtkt;
		this.loginSource = loginSource;
		this.inputAccount = inputAccount;
		this.q = q;
		this.t = t;
		this.qid = qid;
	}

	/**
	 * uid, rtkt, loginSource and user must all be non-blank. pwd, country, q, t, qid and
	 * inputAccount are not checked. A null entity gives false.
	 */
	public static boolean isComplete(RtktEntity rtktEntity) {
		if (rtktEntity != null
			&& !StringUtils4.isBlank(rtktEntity.getUid())
			&& !StringUtils4.isBlank(rtktEntity.getRtktValue())
			&& !StringUtils4.isBlank(rtktEntity.getLoginSource())
			&& !StringUtils4.isBlank(rtktEntity.getUser())) {
			return true;
		}
		return false;
	}
	public String getUser() {
		return user;
	}
	public String getPwd() {
		return pwd;
	}
	public String getUid() {
		return uid;
	}
	public String getRtktValue() {
		return rtkt;
	}
	public String getLoginSource() {
		return loginSource;
	}

	public String getInputAccount() {
		return inputAccount;
	}

	public String getQ(){
		return q;
	}
	public String getQid(){
		return qid;
	}
	public String getT(){
		return t;
	}

	public String getCountry() {
		return country;
	}
	/**
	 * Each field sits in its own try block, so one failed put does not drop the rest.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			if (!StringUtils4.isEmpty(user)) {
				json.put("user", user);
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put user(" + user + ") failed(JSONException)", e);
		}
		try {
			if (!StringUtils4.isEmpty(pwd)) {
				// Only "..." is written, to show a password exists. Example: pwd "abc" gives
				// "pwd":"..." and an empty pwd gives no key, so the text never reveals or restores
				// the password.
				json.put("pwd", "...");
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put pwd(...) failed(JSONException)", e);
		}
		try {
			if (!StringUtils4.isEmpty(uid)) {
				json.put("uid", uid);
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put uid(" + uid + ") failed(JSONException)", e);
		}
		try {
			if (!StringUtils4.isEmpty(rtkt)) {
				json.put("rtkt", rtkt);
			}
		} catch (JSONException e) {
			// The log message leaves out the rtkt value itself.
			UacLog.errorWithThrowable("RTKTEntity", "put rtkt(...) failed(JSONException)", e);
		}
		try {
			if (!StringUtils4.isEmpty(loginSource)) {
				json.put("loginsource", loginSource);
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put loginsource(" + loginSource + ") failed(JSONException)", e);
		}
		try {
			if (!StringUtils4.isEmpty(inputAccount)) {
				json.put("inputaccount", inputAccount);
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put inputaccount(" + inputAccount + ") failed(JSONException)", e);
		}

		try {
			if (!StringUtils4.isEmpty(q)) {
				// "Q" and "T" are uppercase, unlike the other keys, so any reader of this JSON
				// must use the same case.
				json.put("Q", q);
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put Q(" + q + ") failed(JSONException)", e);
		}
		try {
			if (!StringUtils4.isEmpty(t)) {
				json.put("T", t);
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put T(" + t + ") failed(JSONException)", e);
		}

		try {
			if (!StringUtils4.isEmpty(qid)) {
				json.put("qid", qid);
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put qid(" + qid + ") failed(JSONException)", e);
		}
		try {
			if (!StringUtils4.isEmpty(country)) {
				json.put("country", country);
			}
		} catch (JSONException e) {
			UacLog.errorWithThrowable("RTKTEntity", "put country(" + country + ") failed(JSONException)", e);
		}
		return json.toString();
	}
}
