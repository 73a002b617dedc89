/*
 * A DataItem that also carries a title and a growing list of AppItem entries of type T.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来为DataItem绑定AppItem
 */
public abstract class TitledDataItem<T extends AppItem> extends DataItem {

    private String title;
    private List<T> items = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void addItems(List<T> items) {
        // Appends to the existing list rather than replacing it; getItems hands out that same
        // list.
        this.items.addAll(items);
    }

    public List<T> getItems() {
        return items;
    }
}
