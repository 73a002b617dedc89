/*
 * Card data set for search boxes: each JSON block carries a type, 1 or 2, and updates the item
 * found for that type, or creates and adds one if none is found. fillCards walks the items under
 * the items lock. It binds each item that has data to a child SearchHolder of the parent
 * SearchHolder2, creating the child when the parent has none for that type.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.exception.CardFormatException;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFactory extends CardDataSet<SearchItem> {

    @Override
    protected SearchItem createItem(CardDataSet manager) {
        return createSearchData(manager);
    }

    protected SearchFactory(int size) {
        super(size);
    }

    @Override
    protected void parseItem(JSONObject json, int count)
            throws CardFormatException, JSONException {
        if (json == null) {
            return;
        }
        int type = json.getInt("type");
        if (type != 1 && type != 2) {
            // Any other type fails the whole block with CardFormatException; a missing type key
            // already threw JSONException from getInt.
            throw new CardFormatException("unknown search type.");
        }

        SearchItem data = findItem(Integer.valueOf(type));
        if (data == null) {
            data = new SearchItem(this, type);
            addItem(data);
        }
        data.updateFromJson(json);
    }

    protected SearchItem createSearchData(CardDataSet manager) {
        return null;
    }

    @Override
    protected BaseCardHolder2 createHolderView(LayoutInflater inflater, CardContainer2 viewGroup,
                                              int typeId) {
        return null;
    }

    @Override
    public void fillCards(BaseHolder viewHolder, boolean loading) throws CardFormatException {
        if (viewHolder instanceof SearchHolder2) {
            SearchHolder2 parentHolder = (SearchHolder2) viewHolder;
            synchronized (items) {
                int posCount = 0;
                for (SearchItem si : items) {
                    if (!si.hasData()) {
                        continue;
                    }

                    BaseCardHolder2 holder = parentHolder
                            .findHolder(Integer.valueOf(si.searchType));
                    // Child holders are looked up by type and reused, so refilling binds into the
                    // same views.
                    if (holder == null) {
                        holder = new SearchHolder(parentHolder.getSearchInput(), si.searchType);
                        parentHolder.addHolder(holder);
                    }
                    // Positions count only items with data, so they run 0, 1, 2 with no gaps left
                    // by skipped items.
                    si.setPosition(posCount++);
                    si.bindView(holder);
                    if (Logger3.isDebugEnabled()) {
                        Logger3.debug("Card", "try to fill view. data" + si);
                    }
                }
            }
        }

    }
}
