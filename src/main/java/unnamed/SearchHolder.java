package unnamed;

import android.view.View;

/**
 * The search box of the search card for one search type: a tap on it runs that type's search.
 */
public class SearchHolder extends BaseCardHolder2 {

    public SearchHolder(View searchInput, int searchType) {
        super(searchInput, Integer.valueOf(searchType));
    }

    public void bindSearch(SearchItem item) {
        if (root != null) {
            root.setOnClickListener(item);
        }
    }
}
