package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;

/**
 * Group of OperateDataItem entries bound to an OperateHolder from operate_item.
 */
public class OperateDataFactory extends CardGroup {

    @Override
    protected CardData createItem(CardGroup manager) {
        return createOperateDataItem(manager);
    }

    public OperateDataFactory(int size) {
        super(size);
    }

    /**
     * Override hook to supply an OperateDataItem subclass; createItem always delegates here.
     */
    protected OperateDataItem createOperateDataItem(CardGroup manager) {
        return new OperateDataItem(manager);
    }

    @Override
    protected CardViewHolder createHolderView(LayoutInflater inflater, CardViewGroup viewGroup,
                                              int typeId) {
        return OperateHolder.create(inflater, R.layout.operate_item, viewGroup, typeId);
    }

}
