/*
 * Base for one HTTP exchange against a list of hosts. A subclass's toJsonString sends the request
 * and fills the shared fields (code, reason, message, body, bodyString, bundle, bundleList).
 * Callers then read isSuccess, getErrorCode or getString. parseResponse splits a JSON reply into
 * those fields, unzipToString undoes gzip layers, and JsonBuilder assembles request bodies.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用任务执行结果bodyString进行解析
 *
 */
public abstract class HttpAgent {
	/**
	 * 0 means success and 1 is the starting value before any answer. Other values are the server's
	 * rtncode or local codes such as 3000, 3002, 3003, 4001, 4007 and 4008.
	 */
	protected int code = 1;
	/**
	 * -2 marks that no "reason" was received.
	 */
	protected int reason = -2;

	protected String message = null;
	protected byte[] body = null;
	protected String bodyString = null;
	protected Bundle bundle = null;
	protected List<Bundle> bundleList = null;
	protected Uri uri = null;
	protected String[] hosts = null;

	public HttpAgent(Uri uri, String[] hosts) {
		this.uri = uri;
		this.hosts = hosts;
	}

	public abstract void toJsonString();

	/**
	 * Returns null if encoding or compression fails; PostAgent turns that null into code 4007.
	 */
	protected static byte[] gzip(String srcStr) {
		try {
			byte[] srcBytes = srcStr.getBytes("UTF-8");
			return GzipUtil.compress(srcBytes);
		} catch (UnsupportedEncodingException e) {
			UacLog.errorWithThrowable("HTTPAgent", "gzip failed(UnsupportedEncodingException)", e);
		} catch (Exception e) {
			UacLog.errorWithThrowable("HTTPAgent", "gzip failed(Exception)", e);
		}

		return null;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	/**
	 * The server's reason takes priority over code whenever one was parsed.
	 */
	public int getErrorCode() {
		if (reason != -2) {
			return reason;
		} else {
			return code;
		}
	}

    public byte[] getBody() {
        return body;
    }

    public String getBodyString () {
		return bodyString;
	}

	public Bundle getBundle() {
		return bundle;
	}

	/**
	 * Passes null as the default, so a missing key gives null.
	 */
	public String getString(String key) {
        return putString(key, null);
	}

    private String putString(String key, String defVaue){
        return BundleIntentUtils.getBundleStringOrDefault(bundle, key, defVaue);
    }
	/**
	 * reason is cleared here too, so a value from an earlier parse does not win in getErrorCode.
	 */
	protected void reset() {
		code = 1;
		reason = -2;
		message = null;
		bodyString = null;
		bundle = null;
		bundleList = null;
	}

	/**
	 * Always returns true; the outcome is carried in code. An empty response sets 3003. An rtncode
	 * from 3000 to 3999 is folded to 3000 (3105 becomes 3000). Malformed JSON sets 4001, and a
	 * non-numeric rtncode or reason (NumberFormatException) sets 3002. Keys other than rtncode,
	 * reason, rtnmsg and list are stored in the bundle as strings.
	 */
	protected boolean parseResponse(String response) {
		if (TextUtils.isEmpty(response)) {
			UacLog.error("HTTPAgent", "[response:" + response
				+ "] response is empty");
			code = 3003;
			return true;
		}

		try {
			bundle = new Bundle();
			JSONObject json = new JSONObject(response);
			JSONArray names = json.names();
			for (int i = 0; i < names.length(); i++) {
				String key = names.getString(i);
				if ("rtncode".equalsIgnoreCase(key)) {
					code = Integer.parseInt(json.getString(key));
					if (code >= 3000 && code < 4000) {
						code = 3000;
					}
				} else if ("reason".equalsIgnoreCase(key)) {
					reason = Integer.parseInt(json.getString(key));
				} else if ("rtnmsg".equalsIgnoreCase(key)) {
					message = json.getString(key);
				} else if ("list".equalsIgnoreCase(key)) {
					bundleList = parseList(json.getJSONArray(key));
				} else  {
					BundleIntentUtils.putBundleString(bundle, key, json.getString(key));
				}
			}
		} catch (JSONException e) {
			FileLogger.errorWithThrowable("HTTPAgent", "[response:" + response + "] json parse failed(Exception)", e);
			code = 4001;
		} catch (Exception e) {
			FileLogger.errorWithThrowable("HTTPAgent", "[response:" + response + "] json parse failed(Exception)", e);
			code = 3002;
		}

		return true;
	}

	/**
	 * Decompresses round after round while GzipUtil.decompress returns data. When a round yields
	 * null or throws, the bytes held from the last successful round are decoded as UTF-8. Example:
	 * a body gzipped once succeeds in round 1, fails in round 2, and the round-1 text is returned;
	 * a plain body fails in round 1 and is decoded as it is.
	 */
	protected String unzipToString(byte[] body) {
		String str = null;
		int unZipNum = 0;
		while (true) {
			byte[] unzipBody = null;
			try {
				unzipBody = GzipUtil.decompress(body);
				if (unzipBody != null) {
					unZipNum++;
					str = new String(unzipBody, "UTF-8");
				} else {
					str = null;
				}
			} catch (UnsupportedEncodingException e) {
				UacLog.debug("HTTPAgent", "ungzip failed ignore (UnsupportedEncodingException)" + e);
				str = null;
			} catch (Throwable throwable) {
				UacLog.debug("HTTPAgent", "ungzip failed ignore (Throwable)" + throwable);
				str = null;
			}
			if (str != null) {
				// Once more than five rounds have succeeded, that text is returned as it stands,
				// which bounds the loop.
				if (unZipNum > 5) {
					FileLogger.error("HTTPAgent", "unZipNum > 5 (failed) unZipNum : " + unZipNum + " str : " + str);
					return str;
				}
				body = unzipBody;
			} else {
				try {
					str = new String(body, "UTF-8");
					// Logs whenever the count is not exactly 1, that is, when the body arrived
					// uncompressed or compressed more than once.
					if (unZipNum != 1) {
						FileLogger.error("HTTPAgent", "unZipNum (succeed) unZipNum : " + unZipNum + " unZipStr : " + str);
					}
				} catch (Throwable e) {
					FileLogger.error("HTTPAgent", "ungzip failed(Throwable)" + e);
					str = null;
				}
				return str;
			}
		}
	}

	/**
	 * A null array gives null. An element that is not a JSON object throws JSONException, which
	 * parseResponse turns into 4001.
	 */
	protected List<Bundle> parseList(JSONArray listArray) throws JSONException{
		if (listArray == null) {
			return null;
		}
		List<Bundle> list = new ArrayList<Bundle>();
		for(int i = 0; i < listArray.length(); i++) {
			Bundle b = parseBundle(listArray.getJSONObject(i));
			if (b != null) {
				list.add(b);
			}
		}
		return list;
	}

	/**
	 * Skips entries whose key or value is empty, unlike parseResponse. An empty object gives an
	 * empty bundle.
	 */
	protected Bundle parseBundle(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		JSONArray names = json.names();
		Bundle bundle = new Bundle();
		for (int i = 0; names != null && i < names.length(); i++) {
			String key = names.getString(i);
			String value = json.getString(key);
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                BundleIntentUtils.putBundleString(bundle, key, json.getString(key));
			}
		}
		return bundle;
	}

	/**
	 * Wraps a JSONObject for building request bodies. putString skips empty values and putObject
	 * skips null. A JSONException is only logged, so a chain of calls carries on.
	 */
	public static class JsonBuilder {
		private JSONObject mJSONObject = new JSONObject();

		public JsonBuilder() {

		}

		public JsonBuilder putString(String key, String value) {
			try {
				if (!TextUtils.isEmpty(value)) {
					mJSONObject.put(key, value);
				}
			} catch (JSONException e) {
				UacLog.debug("HTTPAgent", "[key:" + key + "][value:" + value + "] put to json object failed(JSONException): " + e.getMessage());
			}

			return this;
		}

		public JsonBuilder putObject(String key, JSONObject value) {
			try {
				if (value != null) {
					mJSONObject.put(key, value);
				}
			} catch (JSONException e) {
				UacLog.debug("HTTPAgent", "[key:" + key + "][mJSONObject:" + value + "] put to json object failed(JSONException): " + e.getMessage());
			}

			return this;
		}

		public String toJsonString() {
			return mJSONObject.toString();
		}
	}
}
