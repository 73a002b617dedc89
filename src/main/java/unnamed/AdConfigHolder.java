/*
 * Static holder for one NewsConfig, plus a pass-through that hands a ReaperApi to the
 * ReaperManager singleton so later ad loads can use it.
 */
package unnamed;

import com.norrinix.loader.ReaperApi;

public class AdConfigHolder {
    private static NewsConfig adConfig;

    public static void setAdConfig(NewsConfig adConfig) {
        AdConfigHolder.adConfig = adConfig;
    }

    public static NewsConfig getAdConfig() {
        return adConfig;
    }

    public static void setReaperApi(ReaperApi reaperApi) {
        ReaperManager.getInstance().setReaperApi(reaperApi);
    }
}
