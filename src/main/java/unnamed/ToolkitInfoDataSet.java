/*
 * Data set for the toolkit card: each item is a ToolkitInfoData, and each holder is a
 * ToolkitCardHolder inflated from the toolkit_info layout.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;

class ToolkitInfoDataSet extends CardDataSet {

    @Override
    protected CardData createItem(CardDataSet ds) {
        return newToolkitData(ds);
    }

    public ToolkitInfoDataSet(int id) {
        super(id);
    }

    /**
     * Factory hook so subclasses can return their own ToolkitInfoData.
     */
    protected ToolkitInfoData newToolkitData(CardDataSet ds) {
        return new ToolkitInfoData(ds);
    }

    @Override
    protected BaseCardHolder2 createHolderView(LayoutInflater inflater, CardContainer2 container, int position) {
        return ToolkitCardHolder.create(inflater, R.layout.toolkit_info, container, position);
    }
}
