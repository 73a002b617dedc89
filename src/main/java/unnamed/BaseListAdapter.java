/*
 * Base RecyclerView adapter for a list of AppItem entries, capped at a maximum count unless
 * switched to unlimited. onCreateViewHolder asks createItemView for a row view, which is a
 * DefaultItem unless a subclass overrides it. onBindViewHolder casts each entry to T and passes it
 * to the subclass's bindView.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.globalsearch.view.common.DefaultItem;

import java.util.List;

public abstract class BaseListAdapter<T extends AppItem> extends RecyclerView.Adapter<BaseListAdapter.BaseViewHolder> {

    private static String TAG = "BaseAdapter";
    private List<? extends AppItem> items;
    private int maxCount;
    private boolean unlimited;

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
        notifyDataSetChanged();
    }

    public void setItems(List<? extends AppItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public BaseListAdapter(List<? extends AppItem> items, int maxCount) {
        this.items = items;
        this.maxCount = maxCount;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View contentView = createItemView(parent.getContext());
        return new BaseViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        AppItem item = items.get(position);
        Log.d(TAG, "onBindViewHolder" + item);
        // A null entry is not bound, so its row keeps whatever the view last showed.
        if (item != null) {
            bindView(holder.contentView, (T) item);
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        // The cap applies only while unlimited is false. With 8 items and maxCount 3 the list
        // shows 3 rows; after setUnlimited(true) it shows all 8.
        if (!unlimited && items.size() > maxCount) {
            return maxCount;
        }
        return items.size();
    }

    protected View createItemView(Context context) {
        return new DefaultItem(context);
    }

    abstract void bindView(View contentView, T item);

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        View contentView;

        public BaseViewHolder(View itemView) {
            super(itemView);
            this.contentView = itemView;
        }
    }
}
