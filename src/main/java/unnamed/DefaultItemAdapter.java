/*
 * Shows AppInfo entries in the base adapter's DefaultItem rows, passing each entry to setAppData.
 */
package unnamed;

import android.view.View;

import com.qihoo.globalsearch.view.common.DefaultItem;

import java.util.List;

public class DefaultItemAdapter extends BaseListAdapter<AppInfo> {

    public DefaultItemAdapter(List<? extends AppItem> items, int maxCount) {
        super(items, maxCount);
    }

    @Override
    void bindView(View contentView, AppInfo item) {
        ((DefaultItem) contentView).setAppData(item);
    }

}
