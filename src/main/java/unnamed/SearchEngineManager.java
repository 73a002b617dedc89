package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The web search engine the search screen uses. It is the one the hot-words card opens: the
 * template "engine" in the preferences file "NewHotConfig", read again on each resume.
 */
public class SearchEngineManager {
    private static final String DEFAULT_ENGINE = "https://www.google.com/search?q=%s";
    private static final SearchEngineManager INSTANCE = new SearchEngineManager();

    private Context context;
    private EngineConfig engine = new EngineConfig(nameOf(DEFAULT_ENGINE), DEFAULT_ENGINE);

    public static SearchEngineManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
        resume();
    }

    public synchronized void resume() {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("NewHotConfig", Context.MODE_PRIVATE);
        String url = prefs.getString("engine", DEFAULT_ENGINE);
        engine = new EngineConfig(nameOf(url), url);
    }

    public synchronized void release() {
        context = null;
    }

    public synchronized EngineConfig getSearchEngine() {
        return engine;
    }

    /** The engine that the hot words of the search screen's hot news card open: the same one. */
    public EngineConfig getHotSearchEngine() {
        return getSearchEngine();
    }

    private static String nameOf(String template) {
        String host = Uri.parse(template).getHost();
        return host != null ? host : template;
    }
}
