package unnamed;

import com.norrinix.loader.ReaperApi;

/**
 * Starts the reaper ad loader from the app's start (ReaperApiManager, then ReaperInit) and hands
 * the API to the parts that ask for ads (ReaperManager through AdConfigHolder).
 */
public class ReaperInitHelper {
    private static final ReaperInitHelper INSTANCE = new ReaperInitHelper();

    private final ReaperApiManager reaper = new ReaperApiManager();
    private volatile boolean initialized;

    public static ReaperInitHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        try {
            reaper.init();
            ReaperApi api = reaper.getReaperApi();
            AdConfigHolder.setReaperApi(api);
            initialized = api != null && api.isValid();
        } catch (Exception e) {
            Logger3.error("ReaperInitHelper", "reaper init failed: %s", e);
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ReaperApiManager getReaper() {
        return reaper;
    }
}
