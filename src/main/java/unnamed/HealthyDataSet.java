/*
 * Data set for step-count cards. createItem builds HealthyDataItem instances through newItem, and
 * each view holder is inflated from R.layout.healthy_info through HealthyHolder.create for
 * position i.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;

public class HealthyDataSet extends CardDataSet {

    protected HealthyDataItem newItem(CardDataSet set) {
        return new HealthyDataItem(set);
    }

    public HealthyDataSet(int columnCount) {
        super(columnCount);
    }

    @Override
    protected BaseCardHolder2 createHolderView(LayoutInflater inflater, CardContainer2 container, int i) {
        return HealthyHolder.create(inflater, R.layout.healthy_info, container, i);
    }

    @Override
    protected CardData createItem(CardDataSet set) {
        return newItem(set);
    }
}
