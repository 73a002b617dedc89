/*
 * Shows contacts in ContactView rows, up to the base adapter's cap. createItemView builds the
 * view, and bindView passes each contact to it with false.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.qihoo.globalsearch.card.contact.ContactView;
import com.qihoo.globalsearch.view.common.DefaultItem;

import java.util.List;

public class ContactViewAdapter extends BaseListAdapter<ContactData> {

    private DefaultItem.ContactClickListener itemListener;

    public ContactViewAdapter(List<? extends AppItem> items, int maxCount) {
        super(items, maxCount);
    }

    public void setItemListener(DefaultItem.ContactClickListener contactClickListener) {
        this.itemListener = contactClickListener;
    }

    @Override
    protected View createItemView(Context context) {
        return new ContactView(context);
    }

    /**
     * The cast holds because createItemView above returns a ContactView for every row.
     */
    @Override
    void bindView(View contentView, ContactData item) {
        ((ContactView) contentView).setData(item, false);
    }
}
