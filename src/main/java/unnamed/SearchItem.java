/*
 * One search entry keyed by its type, with its action data held in a CardAction filled from JSON.
 * A click counts only when it comes from the search_text view or a view inside it. The item then
 * builds an intent for the host package and reports the click only if the intent starts.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.exception.CardFormatException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item of search data.
 */
public class SearchItem extends CardData implements View.OnClickListener {

    public int searchType = 1;
    private CardAction cardAction = null;

    public SearchItem(CardDataSet manager, int searchType) {
        super(manager);
        this.searchType = searchType;
        this.cardAction = new CardAction();
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        cardAction.updateFromJson(json);
    }

    @Override
    public void bindView(BaseHolder viewHolder) throws CardFormatException {
        if (viewHolder instanceof SearchHolder) {
            SearchHolder sh = (SearchHolder) viewHolder;
            sh.bindSearch(this);
        }
    }

    @Override
    public boolean matchesData(Object data) {
        // searchType is boxed to Integer for equals, so data must be an Integer of the same value;
        // a Long or a String never matches.
        if (data.equals(searchType)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public boolean hasData() {
        // Has data only while the action has an intent target; after clearData the action is null,
        // so this returns false.
        return cardAction != null && cardAction.hasIntentTarget();
    }

    @Override
    public void clearData() {
        searchType = 1;
        cardAction = null;
    }

    @Override
    public void onClick(View view) {
        View tmpView = view;
        // Walks up the parent chain from the clicked view until it finds the search_text id or the
        // parents run out.
        while (tmpView != null && tmpView.getId() != R.id.search_text) {
            if (tmpView.getParent() instanceof View) {
                tmpView = (View) tmpView.getParent();
            } else {
                tmpView = null;
            }
        }
        if (tmpView == null) {
            return;
        }
        Intent intent = cardAction.buildIntent(view.getContext().getPackageName());
        if (HostUtils.startIntentSafely(view.getContext(), intent)) {
            reportSearchClick();
        }
    }

    private void reportSearchClick() {
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("type", this.searchType);
        reportClick(attr);
    }

}
