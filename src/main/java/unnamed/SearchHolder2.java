/*
 * Collects the search bar's text, voice and input views from an existing root and keeps child
 * holders in the inherited holders list.
 */
package unnamed;

import android.view.View;

import com.dalrira.cardhostsdk.R;

public class SearchHolder2 extends CardContainer2 {
    private View searchText;
    private View searchVoice;
    private View searchInput;

    public SearchHolder2(View root) {
        super();
        searchText = root.findViewById(R.id.search_text);
        searchVoice = root.findViewById(R.id.search_voice);
        searchInput = root.findViewById(R.id.search_input);
    }

    public View getSearchInput() {
        return searchInput;
    }

    @Override
    public void addHolder(BaseCardHolder2 holder) {
        if (holder == null) {
            return;
        }

        // Null holders are skipped, and adds lock the holders list so concurrent adds do not
        // interleave.
        synchronized (holders) {
            holders.add(holder);
        }
    }
}
