/*
 * Card data set for operate data: slots are OperateDataItem objects created through an overridable
 * hook, and holders are OperateHolder views inflated from the operate layout.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;

public class OperateDataFactory extends CardDataSet {

    @Override
    protected CardData createItem(CardDataSet manager) {
        return createOperateDataItem(manager);
    }

    public OperateDataFactory(int size) {
        super(size);
    }

    /**
     * Subclasses override this to supply their own item type.
     */
    protected OperateDataItem createOperateDataItem(CardDataSet manager) {
        return new OperateDataItem(manager);
    }

    @Override
    protected BaseCardHolder2 createHolderView(LayoutInflater inflater, CardContainer2 viewGroup,
                                              int typeId) {
        return OperateHolder.create(inflater, R.layout.operate_item, viewGroup, typeId);
    }

}
