package com.norrinix.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.norrinix.cache.AdCacheManager;
import com.norrinix.common.Device;
import com.norrinix.common.log.Logger2;
import com.norrinix.config.ReaperConfig;
import com.norrinix.loader.listener.AdListener;
import com.norrinix.loader.policy.AdRequestPolicy;
import com.norrinix.wrapper.AdCallback;
import com.norrinix.wrapper.AdContent;
import com.norrinix.wrapper.AdRequest2;
import com.norrinix.wrapper.ISDKWrapper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.AdSlot;
import unnamed.IdGenerator;
import unnamed.ReaperEnvironment;
import unnamed.ReaperTracker;
import unnamed.ReportEvent;

/**
 * The reaper ad loader. It looks a slot (mid) up in the server config (see {@link ReaperConfig}),
 * hands the request to the wrapper of the slot's platform, and tells the request's listener
 * when the platform fails; a success the wrapper tells the listener itself.
 */
public class ReaperApi {
    private static final String TAG = "ReaperApi";

    private final ReaperEnvironment environment;
    private final int version;
    private final Map<String, Object> configValues = new HashMap<>();
    private final Map<String, ISDKWrapper> wrappers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Context context;
    private String appChannel;
    private String deviceChannel;

    public ReaperApi(ReaperEnvironment environment, int version) {
        this.environment = environment;
        this.version = version;
    }

    public boolean isValid() {
        return environment != null;
    }

    boolean isInitialized() {
        return context != null;
    }

    /** LOG_SWITCH turns the SDK log on; SERVER_TEST picks the test server. */
    public void initConfigValue(Map<String, Object> values) {
        configValues.putAll(values);
        Logger2.setEnabled(Boolean.TRUE.equals(configValues.get(ReaperConfig.LOG_SWITCH)));
    }

    public void setAppChannel(String channel) {
        appChannel = channel;
    }

    public void setCustomDeviceChannel(String channel) {
        deviceChannel = channel;
    }

    /**
     * appId and appKey name the app to the reaper server, whose host is not known; the numeric
     * app id the tracker sends comes with the server config. testMode is not read here.
     */
    public void init(Context ctx, String appId, String appKey, boolean testMode) {
        context = ctx.getApplicationContext();
        Device.init(context);
        AdCacheManager.setAppId(serverConfig().optString("app_id", null));
        Logger2.debug(TAG, "init v" + version + ", channel " + appChannel + "/" + deviceChannel);
    }

    /** Personalised ads are allowed or not; the wrappers read it through PrivacyHelper. */
    public void updateGDPRConsent(boolean consent) {
        context.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(ReaperConfig.KEY_GDPR_CONSENT, consent).apply();
    }

    public AdRequester getAdRequester(String mid, boolean autoDownload) {
        return new AdRequester(this, mid, autoDownload);
    }

    public void reportPV(String page) {
        ReportEvent event = new ReportEvent();
        event.reportType = "page_view";
        event.adSlotId = page;
        event.packageName = context.getPackageName();
        ReaperTracker.getInstance().track(context, event);
    }

    void request(String mid, AdRequestPolicy policy) {
        final AdListener listener = policy == null ? null : policy.getListener();
        if (listener == null) {
            Logger2.error(TAG, "request " + mid + " without a policy or listener");
            return;
        }
        JSONObject slot = serverConfig().optJSONObject("slots");
        slot = slot == null ? null : slot.optJSONObject(mid);
        if (slot == null) {
            fail(listener, "NO_FILL: no ad for slot " + mid);
            return;
        }
        String platform = slot.optString("platform");
        ISDKWrapper wrapper = getWrapper(platform);
        if (wrapper == null) {
            fail(listener, "NOT_SUPPORT_PLATFORM: " + platform);
            return;
        }
        AdSlot adSlot = new AdSlot(mid, slot.optString("ad_id"), slot.optString("ad_type", "native"), platform);
        adSlot.setAdToken(IdGenerator.generateId());
        try {
            wrapper.requestAdAsync(new AdRequest2(adSlot, policy, slot), new AdCallback() {
                @Override
                public void onAdResponse(AdContent adContent) {
                    if (!adContent.isSucceed()) {
                        listener.onAdFailedToLoad(adContent.getErrMsg());
                    }
                }
            });
        } catch (Exception e) {
            fail(listener, "Exception : " + e);
        }
    }

    private void fail(final AdListener listener, final String message) {
        Logger2.info(TAG, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(message);
            }
        });
    }

    private synchronized ISDKWrapper getWrapper(String platform) {
        ISDKWrapper wrapper = wrappers.get(platform);
        if (wrapper == null && !wrappers.containsKey(platform)) {
            wrapper = environment.createWrapper(platform);
            if (wrapper != null) {
                Map<String, Object> params = new HashMap<>();
                JSONObject platforms = serverConfig().optJSONObject("platforms");
                JSONObject own = platforms == null ? null : platforms.optJSONObject(platform);
                if (own != null) {
                    for (Iterator<String> keys = own.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, own.opt(key));
                    }
                }
                wrapper.initSdk(context, params);
            }
            wrappers.put(platform, wrapper);
        }
        return wrapper;
    }

    private JSONObject serverConfig() {
        SharedPreferences prefs = context.getSharedPreferences(ReaperConfig.PREFS, Context.MODE_PRIVATE);
        try {
            return new JSONObject(prefs.getString(ReaperConfig.KEY_SERVER_CONFIG, "{}"));
        } catch (Exception e) {
            Logger2.error(TAG, "bad server config: " + e);
            return new JSONObject();
        }
    }
}
