package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One item view inside a card's item container, with the data item it shows.
 */
public class BaseCardHolder2 extends BaseHolder {
    protected final View root;
    protected Object item;

    protected BaseCardHolder2(View root, Object item) {
        this.root = root;
        this.item = item;
    }

    /** Inflates an item layout for the container without attaching it; null without a container. */
    protected static View inflate(LayoutInflater inflater, int res, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }
        return inflater.inflate(res, container, false);
    }

    public View getRootView() {
        return root;
    }

    public Object getItem() {
        return item;
    }

    /** Shows the given data item; false if this holder can't show it. */
    public boolean bindData(Object data) {
        this.item = data;
        return true;
    }
}
