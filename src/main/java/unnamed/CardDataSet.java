/*
 * Keeps the items parsed from a JSON "data" array and fills a CardContainer2 with holders for up
 * to currentShownSize items that report data. Subclasses supply createItem for new entries and
 * createHolderView for new views. Parsing reuses items by array index and trims the list to the
 * array length. Every access to items synchronizes on the list, which is also the lock AdDataSet
 * scans under. fold and unfold switch the shown count between defaultSize and maxSize, and
 * setCurrentShownSize sets all three to one value.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.exception.CardFormatException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardDataSet<T extends CardData> implements CardContract {

    private int defaultSize = 1;
    /**
     * Field initialisers run before constructor bodies, so this takes the default of 1, and the
     * three-argument constructor must assign it again.
     */
    protected int currentShownSize = defaultSize;
    private int maxSize = 4;  //max to show

    /**
     * The list is also the lock object for every access to it, in this class and in subclasses.
     */
    public List<T> items;
    private int columnCount;


    public CardDataSet(int columnCount) {
        this.columnCount = columnCount;
        items = new ArrayList<>();
    }

    public CardDataSet(int columnCount,int defaultSize, int maxSize){
        this(columnCount);
        this.defaultSize = defaultSize;
        currentShownSize = this.defaultSize;
        this.maxSize = maxSize;
    }

    protected void setExpanded(boolean expand) {
        if (expand) {
            currentShownSize = maxSize;
        } else {
            currentShownSize = defaultSize;
        }
    }

    /** filter for parse*/
    private JSONArray getDataArray(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        return json.getJSONArray("data");
    }

    /**
     * Reuses the item already at pos and only creates one when that slot is empty. A null entry
     * (a bad one) keeps slot pos without data, so later entries stay at their array positions.
     */
    protected void parseItem(JSONObject json, int pos) throws CardFormatException, JSONException {
        T data = getItem(pos);
        if (data == null) {
            data = createItem(this);
            setItem(data, pos);
        }
        if (json == null) {
            data.clearData();
            return;
        }
        data.updateFromJson(json);
    }

    protected int getSize() {
        synchronized (items) {
            return items.size();
        }
    }

    protected void addItem(T item) {
        synchronized (items) {
            items.add(item);
        }
    }

    /**
     * A position at or past the end appends, so position 5 on a list of 2 lands at index 2.
     * Otherwise the old item is moved to the end and the new one takes position pos. Example: [A,
     * B] with setItem(C, 0) gives [C, B, A].
     */
    protected void setItem(T item, int pos) {
        synchronized (items) {
            if (pos >= items.size()) {
                items.add(item);
            } else {
                T old = items.get(pos);
                items.add(old);
                items.set(pos, item);
            }
        }
    }

    /**
     * Raises the shown count to maxSize and rebinds items, so newly shown entries get their data
     * bound.
     */
    public void unfold(CardContainer2 container) {
        try {
            currentShownSize = maxSize;
            fillCards(container, false);
        } catch (CardFormatException e) {
            if (Logger3.isErrorEnabled()) {
                Logger3.error("Card", "unfold card failed. e: " + e.toString());
            }
        }
    }

    /**
     * With reset set to true, items keep their bound views and only positions are updated. Holders
     * beyond defaultSize are removed.
     */
    public void fold(CardContainer2 container) {
        try {
            currentShownSize = defaultSize;
            fillCards(container, true);
        } catch (CardFormatException e) {
            Logger3.error("Card", "fold card failed. e: " + e.toString());
        }
    }

    public int getColumns() {
        return columnCount;
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        JSONArray array = getDataArray(json);

        // A failing entry is logged and its slot is cleared by parsing null at the same index, so
        // the entries after it keep their positions. A second failure on that clear is ignored.
        for (int j = 0; j < array.length(); j++) {
            try {
                parseItem(array.getJSONObject(j), j);
            } catch (CardFormatException | JSONException e) {
                Logger3.error("Card", "unknown data: " + array, e);
                try {
                    parseItem(null, j);
                } catch (CardFormatException | JSONException ignored) {
                }
            }
        }
        synchronized (items) {
            // Trims from the end down to the array length. Example: 5 items and 3 entries remove
            // indices 4 and 3; an empty array removes every item.
            for (int pos = items.size(); pos > array.length(); pos--) {
                items.remove(pos - 1);
            }
        }
    }

    /**
     * Setting all three sizes to one value makes later fold and unfold calls show the same number
     * of items, for example 2 for showNum 2.
     */
    public void setCurrentShownSize(int size) {
        Logger3.debug("Card", "setCurrentShownSize: " + size);
        currentShownSize = size;
        maxSize = size;
        defaultSize = size;
    }

    /**
     * Returns the first item whose matchesData accepts the key, or null when the key is null or
     * nothing matches.
     */
    protected T findItem(Object key) {
        if (key == null) {
            return null;
        }
        synchronized (items) {
            for (T item : items) {
                if (item.matchesData(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    protected T getItem(int i) {
        synchronized (items) {
            if (i < items.size()) {
                return items.get(i);
            } else {
                return null;
            }
        }
    }
    @Override
    public void bindView(BaseHolder holder) throws CardFormatException {
        fillCards(holder, false);
    }

    public void fillCards(BaseHolder holder, boolean reset) throws CardFormatException {
        if (!(holder instanceof CardContainer2)) {
            return;
        }
        CardContainer2 container = (CardContainer2)holder;
        synchronized (items) {
            BaseCardHolder2 viewHolder;
            T data;
            int realPos = 0;
            int pos = 0;
            // pos walks the whole list, while realPos counts only items with data and is capped at
            // currentShownSize. Example: [A without data, B, C] with a shown count of 2 puts B at
            // 0 and C at 1. realPos still advances when no holder could be created, but then no
            // position is set.
            while (pos < items.size() && realPos < currentShownSize) {
                data = items.get(pos);
                if (data.hasData()) {
                    viewHolder = createHolder(container, realPos);
                    if (viewHolder != null) {
                        data.setPosition(realPos);
                        // when folding, only the position is updated
                        if (!reset) {
                            data.bindView(viewHolder);
                        }
                    }
                    if (Logger3.isDebugEnabled()) {
                        Logger3.debug("Card", "try to fill view. data" + data);
                    }
                    realPos++;
                }
                pos++;
            }
            // remove holders beyond the shown items
            while (realPos < container.getHolderCount()) {
                container.removeHolder(realPos);
            }
        }
    }

    protected abstract BaseCardHolder2 createHolderView(LayoutInflater inflater, CardContainer2 container, int i);

    /**
     * Reuses the container's holder at pos and inflates a new one through the subclass only when
     * none exists. Returns null when the container has no inflater.
     */
    protected BaseCardHolder2 createHolder(CardContainer2 container, int pos) {
        BaseCardHolder2 holder = container.getHolder(pos);
        if (holder == null) {
            LayoutInflater inflater = container.getInflater();
            if (inflater != null) {
                holder = createHolderView(inflater, container, pos);
            } else if (Logger3.isErrorEnabled()) {
                Logger3.error("Card", "create holder without inflate!");
            }
        }
        return holder;
    }

    protected abstract T createItem(CardDataSet set);

    /**
     * Card2.isEnabled returns this value; the base class returns true.
     */
    boolean isValid() {
        return true;
    }
}
