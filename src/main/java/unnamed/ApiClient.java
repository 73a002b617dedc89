package unnamed;

import android.content.Context;
import android.net.Uri;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One name for the account part's two server clients.
 *
 * The account (UAC) server: getInstance(context); each call builds its request (the path, the
 * common device parameters, a JSON body) and returns it unsent as an HttpAgent, which
 * LocalBasicWsApi runs. The hosts are HostUtils2's; HttpTransporter sends to them.
 *
 * The second account API of the "qihoo" login modes: new ApiClient(from, signKey, cryptKey); its
 * requests (LoginRequest, CaptchaRequest) are form posts of "method" and the common parameters,
 * signed with the sign key, to getUri().
 */
public class ApiClient extends BaseUrlBuilder {
	private static ApiClient instance = null;

	private String appFrom = null;
	private String signKey = null;

	private ApiClient(Context context) {
		super(context);
	}

	public ApiClient(String appFrom, String signKey, String cryptKey) {
		super(ContextUtils2.getContext());
		this.appFrom = appFrom;
		this.signKey = signKey;
	}

	public static synchronized ApiClient getInstance(Context context) {
		if (instance == null) {
			instance = new ApiClient(context);
		}
		return instance;
	}

	private String[] hosts() {
		return HostUtils2.HostResolver.getHosts();
	}

	private HttpAgent post(String operation, HttpAgent.JsonBuilder body) {
		return new PostAgent(buildUri(operation).build(), hosts(), body.toJsonString());
	}

	private HttpAgent.JsonBuilder body(String... pairs) {
		HttpAgent.JsonBuilder builder = new HttpAgent.JsonBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			putParam(builder, pairs[i], pairs[i + 1]);
		}
		return builder;
	}

	public HttpAgent login(String country, String account, String pwd, String appId) {
		return post("login", body("country", country, "account", account, "pwd", pwd, "appid", appId));
	}

	public HttpAgent loginByQihooSafe(String appId, String tAppName, String tAppId, String tUserInfo, String safePass) {
		return post("loginbythird", body("appid", appId, "tappname", tAppName, "tappid", tAppId, "tuserinfo", tUserInfo, "safepwd", safePass));
	}

	public HttpAgent refreshSmsCode(String secuCode, String appId, String tAppName, String tAppId, String tUserInfo) {
		return post("refreshsmscode", body("secucode", secuCode, "appid", appId, "tappname", tAppName, "tappid", tAppId, "tuserinfo", tUserInfo));
	}

	public HttpAgent checkSecuCodeAndLogin(String secuCode, String smsCode, String appId, String tAppName, String tAppId, String tUserInfo, String safePass) {
		return post("checksecucode", body("secucode", secuCode, "smscode", smsCode, "appid", appId, "tappname", tAppName, "tappid", tAppId, "tuserinfo", tUserInfo, "safepwd", safePass));
	}

	public HttpAgent bindPhone(String country, String phone, String tkt, String activateCode, String uid, String oldPwd, String appId) {
		return post("bindphone", body("country", country, "phone", phone, "tkt", tkt, "activatecode", activateCode, "uid", uid, "pwd", oldPwd, "appid", appId));
	}

	public HttpAgent getBindPhoneActivateCode(String country, String phone, String appId, String captchaKey, String captchaCode) {
		return post("getbindphonecode", body("country", country, "phone", phone, "appid", appId, "captchakey", captchaKey, "captchacode", captchaCode));
	}

	public HttpAgent getFindPwdActivateCode(String country, String phone, String appId, String captchaKey, String captchaCode) {
		return post("getfindpwdcode", body("country", country, "phone", phone, "appid", appId, "captchakey", captchaKey, "captchacode", captchaCode));
	}

	public HttpAgent resetPwdByPhone(String country, String phone, String activateCode, String pwd, String appId) {
		return post("resetpwd", body("country", country, "phone", phone, "activatecode", activateCode, "pwd", pwd, "appid", appId));
	}

	/** ck tags the image (the answer is checked against it); cf and type are its width and height, answerType its length. */
	public HttpAgent getCaptchaImg(String appId, String ck, String cf, String type, String answerType) {
		Uri.Builder uri = buildUriWithParams("captcha", "appid", appId);
		appendParam(uri, "ck", ck);
		appendParam(uri, "width", cf);
		appendParam(uri, "height", type);
		appendParam(uri, "length", answerType);
		return new ImageAgent(uri.build(), hosts());
	}

	public HttpAgent getAppInfo(String appId) {
		return new HttpGetRequest(buildUriWithParams("appinfo", "appid", appId).build(), hosts());
	}

	public HttpAgent getTokenImplicit(String uid, String tkt, String appId, String scope) {
		return post("token", body("uid", uid, "tkt", tkt, "appid", appId, "scope", scope));
	}

	public HttpAgent getQihooToken(String appId, String uid, String tkt, String account, String scope) {
		return post("thirdtoken", body("appid", appId, "uid", uid, "tkt", tkt, "account", account, "scope", scope));
	}

	public HttpAgent getBasicUserInfo(String uid, String tkt, String appId) {
		return post("userinfo", body("uid", uid, "tkt", tkt, "appid", appId));
	}

	public HttpAgent getAuthCode(String uid, String tkt, String appId, String scope) {
		return post("authcode", body("uid", uid, "tkt", tkt, "appid", appId, "scope", scope));
	}

	// ---- the second account API ----

	public void addCommonParams(Context ctx, String method, List<NameValuePair> params) {
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("from", appFrom));
		params.add(new BasicNameValuePair("v", getVersionName()));
		params.add(new BasicNameValuePair("ts", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	/**
	 * The setting debug.cardmanager.account_url (scheme://host:port) points this API at another
	 * server; else it is the account host over https.
	 */
	public URI getUri() throws Exception {
		String base = SystemUtils.getSystemProperty("debug.cardmanager.account_url", "");
		if (StringUtils4.isEmpty(base)) {
			base = "https://" + hosts()[0];
		}
		return new URI(base.replaceAll("/+$", "") + "/intf");
	}

	/** The parameters in name order, with "sig": the MD5 of name=value pairs and the sign key. */
	public List<NameValuePair> buildParams(List<NameValuePair> params) {
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		Collections.sort(sorted, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair a, NameValuePair b) {
				return a.getName().compareTo(b.getName());
			}
		});
		StringBuilder text = new StringBuilder();
		for (NameValuePair pair : sorted) {
			text.append(pair.getName()).append('=').append(StringUtils4.nullToEmpty(pair.getValue()));
		}
		sorted.add(new BasicNameValuePair("sig", Md5Utils.md5String(text.append(signKey).toString())));
		return sorted;
	}

	public String getHeader(String name) {
		return "User-Agent".equalsIgnoreCase(name) ? "UAC/1.0.0 (Android " + android.os.Build.VERSION.RELEASE + ")" : null;
	}
}
