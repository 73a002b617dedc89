/*
 * Builds and sends the plugin upgrade query and turns the JSON reply into PluginUpdateInfo trees.
 * One lazily created client checks once, when it is built, whether OkHttp is present.
 * getAllPluginUpdateInfo then gathers device, host and configuration values and sends them either
 * as an asynchronous OkHttp request or through the inherited GET with a response mapper. Both
 * paths report through the same success and error callbacks, and both parse the reply with
 * getPluginUpdateInfoArray, which recurses through each entry's depends list.
 */
package com.sohu.android.plugin.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.sohu.android.plugin.STeamerConfiguration;
import com.sohu.android.plugin.content.PluginDeployInfo;
import com.sohu.android.plugin.helper.SessionHelper;
import com.sohu.android.plugin.internal.SHPluginMananger;
import com.sohu.android.plugin.utils.DeviceUUIDUtils;
import com.sohu.android.plugin.utils.MD5Utils;
import com.sohu.android.plugin.utils.NetWorkUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SystemUtils;

public class PluginHttpClient extends BaseHttpClient {
	
	/**
	 * Volatile so that the double-checked locking in defaultClient gives other threads a fully
	 * constructed instance.
	 */
	private static volatile PluginHttpClient defaultClientInstance;
	
	/**
	 * Null when OkHttp is absent, which sends every request through the inherited GET; otherwise
	 * an OkHttpClient, held as Object and cast only on the OkHttp path.
	 */
	private Object httpClient;
	
	public static PluginHttpClient defaultClient() {
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from each building a client.
		if (defaultClientInstance == null) {
			synchronized (PluginHttpClient.class) {
				if (defaultClientInstance == null) {
					defaultClientInstance = new PluginHttpClient();
				}
			}
		}
		return defaultClientInstance;
	}
	
	private PluginHttpClient() {
		try {
			// Probes for OkHttp; a ClassNotFoundException leaves httpClient null, which selects
			// the fallback path for every later request.
			Class.forName("okhttp3.OkHttpClient");
			STeamerConfiguration.OkHttpClientFactory<OkHttpClient> httpClientFactory= STeamerConfiguration.getInstance().getOkHttpClientFactory();
			// A factory set on the configuration wins; without one, a client with 60-second read
			// and connect timeouts is built.
			if (httpClientFactory == null) {
				httpClient = new OkHttpClient.Builder()
	                    .readTimeout(60l, TimeUnit.SECONDS)
	                    .connectTimeout(60l, TimeUnit.SECONDS).build();
			} else {
				httpClient = httpClientFactory.getOkHttpClient();
			}
		} catch (ClassNotFoundException e) {
			httpClient = null;
		}
	}

	public void getAllPluginUpdateInfo(Context context, JSONArray array, 
			HttpSuccessCallBack<PluginUpdateInfo[]> successCallBack, HttpErrorCallBack errorCallBack) {
		// Same as the full overload with sdkVer 0.
		getAllPluginUpdateInfo(context, array, 0,successCallBack, errorCallBack);
	}

	public void getAllPluginUpdateInfo(final Context context, JSONArray array, int sdkVer,
			final HttpSuccessCallBack<PluginUpdateInfo[]> successCallBack, final HttpErrorCallBack errorCallBack) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		int netType = NetWorkUtils.getNetWorkType(cm);
		String cpuArch = SHPluginMananger.sharedInstance(context).getCpuArch();
		String gudid = null;
		
		// The device id is sent as its MD5 hash; if the lookup or the hashing throws, gudid stays
		// null and the request still goes out.
		try {
			gudid = MD5Utils.md5(DeviceUUIDUtils.getGUDID(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (httpClient != null) {
			HttpUrl.Builder builder = HttpUrl.parse(upgradeUrl()).newBuilder()
					.addQueryParameter("sid", SessionHelper.getInstance(context).getSid())
					.addQueryParameter("gd", gudid)
					.addQueryParameter("sdkVer", String.valueOf(sdkVer))
					.addQueryParameter("pkg", context.getPackageName())
					.addQueryParameter("net", String.valueOf(netType))
					.addQueryParameter("cpuArch", cpuArch)
					.addQueryParameter("plugins", array.toString())
					.addQueryParameter("cid", STeamerConfiguration.getInstance().getClientID());
			
			// A failed package lookup only drops hostVer; the request is sent anyway.
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				builder.addQueryParameter("hostVer", String.valueOf(packageInfo.versionCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String channel = STeamerConfiguration.getInstance().getChannelID();
			// channel is added only when non-empty, so an empty or null channel ID sends no
			// channel parameter at all.
			if (!TextUtils.isEmpty(channel)) {
				builder.addQueryParameter("channel", channel);
			}
			
			Request request = new Request.Builder().url(builder.toString()).build();
			Call call = ((OkHttpClient)httpClient).newCall(request);
			// enqueue returns at once; the callbacks run later on a thread OkHttp manages, not on
			// the caller's thread.
			call.enqueue(new Callback() {
				
				@Override
				public void onResponse(Call call, Response response)
						throws IOException {
					// string() reads the whole body and closes it; when nobody wants the result
					// the response is closed directly so the connection is released. A null
					// successCallBack therefore discards the reply, even when an errorCallBack is
					// set.
					if (successCallBack != null) {
						try {
							String result = response.body().string();
							JSONArray array = new JSONArray(result);
							successCallBack.onResponse(call.request().url().url(), PluginUpdateInfo.getPluginUpdateInfoArray(array));
						} catch (JSONException e) {
							if (errorCallBack != null) {
								errorCallBack.onException(call.request().url().url(), e);
							}
						}
					} else {
						response.close();
					}
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					if (errorCallBack != null) {
						errorCallBack.onException(call.request().url().url(), e);
					}
				}
			}); 
		} else {
			// Fallback path: unlike the OkHttp branch, it starts from commonNameValuePairs() and
			// then adds the same parameters.
			Map<String, String> map = commonNameValuePairs();
			map.put("sid", SessionHelper.getInstance(context).getSid());
			map.put("gd", gudid);
			map.put("sdkVer", String.valueOf(sdkVer));
			map.put("pkg", context.getPackageName());
			map.put("net", String.valueOf(netType));
			map.put("cpuArch", cpuArch);
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				map.put("hostVer", String.valueOf(packageInfo.versionCode));
			} catch (Exception e) {
				e.printStackTrace();
			}
			String channel = STeamerConfiguration.getInstance().getChannelID();
			if (!TextUtils.isEmpty(channel)) {
				map.put("channel", channel);
			}
			map.put("plugins", array.toString());
			map.put("cid", STeamerConfiguration.getInstance().getClientID());
			GET(upgradeUrl(), map, new HttpResponseMapper<PluginHttpClient.PluginUpdateInfo[]>() {
	
				@Override
				public PluginUpdateInfo[] mapEntity(
						HttpURLConnection connection) throws Exception {
					// mapEntity reads the connection's body as a JSON array and converts it; any
					// exception it throws is left for GET to handle.
					JSONArray array = getJsonArray(connection);
					return PluginUpdateInfo.getPluginUpdateInfoArray(array);
				}
			}, successCallBack, errorCallBack);
		}
	}
	
	/** The setting debug.cardmanager.plugin_url points the client at another upgrade service. */
	private static String upgradeUrl() {
		return SystemUtils.getSystemProperty("debug.cardmanager.plugin_url", "https://api.news.example/")
				+ "api/client/sdkupgrade.go";
	}

	public static String productID;
	
	public static final String AES_KEY = "REPLACE_WITH_KEY";
	
	public static class PluginUpdateInfo {
		/**
		 * 插件名称
		 */
		public String pluginName;
		/**
		 * 0 非回滚信息，1回滚信息
		 */
		public int rollback;
		/**
		 * 插件最新版本号
		 */
		public int versionCode;
		/**
		 * 兼容插件的最小宿主版本号
		 */
		public int minSdkVer;
		/**
		 * 插件更新apk的url地址
		 */
		public String url;
		
		public String patchUrl;
		
		/**
		 * patch 类型升级的patch安全校验码
		 */
		public String patchMd5;
		
		public String newPluginFile;
		/**
		 * 插件更新apk的url地址md5值
		 */
		public String md5;
		/**
		 * 插件的大小(增量包或全量包)字节数
		 */
		public long fileSize;
		/**
		 * 更新所需的网络类型
		 */
		public int netType;
		/**
		 * 版本名
		 */
		public String versionName;
		/**
		 * 依赖的插件
		 */
		public  PluginUpdateInfo[] depends;
		
		/**
		 * Entries with rollback 0 must carry verCode, netType, minSdkVer, url and md5, or
		 * getInt/getString throw JSONException and the whole array fails; verName, fileSize,
		 * newPluginFile and the patch fields are optional. For any other rollback value only
		 * pluginName and depends are read, so {"pluginName":"a","rollback":1} yields versionCode 0
		 * and url null.
		 */
		public static PluginUpdateInfo getPluginUpdateInfo(JSONObject object) throws JSONException {
			// Every entry is created as a PluginDeployInfo, so callers may cast the results to
			// that subtype.
			PluginUpdateInfo info = new PluginDeployInfo();
			info.pluginName = object.getString("pluginName");
			info.rollback = object.optInt("rollback", 0);
			if (info.rollback == 0) {
				info.versionCode = object.getInt("verCode");
				info.netType = object.getInt("netType");
				info.versionName = object.optString("verName");
				info.minSdkVer = object.getInt("minSdkVer");
				info.url = object.getString("url");
				info.md5 = object.getString("md5");
				info.fileSize = object.optLong("fileSize");
				info.newPluginFile = object.optString("newPluginFile");
				info.patchMd5 = object.optString("patchMd5");
				info.patchUrl = object.optString("patchUrl");
			}
			if (object.has("depends")) {
				JSONArray array = object.getJSONArray("depends");
				info.depends = getPluginUpdateInfoArray(array);
			}
			return info;
		}
		
		/**
		 * Builds a PluginDeployInfo array of the same length and fills it in order; an empty JSON
		 * array yields an empty array, and nested depends recurse back through
		 * getPluginUpdateInfo.
		 */
		public static PluginUpdateInfo[] getPluginUpdateInfoArray(JSONArray array) throws JSONException {
			PluginUpdateInfo[] updateInfos = new PluginDeployInfo[array.length()];
			for (int i = 0, len = array.length(); i < len; i ++) {
				updateInfos[i] = getPluginUpdateInfo(array.getJSONObject(i));
			}
			return updateInfos;
		}
	}

}
