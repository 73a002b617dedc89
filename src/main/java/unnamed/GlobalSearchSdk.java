package unnamed;

import android.content.Context;
import android.location.Location;

import com.qihoo.globalsearch.manager.history.HistoryManager;

/**
 * The search SDK. The app starts it in the search process with its config; the search screen
 * starts it again with its context only, which keeps a config already given. It holds the search
 * history that the default page shows and the result page adds to.
 */
public class GlobalSearchSdk {
    private static final int HISTORY_CAPACITY = 10;
    private static final GlobalSearchSdk INSTANCE = new GlobalSearchSdk();

    public SdkConfig config = new SdkConfig();
    public Context context;
    /** The device's last location, kept by LocationUtils; the web preview's page reads it. */
    public Location location;
    private HistoryManager historyManager;

    public static GlobalSearchSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        init(ctx, config);
    }

    public synchronized void init(Context ctx, SdkConfig sdkConfig) {
        context = ctx.getApplicationContext();
        config = sdkConfig;
        if (historyManager == null) {
            final HistoryStore store = new HistoryStore(context);
            historyManager = new HistoryManager.Builder()
                    .setCapacity(HISTORY_CAPACITY)
                    .setStore(new HistoryStore.Source() {
                        @Override
                        public HistoryStore getStorage() {
                            return store;
                        }
                    })
                    .build();
        }
    }

    public HistoryManager getHistoryManager() {
        return historyManager;
    }
}
