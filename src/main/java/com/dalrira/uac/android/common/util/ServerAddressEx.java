/*
 * Reads values stored in the device's global settings under keys built from a caller-supplied
 * server name, an underscore and a fixed suffix. A lazily created singleton serves the reads, and
 * its private constructor fills a static header map. getLoadState turns the stored load-state
 * string into a STATE value, and getAccountDomain returns the raw account-domain setting.
 */
package com.dalrira.uac.android.common.util;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import unnamed.UacLog;
import unnamed.StringUtils4;

public class ServerAddressEx {

	private static String TAG = "ServerAddressEx";

	/**
	 * Settings 服务中存放服务器地址的 key
	 */
	private static String SYNC_DOMAIN_KEY = "ServerAddressEx_sync_Domamin";

	private static String WEB_DOMAIN_KEY = "ServerAddressEx_web_Domamin";

	private static String FILE_DOMAIN_KEY = "ServerAddressEx_file_Domamin";

	private static String DATA_CENTER_KEY = "ServerAddressEx_dataCenter";

	private static String ACCOUNT_DOMAIN_KEY = "ServerAddressEx_account_Domain";

	private static String RES_DOMAIN_KEY = "ServerAddressEx_res_Domain";

	private static String STORE_DOMAIN_KEY = "ServerAddressEx_store_Domain";

	private static String LOAD_STATE_SUFFIX = "Server_Address_Load_State";

	private static ServerAddressEx instance;

	/**
	 * Static and shared, yet filled from the private constructor, so it holds these three entries
	 * only after getInstance has created the singleton; repeated puts would just overwrite the
	 * same keys.
	 */
	private static Map<String, String> HEADERS = new HashMap<String, String>();

	private ServerAddressEx() {

		HEADERS.put("Accept-Encoding", "gzip");
		HEADERS.put("Content-Type", "application/octet-stream");
		HEADERS.put("Charset", "UTF-8");

	}

	public static ServerAddressEx getInstance() {

		if (instance == null) {
			instance = new ServerAddressEx();
		}

		return instance;
	}

	/**
	 * 通过 {@link Context} 获取 Settings 中对应 name 的值
	 */
	private String getSettingValue(Context context, String name) {

		// Keeps "" only when the read throws; Settings.Global.getString returns null for a missing
		// key, so callers can receive null as well as "".
		String value = "";
		try {
			value = Settings.Global.getString(context.getContentResolver(), name);
			UacLog.debug(TAG, "[name : " + name + "] getStringValue : " + value);
		} catch (Throwable e) {
			UacLog.errorWithThrowable(TAG, "[name : " + name + "] getStringValue (Throwable) ", e);
		}
		return value;
	}

	/**
	 * 获取 账户 服务器地址 字段
	 */
	public String getAccountDomain(Context context, String serverName) {
		return getSettingValue(context, serverName + "_" + ACCOUNT_DOMAIN_KEY);
	}

	public STATE getLoadState(Context context, String serverName) {
		// For serverName "main" the key read is "main_Server_Address_Load_State"; "-1" maps to
		// REQUESTING, "0" to REQUESTED and "1" to ERROR, while an empty value or any other string
		// falls back to NOT_REQUEST.
		String state = getSettingValue(context, serverName + "_" + LOAD_STATE_SUFFIX);
		if (StringUtils4.isEmpty(state)) {
			return STATE.NOT_REQUEST;
		} else if (StringUtils4.isEqual(state, "-1")) {
			return STATE.REQUESTING;
		} else if (StringUtils4.isEqual(state, "0")) {
			return STATE.REQUESTED;
		} else if (StringUtils4.isEqual(state, "1")) {
			return STATE.ERROR;
		}
		return STATE.NOT_REQUEST;
	}

	public enum STATE {
		NOT_REQUEST, REQUESTING, REQUESTED, ERROR
	}

}
