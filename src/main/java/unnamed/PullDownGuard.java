package unnamed;

import android.app.Activity;

import com.dalrira.news.newsforsohu.support.SohuConfig;
import com.dalrira.news.newslist.NewsListAdapter;

/**
 * The news behind the card list. While the user has news turned off, the news card is hidden and
 * pulling the list down only refreshes the cards.
 */
public final class PullDownGuard {

    private PullDownGuard() {
    }

    public static boolean isActive() {
        return !SystemUtils.isNewsEnabled(HostUtils.getAppContext());
    }

    public static boolean shouldHide() {
        return isActive();
    }

    /**
     * The plugin news (type 1) puts its fragment into an activity: where no activity hosts the card
     * host (CardHost.setCurrentActivity; the overlay has none), the type is held at 2, the os news.
     */
    public static NewsListAdapter createNewsAdapter(Activity activity) {
        return new NewsListAdapter.Builder()
                .setSohuConfig(new SohuConfig(HostUtils.getAppContext().getPackageName(), null))
                .setQikuConfig(ReaperFactory.createConfig(HostUtils.getAppContext()))
                .setTypeOverridden(HostUtils.getCurrentActivity() == null).setOverriddenType(2)
                .build();
    }
}
