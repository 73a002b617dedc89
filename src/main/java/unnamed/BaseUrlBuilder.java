/*
 * Builds request URIs and JSON request bodies for the account service. A URI gets the operation
 * path, then a fixed set of client and device query parameters, then an optional key/value pair.
 * appendParam and putParam drop any pair whose key or value is empty, so device facts that are
 * unavailable are left out rather than sent blank. appendLoginInfo fetches the CompositeProvider
 * store the first time it is needed and copies the logged-in user's fields into a JSON builder.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONObject;

public class BaseUrlBuilder {
	protected Context context = null;
	private String clientType = "android";
	private String gzipFlag = "1";
	private String pageView = "1";

	public BaseUrlBuilder(Context context) {
		// Keeping the application context means the builder never holds on to the caller's
		// Context, such as an activity.
		this.context = context.getApplicationContext();
	}

	protected Uri.Builder buildUri(String operation) {
		return buildUriFull(operation, "", "", "");
	}

	protected Uri.Builder buildUriWithQuery(String operation, String query) {
		return buildUriFull(operation, "", "", query);
	}

	protected Uri.Builder buildUriWithParams(String operation, String key, String value) {
		return buildUriFull(operation, key, value, "");
	}

	/**
	 * The extra key/value pair is added only when both are non-blank; otherwise the URI carries
	 * just the path and the common parameters.
	 */
	protected Uri.Builder buildUriFull(String operation, String key, String value, String query) {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.appendEncodedPath(operation);
		appendCommonParams(uriBuilder);
		if (!StringUtils4.isBlank(query)) {
			appendParam(uriBuilder, "", ""+query.hashCode());
		}
		if (!StringUtils4.isBlank(key) && !StringUtils4.isBlank(value)) {
			appendParam(uriBuilder, key, value);
		}
		return uriBuilder;
	}

	/**
	 * The "t" value comes from TimestampUtil on each call, so two URIs for the same operation
	 * built at different moments differ. Any getter that returns "" (for example, with no context)
	 * is skipped by appendParam.
	 */
	protected Uri.Builder appendCommonParams(Uri.Builder builder) {
		appendParam(builder, "clientype", clientType);
		appendParam(builder, "netype", getNetType());
		appendParam(builder, "gz", gzipFlag);
		appendParam(builder, "pv", pageView);
		appendParam(builder, "t", TimestampUtil.getTimestamp());
		appendParam(builder, "pkgname", getPackageName());
		appendParam(builder, "jarversion", "WX_5.0.0");
		appendParam(builder, "uacbrand", "examplebrand");
		appendParam(builder, "pkgversion", getVersionName());
		appendParam(builder, "devid", getDeviceId());
		appendParam(builder, "mac", getMacAddress());
		appendParam(builder, "imei", getImei());
		appendParam(builder, "devmodel", getDevModel());
		appendParam(builder, "medi", getMedia());
		appendParam(builder, "sn", getSn());
		appendParam(builder, "lang", getLang());
        appendParam(builder, "operators", getOperators());
        appendParam(builder, "isabroad", getIsAbroad());
		return builder;
	}

	private String getLang() {
		return NetworkTypes.getLanguage();
	}

	private String getImei() {
		if (context != null) {
			return NetworkTypes.getImei(context);
		}
		return "";
	}

	/**
	 * Returns the builder unchanged when k or v is empty. Example: with a null context getImei
	 * returns "", so no "imei" parameter appears.
	 */
	protected Uri.Builder appendParam(Uri.Builder builder, String k, String v) {
		if (StringUtils4.isEmpty(k) || StringUtils4.isEmpty(v)) {
			return builder;
		}
		builder.appendQueryParameter(k, v);
		return builder;
	}

	/**
	 * Does the same empty check for JSON. JsonBuilder.putString also drops empty values, but only
	 * this method drops empty keys.
	 */
	protected HttpAgent.JsonBuilder putParam(HttpAgent.JsonBuilder builder, String k, String v) {
		if (StringUtils4.isEmpty(k) || StringUtils4.isEmpty(v)) {
			return builder;
		}
		builder.putString(k, v);
		return builder;
	}

	/**
	 * A null object is skipped, so the key is absent from the JSON rather than set to null.
	 */
	protected HttpAgent.JsonBuilder putJsonParam(HttpAgent.JsonBuilder builder, String k, JSONObject v) {
		if (v != null) {
			builder.putObject(k, v);
		}
		return builder;
	}

	protected String getDeviceId() {
		if (context != null) {
			return NetworkTypes.getDeviceId(context);
		}
		return "";
	}

	protected String getMacAddress() {
		if (context != null) {
			return NetworkTypes.getMacAddress(context);
		}
		return "";
	}

	protected String getSn() {
		if (context != null) {
			return NetworkTypes.getSerialNumber(context);
		}
		return "";
	}

	protected String getPackageName() {
		if (context != null) {
			return context.getPackageName();
		}
		return "";
	}

	/**
	 * Reads versionName from PackageManager. It returns "" when there is no context or the package
	 * lookup throws NameNotFoundException.
	 */
	public String getVersionName() {
		if (context != null) {
			try {
				return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0
				).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}
		return "";
	}

	private String getMedia() {
		if (context != null) {
			return NetworkTypes.getMeid(context);
		}
		return "";
	}

	private String getNetType() {
		if (context != null) {
			return NetworkTypes.getNetType(context);
		}
		return "";
	}

	private String getOperators() {
		return "" + SystemPropertiesUtil.getOperatorsMode();
	}

	private String getIsAbroad() {
		return "" + SystemPropertiesUtil.getOperatorsIsabroad();
	}

	protected String getDevModel() {
		return NetworkTypes.getDeviceModel();
	}

	/**
	 * Cached on the first appendLoginInfo call and reused after that.
	 */
	private AccountStore accountStore;
	/**
	 * A null builder is replaced by a new one. otherKeys is passed as the appId to getLoginInfo,
	 * which reads getUser. The four login fields are added only when TktEntity.isValid accepts the
	 * entity; otherwise the builder comes back with no login fields added.
	 */
	public HttpAgent.JsonBuilder appendLoginInfo(HttpAgent.JsonBuilder builder, String otherKeys) {
		if (builder == null) {
			builder = new HttpAgent.JsonBuilder();
		}
		if (accountStore == null) {
			accountStore = CompositeProvider.getInstance(context);
		}
		TktEntity loginInfo = null;
		if (accountStore != null) {
			loginInfo = accountStore.getLoginInfo(otherKeys);
			if (TktEntity.isValid(loginInfo)) {
				putParam(builder, "loginsource",
					loginInfo.getLoginSource());
				putParam(builder, "q", loginInfo.getQq());
				putParam(builder, "t", loginInfo.getTField());
				putParam(builder, "qid", loginInfo.getQid());
			}
		}
		return builder;
	}
}
