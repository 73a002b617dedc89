package unnamed;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * A set of items that keeps the order they were added in, with bulk add and remove by another set.
 */
public class ItemSet<T> extends LinkedHashSet<T> {

    public ItemSet() {
    }

    public ItemSet(Collection<? extends T> items) {
        super(items);
    }

    public void addItems(ItemSet<T> items) {
        addAll(items);
    }

    public void removeItems(ItemSet<T> items) {
        removeAll(items);
    }
}
