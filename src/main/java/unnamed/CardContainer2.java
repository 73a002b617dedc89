package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The item area of a card: the item holders in show order, whose views are the children of
 * container.
 */
public class CardContainer2 extends BaseHolder {
    protected final List<BaseCardHolder2> holders = new ArrayList<>();
    protected ViewGroup container;
    private LayoutInflater inflater;

    public CardContainer2() {
    }

    public CardContainer2(ViewGroup container) {
        this.container = container;
        if (container != null) {
            inflater = LayoutInflater.from(container.getContext());
        }
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public BaseCardHolder2 getHolder(int pos) {
        synchronized (holders) {
            return pos >= 0 && pos < holders.size() ? holders.get(pos) : null;
        }
    }

    public int getHolderCount() {
        synchronized (holders) {
            return holders.size();
        }
    }

    /** The holder that shows the given item, or null. */
    public BaseCardHolder2 findHolder(Object item) {
        synchronized (holders) {
            for (BaseCardHolder2 holder : holders) {
                if (item != null && item.equals(holder.getItem())) {
                    return holder;
                }
            }
        }
        return null;
    }

    public void addHolder(BaseCardHolder2 holder) {
        if (holder == null) {
            return;
        }
        synchronized (holders) {
            holders.add(holder);
        }
        if (container != null && holder.getRootView().getParent() == null) {
            container.addView(holder.getRootView());
        }
    }

    public void removeHolder(int pos) {
        BaseCardHolder2 holder;
        synchronized (holders) {
            holder = holders.remove(pos);
        }
        if (container != null) {
            container.removeView(holder.getRootView());
        }
    }
}
