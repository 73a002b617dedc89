package unnamed;

import java.util.List;

/**
 * The hot news card's data: the hot words, in the API's order.
 */
public class NewsCard2 extends DataItem {
    private final List<String> newsList;

    public NewsCard2(List<String> newsList) {
        this.newsList = newsList;
    }

    public List<String> getNewsList() {
        return newsList;
    }
}
