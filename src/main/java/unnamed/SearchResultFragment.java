package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.qihoo.globalsearch.manager.history.HistoryManager;
import com.qihoo.globalsearch.view.cardflow.CardFlow;

/**
 * The search screen's result page for the typed word (SearchKeywordEvent), ending with the options
 * card for a web or app store search. The word is kept in the search history when the page is
 * left: the box is emptied or the screen is paused.
 */
public class SearchResultFragment extends Fragment {
    private CardFlow cardFlow;
    private CardFlowAdapter adapter;
    private String keyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cardFlow = new CardFlow(inflater.getContext());
        adapter = new CardFlowAdapter.CardFlowBuilder().setCardFactory(new SearchCardFactory()).build();
        cardFlow.setCardFlowAdapter(adapter);
        cdk.a().a(this);
        return cardFlow;
    }

    public void onEventMainThread(SearchKeywordEvent event) {
        keyword = event.getKeyword();
        if (adapter == null) {
            return;
        }
        adapter.clearItems();
        SearchOptionsData options = new SearchOptionsData(keyword);
        options.setType(SearchCardFactory.TYPE_OPTIONS);
        adapter.addItem(options);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            keepKeyword();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            keepKeyword();
        }
    }

    private void keepKeyword() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        HistoryManager history = GlobalSearchSdk.getInstance().getHistoryManager();
        history.addKeyword(keyword);
        history.save();
        keyword = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cdk.a().c(this);
        cardFlow.onDestroy();
        cardFlow = null;
        adapter = null;
    }
}
