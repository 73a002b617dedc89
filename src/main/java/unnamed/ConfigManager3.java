/*
 * Merges several layered config sources into a channel table and a per-resource factory map, then
 * publishes both through the two listeners. refreshConfig is the central path: it passes a bitmask
 * to generateCurrentConfig, which has buildTableConfig and buildFactoryConfig read only the
 * allowed sources through readConfig, and applyConfigs stores the results. Refreshes start from
 * init, screen on/off broadcasts, backgrounding, push messages and, in debug builds, a test
 * broadcast. Server change callbacks only set a persisted "config_changed" flag, which the next
 * screen-on task reads and clears. The initialized flag holds back most triggers until init's
 * background task finishes, and destroy unregisters what the constructor registered.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrira.news.config.Config;
import com.dalrira.news.push.PushReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Receives server config change callbacks through Config.ConfigChangeListener and push arrivals
 * through PushReceiver.PushListener, and turns each into a flag update or a server request.
 */
public class ConfigManager3 implements Config.ConfigChangeListener, PushReceiver.PushListener {

	public interface FactoryConfigListener {
		void onFactoryConfigChanged();
	}

	public interface TableConfigListener {
		void onTableConfigChanged(TableConfig current, TableConfig.Difference diff);
	}

	private Config defaultConfig;
	/**
	 * Server-backed source for type 4; readConfig uses it whenever remoteConfig is null.
	 */
	private RemoteConfig serverConfig;
	/**
	 * Debug override for type 4, set only while a test broadcast is applied and reset to null
	 * afterwards.
	 */
	private Config remoteConfig = null;
	private Config parameterConfig;
	private Config userConfig;

	/**
	 * Last table accepted by applyConfigs; onTableUpdate takes its template channel and list
	 * fields from here.
	 */
	private TableConfig currentTableConfig;
	/**
	 * Last table handed to tableListener by onTableUpdate, compared against each new
	 * category-based table; it starts as an empty TableConfig.
	 */
	private TableConfig releasedTableConfig;
	private FactoryConfigList currentFactoryConfig;

	private Context context;
	private FactoryConfigListener factoryListener;
	private TableConfigListener tableListener;

	private boolean initialized = false;

	private boolean destroyed = false;

	private BroadcastReceiver testReceiver;
	private BroadcastReceiver screenReceiver;
	/**
	 * Elapsed-realtime timestamp of the last onBackground call; -1 means the app has not gone to
	 * background, which checkRefreshTimeout treats as no timeout.
	 */
	private long lastBackgroundTime = -1;

	private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	private NewsLogger logger = NewsLogger.create("ConfigCenter", false);
	private NewsConfig appInfoProvider;

	/**
	 * Creates every config store and wires itself as serverConfig's change listener and as a push
	 * listener; it also registers broadcast receivers on the app context, so destroy must be
	 * called to unregister them.
	 */
	public ConfigManager3(NewsConfig infoProvider, FactoryConfigListener fac, TableConfigListener tab) {
		context = infoProvider.getAppContext();
		factoryListener = fac;
		tableListener =tab;
		appInfoProvider =infoProvider;

		defaultConfig = new DefaultConfig(context);
		serverConfig = new RemoteConfig(infoProvider);
		serverConfig.setChangeListener(this);
		parameterConfig = new UserConfigStore2(context);
		userConfig = new CurrentConfig(context);
		currentTableConfig = new TableConfig();
		releasedTableConfig = new TableConfig();
		currentFactoryConfig = new FactoryConfigList();

		if (NewsLogger.DEBUG) {
			testReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, final Intent intent) {
					// Test broadcasts that arrive before init completes are dropped.
					if (!initialized) {
						return;
					}

					try {
						do {
							// Without the "test" extra the loop exits with remoteConfig still
							// null, so the background task below only re-requests server config.
							if (intent == null || !intent.getBooleanExtra("test", false)) {
								break;
							}
							remoteConfig = new Config(ConfigManager3.this.context);
							final Bundle extras = intent.getExtras();
							for (final String key : extras.keySet()) {
								try {
									Object value =extras.get(key);
									// Each extra key is split as map-key: an extra "channels-x"
									// puts its value under key "x" of map "channels". Keys without
									// a dash, including "test" itself, are skipped, and parts
									// after the second are ignored.
									final String[] s = key.split("-");
									if (s.length >= 2) {
										remoteConfig.getOrCreateMap(s[0]).put(s[1], value);
									}
								} catch (Exception e) {
									logger.info("test remote failed. exception: %s", e.toString());
								}
							}
						} while (false);
					} catch (Exception e) {
						// Any failure while building the override discards it, so the task falls
						// back to a plain server request.
						remoteConfig = null;
						e.printStackTrace();
					}

					TaskExecutor.post(new TaskExecutor.BackgroundTask() {
						@Override
						public Object doInBackground() throws Exception {
							if (remoteConfig == null) {
								serverConfig.requestConfig(false);
							} else {
								try {
									refreshConfig();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The override applies to this one refresh only; clearing it lets
								// readConfig return to serverConfig for type 4.
								remoteConfig = null;
							}
							return null;
						}
					});
				}
			};
			context.registerReceiver(testReceiver, new IntentFilter("com.dalrira.news.config.UPDATE"));
		}

		// The screen receiver is registered in every build, unlike the test receiver, which only
		// debug builds create.
		PushReceiver.addListener(this);
		screenReceiver = new ScreenReceiver();
		final IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(screenReceiver, filter);
	}

	public void init() {
		logger.info("init start.");
		TaskExecutor.post((new TaskExecutor.Task<Boolean>(true, false) {

			@Override
			public Boolean doInBackground() throws Exception {
				// When userConfig.clearAll() returns false, the default, server and parameter
				// stores are cleared and the config is rebuilt at once. In both cases a server
				// request follows.
				if (!userConfig.clearAll()) {
					defaultConfig.clearAll();
					serverConfig.clearAll();
					parameterConfig.clearAll();
					refreshConfig();
				}
				serverConfig.requestConfig(true);
				return true;
			}

			@Override
			public void onResult(Boolean v) {
				super.onResult(v);
				logger.info("init complete.");
				// Set under the instance lock because onScreenOn and onScreenOff are synchronized
				// and read this flag.
				synchronized (ConfigManager3.this) {
					initialized = true;
				}
			}
		}));
	}

	private boolean isConfigChanged() {
		// Reads the persisted flag that onConfigChanged sets to true and refreshConfig resets to
		// false; it is false when the value is absent.
		return parameterConfig.getValueOrDefault(Config.ConfigType.PARAMETERS, "config_changed", Boolean.class, false);
	}

	/**
	 * Each field holds the task object while one is outstanding. The task clears its own field
	 * under the lock when it runs, so the next event creates a fresh task.
	 */
	private TaskExecutor.Task pendingScreenOn;
	private TaskExecutor.Task pendingScreenOff;

	private class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			final String action = intent.getAction();
			if (TextUtils.isEmpty(action)) {
				return;
			}

			switch (action) {
				case Intent.ACTION_SCREEN_ON:
					onScreenOn();
					break;

				case Intent.ACTION_SCREEN_OFF:
					onScreenOff();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * A screen-on event rebuilds the config only when the server has reported a change since the
	 * last refresh. The same pending task is cancelled and posted again, so repeated events reuse
	 * one object.
	 */
	public synchronized void onScreenOn() {
		if (!initialized) {
			return;
		}
		if (pendingScreenOn == null) {
			pendingScreenOn = new TaskExecutor.BackgroundTask() {
				@Override
				public Object doInBackground() throws Exception {
					if (isConfigChanged()) {
						refreshConfig();
					}
					synchronized (ConfigManager3.this) {
						pendingScreenOn = null;
					}
					return null;
				}
			};
		}
		TaskExecutor.cancel(pendingScreenOn);
		TaskExecutor.post(pendingScreenOn);
	}

	/**
	 * A screen-off event asks the server for new config. It follows the same cancel-then-post
	 * pattern on a single pending task as onScreenOn.
	 */
	public synchronized void onScreenOff() {
		if (!initialized) {
			return;
		}
		if (pendingScreenOff == null) {
			pendingScreenOff = new TaskExecutor.BackgroundTask() {
				@Override
				public Object doInBackground() throws Exception {
					serverConfig.requestConfig(true);
					synchronized (ConfigManager3.this) {
						pendingScreenOff = null;
					}
					return null;
				}
			};
		}
		TaskExecutor.cancel(pendingScreenOff);
		TaskExecutor.post(pendingScreenOff);
	}

	public void checkRefreshTimeout() {
		// The threshold is 1 * 60 * 60 * 1000 = 3,600,000 ms. lastBackgroundTime is not reset
		// here, so every call made more than an hour after the last background event triggers
		// onScreenOn again.
		if (lastBackgroundTime > 0 && SystemClock.elapsedRealtime() - lastBackgroundTime > 1 * 60 * 60 * 1000) {
			onScreenOn();
		}
	}

	public void onBackground() {
		// Records the time before onScreenOff, so checkRefreshTimeout measures from this call.
		lastBackgroundTime = SystemClock.elapsedRealtime();
		onScreenOff();
	}

	public FactoryConfigList getFactoryConfig() {
		return currentFactoryConfig;
	}

	/**
	 * Does nothing if either list is null or empty; otherwise each config in resolveConfigs
	 * resolves against the full base list. Callers pass the same list twice, so configs resolve
	 * against each other.
	 */
	private void applyChannelRules(List<? extends BaseConfig> baseConfigs, List<? extends BaseConfig> resolveConfigs) {
		if (CollectionUtils.isEmpty(baseConfigs) || CollectionUtils.isEmpty(resolveConfigs)) {
			return;
		}

		for (BaseConfig config : resolveConfigs) {
			config.resolveBaseConfigs(baseConfigs);
		}
	}

	/**
	 * Returns null when the type's bit is absent from usableConfigs or the type is not 2, 4 or 8.
	 * For example, with usableConfigs 11 (1+2+8) a type-4 read returns null.
	 */
	private <T> T readConfig(int usableConfigs, int type, Config.ConfigType configType, String key, Class<T> vClz) {
		if (!hasFlag(usableConfigs, type)) {
			return null;
		}
		Config c = null;
		// 2: default config, 4: remote config (test override first), 8: user config
		switch (type) {
			case 2:
				c = defaultConfig;
				break;
			case 4:
				c = (remoteConfig == null ? serverConfig : remoteConfig);
				break;
			case 8:
				c = parameterConfig;
				break;
		}
		return (c == null ? null : c.getValue(configType, key, vClz));
	}

	/**
	 * Tests a single bit: hasFlag(11, 2) gives 11 & 2 = 2, so it is true, while hasFlag(11, 4)
	 * gives 0, so it is false.
	 */
	private boolean hasFlag(int flag, int bit) {
		return (bit == (flag & bit));
	}

	private TableConfig buildTableConfig(int usableConfigs) {
		// Set to true when the channel lists come from the default table. In that case every
		// channel gets base id "1", the id given to appRequestConfig below.
		boolean useDefaultChannelInfo = true;

		ChannelConfig appRequestConfig = null;
		do {
			// 1: app supplied config
			if (!hasFlag(usableConfigs, 1) || appInfoProvider == null) {
				break;
			}
			appRequestConfig =new ChannelConfig();
			appRequestConfig.setId("1");
			appRequestConfig.setDisplayName("common");
			appRequestConfig.setChannelName("common");
			appRequestConfig.setRefreshInterval((int)appInfoProvider.getRefreshInterval());
			appRequestConfig.setStoreSize(appInfoProvider.getPageRequestLimit());
			ChannelConfig.NewsConfig newsConfig = new ChannelConfig.NewsConfig();
			newsConfig.setSource(appInfoProvider.getNewsSource());
			newsConfig.setCount(appInfoProvider.getNewsPageSize());
			ChannelConfig.AdConfig adConfig = new ChannelConfig.AdConfig();
			adConfig.setSource(appInfoProvider.getAdSource());
			adConfig.setMid(appInfoProvider.getAdMids());
			adConfig.setTimeoutInSecond(appInfoProvider.getAdTimeoutInSecond());
			List<ChannelConfig.NewsConfig> newsConfigList = new ArrayList<>();
			if (!TextUtils.isEmpty(newsConfig.getSource())) {
				newsConfigList.add(newsConfig);
			}
			if (CollectionUtils.isNotEmpty(newsConfigList)) {
				appRequestConfig.setNewsConfigs(newsConfigList);
			}
			if (!TextUtils.isEmpty(adConfig.getSource()) || CollectionUtils.isNotEmpty(adConfig.getMid())) {
				appRequestConfig.setAdConfig(adConfig);
			}
		} while (false);

		if (NewsLogger.DEBUG) {
			logger.info("appRequestConfig: " + appRequestConfig);
		}

		final Config.ConfigType channelsCfg = Config.ConfigType.CHANNELS;
		TableConfig remoteTable = null;
		TableConfig defaultTable = null;
		List<ChannelConfig> baseList = null;
		List<ChannelConfig> showList = null;
		List<ChannelConfig> recommendList = null;

		// A single pass; every path inside it returns, so the loop never repeats.
		do {
			String json = readConfig(usableConfigs, 4, channelsCfg, null, String.class);
			if (!TextUtils.isEmpty(json)) {
				remoteTable = parseJson(json, TableConfig.class);
				if (NewsLogger.DEBUG) {
					logger.debug("usable = %x, remote table: %s", usableConfigs, gson.toJson(remoteTable));
				}
			} else {
				remoteTable = null;
			}

			json = readConfig(usableConfigs, 2, channelsCfg, null, String.class);
			if (!TextUtils.isEmpty(json)) {
				defaultTable = parseJson(json, TableConfig.class);
				if (NewsLogger.DEBUG) {
					logger.debug("usable = %x, default table: %s", usableConfigs, gson.toJson(defaultTable));
				}
			} else {
				defaultTable = null;
			}

			if (defaultTable == null) {
				logger.warn("default config not exist!!!");
			}

			// The remote table wins for both lists. If its config list is null or empty and a
			// default table exists, both lists are taken from the default table instead.
			if (remoteTable != null) {
				useDefaultChannelInfo = false;
				showList = remoteTable.getConfigList();
				baseList = remoteTable.getBaseList();
			}

			if (CollectionUtils.isEmpty(showList) && defaultTable != null) {
				useDefaultChannelInfo = true;
				showList = defaultTable.getConfigList();
				baseList = defaultTable.getBaseList();
			}

			// With no channels from either table, the result holds only the app channel, or
			// nothing when flag 1 is off, and it has no base or recommend lists.
			if (CollectionUtils.isEmpty(showList)) {
				TableConfig newConfig = new TableConfig();
				List<ChannelConfig> emptyChannelList = new ArrayList<>();
				if (appRequestConfig != null) {
					emptyChannelList.add(appRequestConfig);
				}
				newConfig.setShowConfigList(emptyChannelList);
				logger.warn("generate channelConfig failed!!");
				return newConfig;
			}

			// Names of all candidate channels in their source order; they become the display order
			// when neither table gives a non-empty show-name list.
			List<String> recommendNameList = new ArrayList<>();
			for (ChannelConfig cfg : showList) {
				recommendNameList.add(cfg.getChannelName());
			}

			List<String> remoteShowChannelName = null;
			List<String> defaultShowChannelName = null;
			List<String> showChannelNameList = null;
			List<String> deleteChannelNameList = null;

			if (remoteTable != null) {
				remoteShowChannelName = remoteTable.getShowChannelList();
			}
			if (CollectionUtils.isEmpty(remoteShowChannelName)) {
				remoteShowChannelName = null;
			}
			if (defaultTable != null) {
				defaultShowChannelName = defaultTable.getShowChannelList();
			}
			if (CollectionUtils.isEmpty(defaultShowChannelName)) {
				defaultShowChannelName = null;
			}
			// Show order priority is remote show names, then default show names, then every
			// candidate name. Empty lists count as absent.
			if (remoteShowChannelName != null) {
				showChannelNameList = remoteShowChannelName;
			} else if (defaultShowChannelName != null) {
				showChannelNameList = defaultShowChannelName;
			}
			if (showChannelNameList == null) {
				showChannelNameList = new ArrayList<>();
				showChannelNameList.addAll(recommendNameList);
			}
			if (remoteTable != null) {
				deleteChannelNameList = remoteTable.getDeleteList();
			}

			// User overrides from type 8 add channels to showList, which is the parsed table's own
			// list. The user's names are inserted at the front in their own positions.
			json = readConfig(usableConfigs, 8, channelsCfg, null, String.class);
			if (!TextUtils.isEmpty(json)) {
				TableConfig config = parseJson(json, TableConfig.class);
				if (config != null) {
					showList.addAll(config.getConfigList());
					List<String> customerChannelNameList = config.getShowChannelList();
					if (customerChannelNameList != null) {
						// index also advances past empty names, so positions follow the user list.
						// ["a","","b"] over [x0,x1] gives [a,x0,b,x1].
						int index = 0;
						for (String channelName : customerChannelNameList) {
							if (!TextUtils.isEmpty(channelName)) {
								showChannelNameList.add(index, channelName);
							}
							++index;
						}
					}

					// Names in the user's recommended list and every deleted name leave the show
					// order; removeAll drops all occurrences of each.
					List<String> protectedChannelNameList = config.getRecommendedList();
					List<String> customerDeletedChannelNameList = config.getDeleteList();
					if (deleteChannelNameList != null) {
						deleteChannelNameList.addAll(customerDeletedChannelNameList);
					} else {
						deleteChannelNameList = customerDeletedChannelNameList;
					}

					showChannelNameList.removeAll(protectedChannelNameList);
					showChannelNameList.removeAll(deleteChannelNameList);
				}
			}

			// Each name maps to the first channel with that channel name. Names without a channel
			// are dropped, and a repeated name adds the same channel twice.
			List<ChannelConfig> realShowList = new ArrayList<>();
			for (String channelName : showChannelNameList) {
				if (TextUtils.isEmpty(channelName)) {
					continue;
				}
				for (ChannelConfig channelConfig : showList) {
					if (channelName.equals(channelConfig.getChannelName())) {
						realShowList.add(channelConfig);
						break;
					}
				}
			}

			// Recommended channels are all candidates minus those named in the delete list and
			// minus those already shown.
			do {
				recommendList = new ArrayList<>();
				recommendList.addAll(showList);
				if (deleteChannelNameList != null) {
					for (String deleteChannelName : deleteChannelNameList) {
						if (TextUtils.isEmpty(deleteChannelName)) {
							continue;
						}
						for (ChannelConfig channelConfig : showList) {
							if (deleteChannelName.equals(channelConfig.getChannelName())) {
								recommendList.remove(channelConfig);
							}
						}
					}
				}
				recommendList.removeAll(realShowList);
			} while (false);

			// Order for base-id resolution is the app channel, then base, shown and recommended
			// channels, so all of them resolve as one set.
			do {
				List<ChannelConfig> sortedList = new ArrayList<>();
				if (appRequestConfig != null) {
					sortedList.add(appRequestConfig);
				}
				if (CollectionUtils.isNotEmpty(baseList)) {
					sortedList.addAll(baseList);
				}
				if (CollectionUtils.isNotEmpty(realShowList)) {
					sortedList.addAll(realShowList);
				}
				if (CollectionUtils.isNotEmpty(recommendList)) {
					sortedList.addAll(recommendList);
				}
				if (useDefaultChannelInfo) {
					for (ChannelConfig channelConfig : sortedList) {
						channelConfig.addBaseId("1");
					}
				}
				applyChannelRules(sortedList, sortedList);
			} while (false);

			// The app channel is not part of the returned table, except in the empty-show fallback
			// above.
			TableConfig newConfig = new TableConfig();
			newConfig.setBaseList(baseList);
			newConfig.setShowConfigList(realShowList);
			newConfig.setRecommendConfigList(recommendList);
			return newConfig;
		} while (false);
	}

	private FactoryConfig buildAppInfo() {
		FactoryConfig appInfo = new FactoryConfig();
		appInfo.setId("1");
		String userAgent = appInfoProvider.getUserAgent();
		// With no user agent from the provider, the app's versionName is used instead; if the
		// package lookup fails, the config id is null.
		if (TextUtils.isEmpty(userAgent)) {
			try {
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				userAgent = info.versionName;
			} catch (Exception e) {
				e.printStackTrace();
				userAgent = null;
			}
		}
		appInfo.setContext(appInfoProvider.getAppContext())
				.setConfigId(userAgent)
				.setBaseId(appInfoProvider.getAppPackage())
				.setChannel(appInfoProvider.getChannel())
				.setExtra(appInfoProvider.getExtras())
				.setNewsMid(appInfoProvider.getNewsMid());
		return appInfo;
	}

	/**
	 * Each factory gets base id "1" after any type-specific id. Source types 3 and 4 add "3", the
	 * id of the content factory, and types 5 to 8 add "2", the id of the ad factory.
	 */
	private void applyPriorities(FactoryConfigList sub) {
		Map<String, FactoryConfig> subMap = sub.getConfigs();
		if (subMap == null) {
			return;
		}

		Set<Map.Entry<String, FactoryConfig>> entrySet = subMap.entrySet();
		for (Map.Entry<String, FactoryConfig> entry : entrySet) {
			FactoryConfig config = entry.getValue();
			String factoryName = entry.getKey();
			if (config == null) {
				continue;
			}
			switch (FeedFactory.sourceType(factoryName)) {
				case 3:
				case 4:
					config.addBaseId("3");
					break;
				case 5:
				case 6:
				case 7:
				case 8:
					config.addBaseId("2");
					break;
			}
			config.addBaseId("1");
		}
	}

	/**
	 * Linear scan comparing the decimal string of id with each config's id.
	 */
	private boolean isIdFree(Collection<? extends BaseConfig> configList, int id) {
		final String strId = Integer.toString(id);
		for (BaseConfig config : configList) {
			if (strId.equals(config.getId())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the smallest free id in [start, end). With "1001" and "1002" taken and start 1001,
	 * it returns 1003. If every id in the range is taken, it throws IndexOutOfBoundsException.
	 */
	private int generateConfigId(Collection<? extends BaseConfig> configList, int start, int end) {
		for (int i = start; i < end; ++i) {
			if (isIdFree(configList, i)) {
				return i;
			}
		}
		throw new IndexOutOfBoundsException("generateConfigId failed. start: " + start + ", end: " + end);
	}

	/**
	 * Builds one factory config per requested resource name. The built-in common, ad and content
	 * configs are combined with the default and server factory lists, linked by base id, and then
	 * looked up by name.
	 */
	private FactoryConfigList buildFactoryConfig(final int usableIndexes, Iterable<String> requests) {
		FactoryConfig appInfo = null;
		if (hasFlag(usableIndexes, 1)) {
			appInfo = buildAppInfo();
		}
		FactoryConfig adFactoryConfig = null;
		BundleMatcher callback = appInfoProvider.getAdRequestCallback();
		if (callback != null) {
			adFactoryConfig = new FactoryConfig();
			adFactoryConfig.setId("2");
			adFactoryConfig.addBaseId("1");
			adFactoryConfig.setHandleListener(callback);
		}
		FactoryConfig opFactoryConfig = null;
		callback = appInfoProvider.getNewsRequestCallback();
		if (callback != null) {
			opFactoryConfig = new FactoryConfig();
			opFactoryConfig.setId("3");
			opFactoryConfig.addBaseId("1");
			opFactoryConfig.setHandleListener(callback);
		}
		FactoryConfigList defaultConfig = parseJson(readConfig(
				usableIndexes, 2, Config.ConfigType.FACTORIES, null, String.class), FactoryConfigList.class);
		if (defaultConfig != null) {
			Map<String, FactoryConfig> configMap = defaultConfig.getConfigs();
			// startIndex is pre-incremented per missing id, so the first search starts at 1001.
			// generated is a view of the map's values, so ids assigned in earlier iterations count
			// as taken.
			int startIndex = 1000;
			int endIndex = 10000;
			Collection<FactoryConfig> generated = configMap.values();
			Set<Map.Entry<String, FactoryConfig>> entrySet = configMap.entrySet();
			for (Map.Entry<String, FactoryConfig> entry : entrySet) {
				final FactoryConfig config = entry.getValue();
				if (config != null && TextUtils.isEmpty(config.getId())) {
					config.setId(Integer.toString(generateConfigId(generated, ++startIndex, endIndex)));
				}
			}
		}

		FactoryConfigList serverConfig = parseJson(readConfig(usableIndexes, 4, Config.ConfigType.FACTORIES, null, String.class),
				FactoryConfigList.class);
		// A server factory with a default factory of the same name takes that default's id as a
		// base id and copies its base ids.
		if (serverConfig != null && defaultConfig != null) {
			Map<String, FactoryConfig> serverFactoryMap = serverConfig.getConfigs();
			Map<String, FactoryConfig> defaultFactoryMap = defaultConfig.getConfigs();
			if (serverFactoryMap != null && defaultFactoryMap != null) {
				Set<Map.Entry<String, FactoryConfig>> entrySet = serverFactoryMap.entrySet();
				String serverFactoryName;
				FactoryConfig serverFactoryConfig;
				FactoryConfig defaultFactoryConfig;
				String id;
				for (Map.Entry<String, FactoryConfig> entry : entrySet) {
					serverFactoryConfig = entry.getValue();
					serverFactoryName = entry.getKey();
					if (serverFactoryConfig == null) {
						continue;
					}
					defaultFactoryConfig = defaultFactoryMap.get(serverFactoryName);
					if (defaultFactoryConfig == null) {
						continue;
					}

					id = defaultFactoryConfig.getId();
					if (!TextUtils.isEmpty(id)) {
						serverFactoryConfig.addBaseId(id);
					}
					serverFactoryConfig.copyBaseIds(defaultFactoryConfig);
				}
			}
		}

		if (serverConfig != null) {
			applyPriorities(serverConfig);
		}
		if (defaultConfig != null) {
			applyPriorities(defaultConfig);
		}

		// All configs, built-in first, resolve base ids against one another in a single pass.
		List<FactoryConfig> ruleList = new ArrayList<>();
		CollectionUtils.addIfNotNull(ruleList, appInfo);
		CollectionUtils.addIfNotNull(ruleList, adFactoryConfig);
		CollectionUtils.addIfNotNull(ruleList, opFactoryConfig);
		if (defaultConfig != null) {
			Map<String, FactoryConfig> configs = defaultConfig.getConfigs();
			CollectionUtils.addAllIfNotNull(ruleList, configs == null ? null : configs.values());
		}
		if (serverConfig != null) {
			Map<String, FactoryConfig> configs = serverConfig.getConfigs();
			CollectionUtils.addAllIfNotNull(ruleList, configs == null ? null : configs.values());
		}
		applyChannelRules(ruleList, ruleList);

		// Built-in names go in first and default entries before server ones, so on a shared name
		// the server's entry is put last.
		Map<String, FactoryConfig> requestFactoryMap = new HashMap<>();
		FactoryConfig factoryConfig;
		MapUtils.putIfNotNull(requestFactoryMap, "common", appInfo);
		MapUtils.putIfNotNull(requestFactoryMap, "ad", adFactoryConfig);
		MapUtils.putIfNotNull(requestFactoryMap, "content", opFactoryConfig);
		if (defaultConfig != null) {
			MapUtils.putAllIfNotNull(requestFactoryMap, defaultConfig.getConfigs());
		}
		if (serverConfig != null) {
			MapUtils.putAllIfNotNull(requestFactoryMap, serverConfig.getConfigs());
		}

		FactoryConfigList factoryList = new FactoryConfigList();
		Map<String, FactoryConfig> factoryConfigMap = new HashMap<>();
		factoryList.setConfigs(factoryConfigMap);

		// Lookup order is exact name, then the ad or content factory by source type, then common.
		// A name that finds none of these is logged and left out of the result.
		for (String factoryName : requests) {
			factoryConfig = requestFactoryMap.get(factoryName);
			if (factoryConfig == null) {
				switch (FeedFactory.sourceType(factoryName)) {
					case 5:
					case 7:
					case 8:
						factoryConfig = requestFactoryMap.get("ad");
						break;

					case 4:
						factoryConfig = requestFactoryMap.get("content");
						break;

					default:
						break;
				}
			}
			if (factoryConfig == null) {
				factoryConfig = requestFactoryMap.get("common");
			}

			if (factoryConfig == null) {
				logger.warn("Notice!!! generateFactoryConfigList failed. factory name: " + factoryName);
				continue;
			}
			factoryConfigMap.put(factoryName, factoryConfig);
		}
		if (NewsLogger.DEBUG) {
			logger.debug("generate factories finish. factoryConfigList: " + gson.toJson(factoryList));
		}
		return factoryList;
	}

	/**
	 * Gathers the source string of every news, ad and op config across the channels. A config
	 * without a source adds null to the set.
	 */
	private void collectRequestResources(List<ChannelConfig> configList, Set<String> resources) {
		for (ChannelConfig config : configList) {
			List<ChannelConfig.NewsConfig> newsConfigs = config.getNewsConfigs();
			if (newsConfigs != null) {
				for (ChannelConfig.NewsConfig newsConfig : newsConfigs) {
					resources.add(newsConfig.getSource());
				}
			}
			ChannelConfig.AdConfig adConfig = config.getAdConfig();
			if (adConfig != null) {
				resources.add(adConfig.getSource());
			}
			ChannelConfig.OpConfig opConfig = config.getOpConfig();
			if (opConfig != null) {
				resources.add(opConfig.getSource());
			}
		}
	}

	/**
	 * An empty resource set clears the list. Otherwise channels failing hasAllSources are
	 * collected first and removed after the loop, since removing while iterating a list throws
	 * ConcurrentModificationException.
	 */
	private void filterByResources(List<ChannelConfig> configList, Collection<String> resources) {
		if (CollectionUtils.isNotEmpty(configList)) {
			if (CollectionUtils.isEmpty(resources)) {
				configList.clear();
			} else {
				List<ChannelConfig> disallowConfig = null;
				for (ChannelConfig config : configList) {
					if (config.hasAllSources(resources)) {
						continue;
					}
					if (disallowConfig == null) {
						disallowConfig = new ArrayList<>();
					}
					disallowConfig.add(config);
				}
				if (disallowConfig != null) {
					configList.removeAll(disallowConfig);
				}
			}
		}
	}

	/**
	 * Returns false without applying anything when no channel is shown or no enabled source
	 * remains. Otherwise it filters both lists, builds factories for the remaining sources and
	 * applies them.
	 */
	private boolean generateCurrentConfig(int usableConfigs) {
		logger.debug("generateCurrentConfig start. usable: %x", usableConfigs);
		TableConfig currentTableConfig = buildTableConfig(usableConfigs);
		if (currentTableConfig == null) {
			logger.warn("usable = %x, generateTableConfig failed!!!!", usableConfigs);
		} else if (NewsLogger.DEBUG) {
			logger.debug("usable = %x, current table: %s", usableConfigs, gson.toJson(currentTableConfig));
			logger.debug("table config: " + currentTableConfig.toString());
		}

		if (currentTableConfig == null) {
			return false;
		}

		List<ChannelConfig> showList = currentTableConfig.getShowConfigList();
		if (CollectionUtils.isEmpty(showList)) {
			return false;
		}

		Set<String> resources = new HashSet<>();
		List<String> usableResources;
		collectRequestResources(showList, resources);
		List<ChannelConfig> recommendList = currentTableConfig.getRecommendConfigList();
		if (CollectionUtils.isNotEmpty(recommendList)) {
			collectRequestResources(recommendList, resources);
		}

		usableResources = new ArrayList<>();
		// usableResources collects the sources for which isSourceEnabled is false; they are then
		// removed, leaving only enabled sources.
		for (String resource : resources) {
			if (!FeedFactory.isSourceEnabled(resource)) {
				usableResources.add(resource);
			}
		}
		logger.info("disallow resources: " + usableResources);
		resources.removeAll(usableResources);
		if (CollectionUtils.isEmpty(resources)) {
			logger.info("generate table config failed, because of empty request resources");
			return false;
		}

		// Both lists are filtered after the enabled set is known, so a channel using any disabled
		// source is dropped.
		filterByResources(showList, resources);
		filterByResources(recommendList, resources);

		FactoryConfigList currentFactoryConfig = buildFactoryConfig(usableConfigs, resources);
		if (currentFactoryConfig == null) {
			logger.warn("usable = %x, generateTableConfig failed!!!!", usableConfigs);
		} else if (NewsLogger.DEBUG) {
			logger.debug("usable = %x, current factory: %s", usableConfigs, gson.toJson(currentFactoryConfig));
		}
		applyConfigs(currentTableConfig, currentFactoryConfig);
		return true;
	}

	/**
	 * Tries the wider source set first and rebuilds from the app and default config when that pass
	 * returns false or throws. The changed flag is cleared afterwards even if both passes fail.
	 */
	private void refreshConfig() {
		try {
			// 11: app, default and user config; 15: additionally the remote config
			int flags = appInfoProvider.isCacheEnabled() ?
					11 : 15;
			boolean result = false;
			try {
				result = generateCurrentConfig(flags);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (!result) {
				// fall back to the app and default config only
				generateCurrentConfig(3);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		parameterConfig.putValue(Config.ConfigType.PARAMETERS, "config_changed", Boolean.FALSE);
	}

	/**
	 * Makes one channel per category, with news source "os" and the category name as its type. The
	 * news counts are copied from the template, and the ad and op config objects are shared by
	 * every channel.
	 */
	private List<ChannelConfig> buildChannelList(CategoryList categoryList, ChannelConfig.NewsConfig newsConfig,
										ChannelConfig.AdConfig adConfig, ChannelConfig.OpConfig opConfig) {
		List<ChannelConfig> result = new ArrayList<>();
		try {
			ChannelConfig channelConfig;
			ChannelConfig.NewsConfig newNewsConfig;
			for (Category category : categoryList.getCategories()) {
				channelConfig = new ChannelConfig();
				channelConfig.setChannelName(category.getCategoryName());
				channelConfig.setDisplayName(category.getTranslatedName());
				newNewsConfig = new ChannelConfig.NewsConfig();
				newNewsConfig.setSource("os");
				newNewsConfig.setType(category.getCategoryName());
				if (newsConfig != null) {
					newNewsConfig.setCount(newsConfig.getCount());
					newNewsConfig.setPrepareCount(newsConfig.getPrepareCount());
				}
				channelConfig.setNewsConfigs(Collections.singletonList(newNewsConfig));
				channelConfig.setAdConfig(adConfig);
				channelConfig.setOpConfig(opConfig);
				result.add(channelConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The first shown channel of the current table supplies the news, ad and op templates; every
	 * other list comes from the current table unchanged.
	 */
	public void onTableUpdate(CategoryList categoryList) {
		TableConfig config;
		ChannelConfig channelConfig;
		ChannelConfig.NewsConfig newsConfig = null;
		ChannelConfig.AdConfig adConfig = null;
		ChannelConfig.OpConfig opConfig = null;
		config = new TableConfig();
		if (CollectionUtils.isNotEmpty(currentTableConfig.getShowConfigList())) {
			channelConfig = currentTableConfig.getShowConfigList().get(0);
			if (CollectionUtils.isNotEmpty(channelConfig.getNewsConfigs())) {
				newsConfig = channelConfig.getNewsConfigs().get(0);
			}
			adConfig = channelConfig.getAdConfig();
			opConfig = channelConfig.getOpConfig();
		}

		config.setShowConfigList(buildChannelList(categoryList, newsConfig, adConfig, opConfig));
		config.setBaseList(currentTableConfig.getBaseList());
		config.setRecommendConfigList(currentTableConfig.getRecommendConfigList());
		config.setListener(currentTableConfig.getListener());
		config.setShowChannelList(currentTableConfig.getShowChannelList());
		config.setDeleteList(currentTableConfig.getDeleteList());
		config.setRecommendedList(currentTableConfig.getRecommendedList());

		TableConfig.TableConfigComparator comparator = new TableConfig.TableConfigComparator();
		// Compared against the last released table, not the current one, so the listener fires
		// only when the category table differs from what it last received.
		TableConfig.Difference diff = comparator.compare(this.releasedTableConfig, config);
		if (NewsLogger.DEBUG) {
			logger.info("release table config: %s", this.releasedTableConfig);
			logger.info("table config: %s", config);
			logger.info("table config diff: %s", diff);
		}
		if (diff.getDiffType() != 0) {
			this.releasedTableConfig = config;
			tableListener.onTableConfigChanged(this.releasedTableConfig, diff);
		}
	}

	<T> T parseJson(String json, Class<T> cls) {
		// Returns null when parsing fails, and also when json is null, which Gson maps to null.
		T t = null;
		try {
			t = gson.fromJson(json, cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}

	private void applyConfigs(TableConfig tableConfig, FactoryConfigList factoryConfig) {
		if (NewsLogger.DEBUG)
			logger.info("----------------factory config----------------\n" +
					"current: %s\n" +
					"new: %s", currentFactoryConfig, factoryConfig);
		// The factory config is replaced and its listener notified on every apply, while the table
		// is replaced only when the comparator reports a difference.
		this.currentFactoryConfig = factoryConfig;
		factoryListener.onFactoryConfigChanged();
		if (NewsLogger.DEBUG)
			logger.info("----------------table config----------------\n" +
					"current: %s\n" +
					"new: %s", currentTableConfig, tableConfig);
		TableConfig.TableConfigComparator comparator = new TableConfig.TableConfigComparator();
		TableConfig.Difference diff = comparator.compare(this.currentTableConfig, tableConfig);
		if (diff.getDiffType() != 0) {
			this.currentTableConfig = tableConfig;
		}
	}

	/**
	 * Sets destroyed, which onPushReceive checks, and unregisters the receivers; it then asks
	 * serverConfig to schedule a refresh.
	 */
	public void destroy() {
		destroyed = true;
		PushReceiver.removeListener(this);
		if (NewsLogger.DEBUG) {
			if (testReceiver != null) {
				context.unregisterReceiver(testReceiver);
				testReceiver = null;
			}
		}
		if (screenReceiver != null) {
			context.unregisterReceiver(screenReceiver);
		}
		serverConfig.scheduleRefresh();
	}

	/**
	 * Marks the server config as changed; the rebuild waits for the next screen-on task.
	 */
	@Override
	public void onConfigChanged() {
		parameterConfig.putValue(Config.ConfigType.PARAMETERS, "config_changed", Boolean.TRUE);
	}

	/**
	 * Ignored before init completes or after destroy; otherwise it requests server config on the
	 * calling thread.
	 */
	@Override
	public void onPushReceive() {
		logger.info("onPushReceive() start.");
		if (!initialized || destroyed) {
			return;
		}
		serverConfig.requestConfig(false);
	}
}
