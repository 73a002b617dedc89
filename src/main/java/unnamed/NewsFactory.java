/*
 * Card data set for news: each slot it creates is a NewsItem, and each holder is an IconDescHolder
 * inflated from the news layout.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;

public class NewsFactory extends CardDataSet {
    @Override
    protected CardData createItem(CardDataSet manager) {
        return createNewsItem(manager);
    }

    protected NewsFactory(int order, int size, int cardSize) {
        super(order, size, cardSize);
    }

    /**
     * Overridable hook through which createItem builds items, so a subclass can return its own
     * NewsItem type.
     */
    protected NewsItem createNewsItem(CardDataSet manager) {
        return new NewsItem(manager);
    }

    @Override
    protected BaseCardHolder2 createHolderView(LayoutInflater inflater,
                                              CardContainer2 viewGroup,
                                              int typeId) {
        return IconDescHolder.create(inflater, R.layout.news_data, viewGroup, typeId);
    }
}
