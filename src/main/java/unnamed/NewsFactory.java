package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;

/**
 * News items bound to IconDescHolder from news_data; unlike the other factories this extends
 * CardDataSet.
 */
public class NewsFactory extends CardDataSet {
    @Override
    protected CardData createItem(CardGroup manager) {
        return createNewsItem(manager);
    }

    protected NewsFactory(int order, int size, int cardSize) {
        super(order, size, cardSize);
    }

    /**
     * Override hook to supply a NewsItem subclass; createItem always delegates here.
     */
    protected NewsItem createNewsItem(CardGroup manager) {
        return new NewsItem(manager);
    }

    @Override
    protected CardViewHolder createHolderView(LayoutInflater inflater,
                                              CardViewGroup viewGroup,
                                              int typeId) {
        return IconDescHolder.create(inflater, R.layout.news_data, viewGroup, typeId);
    }
}
