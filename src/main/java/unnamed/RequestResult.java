/*
 * Holds two independent flag bit sets and a feed list; FeedRequest and ActionEvent build on it.
 */
package unnamed;

import com.dalrira.news.model.FeedData;

import java.util.List;

public class RequestResult {

    private int actionFlags = 0;
    private int resultFlags = 0;

    public void addActionFlag(int flag) {
        actionFlags = actionFlags | flag;
    }

    public void addResultFlag(int flag) {
        resultFlags = resultFlags | flag;
    }

    /**
     * Every bit of the mask must be set: flags 5 with mask 3 gives false.
     */
    public boolean hasActionFlag(int flag) {
        return flag == (actionFlags & flag);
    }

    public boolean hasResultFlag(int flag) {
        return flag == (resultFlags & flag);
    }

    private List<FeedData> feeds;

    public void setFeeds(List<FeedData> list) {
        this.feeds = list;
    }

    public List<FeedData> getFeeds() {
        return feeds;
    }


    @Override
    public String toString() {
        return "actionFlag: " + actionFlags + ", resultFlag: " + resultFlags;
    }
}
