/*
 * Card data set for hot words: each slot it creates is a HotWordItem, and each holder is a
 * HotTextHolder inflated from the hot item layout.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;

public class HotWordFactory extends CardDataSet {

    @Override
    protected CardData createItem(CardDataSet manager) {
        return createHotWordItem(manager);
    }

    protected HotWordFactory(int order, int size, int cardSize) {
        super(order, size, cardSize);
    }

    /**
     * Overridable so a subclass can supply its own HotWordItem type, since createItem routes
     * through it.
     */
    protected HotWordItem createHotWordItem(CardDataSet manager) {
        return new HotWordItem(manager);
    }

    @Override
    protected BaseCardHolder2 createHolderView(LayoutInflater inflater, CardContainer2 viewGroup,
                                              int typeId) {
        return HotTextHolder.create(inflater, R.layout.hot_item, viewGroup, typeId);
    }
}
