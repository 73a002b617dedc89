/*
 * Shows contacts in the base adapter's DefaultItem rows, handing each contact and the current
 * click listener to the view.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.qihoo.globalsearch.view.common.DefaultItem;

import java.util.List;

public class ContactItemAdapter extends BaseListAdapter<ContactData> {

    private DefaultItem.ContactClickListener itemListener;

    public ContactItemAdapter(List<? extends AppItem> items, int maxCount) {
        super(items, maxCount);
    }

    public void setItemListener(DefaultItem.ContactClickListener contactClickListener) {
        this.itemListener = contactClickListener;
    }

    @Override
    void bindView(View contentView, ContactData item) {
        // The cast holds because createItemView is not overridden. A listener set later reaches
        // only rows bound afterwards.
        Log.d("BaseAdapter", item.toString());
        ((DefaultItem) contentView).setContactData(item, itemListener);
    }

}
