/*
 * Creates and configures the Reaper ad API. init builds the ReaperApi from the app context, then
 * runs configuration: it turns on SDK logging in debug builds, sets the app and device channels,
 * initialises the SDK with the app id and key, and applies the personalised-ad setting as GDPR
 * consent. The three getters return the same field, which stays null until init has created it.
 */
package unnamed;

import android.content.Context;

import com.norrinix.loader.ReaperApi;
import com.norrinix.loader.ReaperInit;
import com.dalrira.cardhostsdk.SettingsActivity;

import java.util.Map;

public class ReaperApiManager {
    private ReaperApi reaperApi = null;

    public ReaperApi getReaperApi() {
        return reaperApi;
    }

    public ReaperApi getApi() {
        return reaperApi;
    }

    public ReaperApi getClient() {
        return reaperApi;
    }

    /**
     * The API is created only once, but configuration runs again on every call; exceptions from
     * either step propagate to the caller.
     */
    public void init() throws Exception {
        if (reaperApi == null) {
            reaperApi = ReaperInit.init(SystemUtils.getAppContext());
        }
        configureReaper(reaperApi);
    }

    private void configureReaper(ReaperApi api) throws Exception {
        // The config map is sent only when debug logging is on; otherwise the SDK keeps its own
        // log and server settings.
        if (Logger3.isDebugEnabled()) {
            Map<String, Object> configMap = new CompactMap<>();
            configMap.put("LOG_SWITCH", true);
            configMap.put("SERVER_TEST", false);
            api.initConfigValue(configMap);
            Logger3.debug("ReaperApiManager", "open Reaper log...");
        }

        final Context appCtx = SystemUtils.getAppContext();
        api.setAppChannel("apk_360OSboth");
        api.setCustomDeviceChannel(SystemUtils.getChannelName(appCtx));
        api.init(appCtx, "YOUR_APP_ID", "YOUR_APP_KEY", false);

        final boolean enablePersonalAd = SettingsActivity.isIndividuationEnabled(appCtx);
        setGdprConsent(enablePersonalAd);

        Logger3.debug("ReaperApiManager", "Reaper init complete...");
    }

    public void setPersonalizeEnabled(boolean personalized) {
        setGdprConsent(personalized);
    }

    /**
     * Exceptions from the SDK call are printed and not rethrown, so callers never see a failure
     * here.
     */
    public void setGdprConsent(boolean personalized) {
        try {
            reaperApi.updateGDPRConsent(personalized);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
