/*
 * Shows SMS entries in SmsView rows, up to the base adapter's cap. createItemView builds the view,
 * and bindView passes each message to it with false.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.qihoo.globalsearch.card.sms.SmsView;
import com.qihoo.globalsearch.view.common.DefaultItem;

import java.util.List;

public class SmsViewAdapter extends BaseListAdapter<SmsData> {

    private DefaultItem.ContactClickListener itemListener;

    public SmsViewAdapter(List<? extends AppItem> items, int maxCount) {
        super(items, maxCount);
    }

    public void setItemListener(DefaultItem.ContactClickListener contactClickListener) {
        this.itemListener = contactClickListener;
    }

    @Override
    protected View createItemView(Context context) {
        return new SmsView(context);
    }

    /**
     * The cast holds because createItemView above returns an SmsView for every row.
     */
    @Override
    void bindView(View contentView, SmsData item) {
        ((SmsView) contentView).setData(item, false);
    }
}
