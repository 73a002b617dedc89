/*
 * Declares the ad event callbacks (insert, open, show, download status, overtime) that a feed
 * invokes with the ad's FeedData.
 */
package unnamed;

import com.dalrira.news.feed.res.toutiaoad.bean.v2.ToutiaoAdStatus;
import com.dalrira.news.model.FeedData;

public interface AdReporter {

    void reportInsert(FeedData news);

    void reportOpen(FeedData news);

    void reportShow(FeedData news);

    void reportDownload(ToutiaoAdStatus fetchAppStatus, FeedData news);

    void reportOvertime(FeedData news);

}
