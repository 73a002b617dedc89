package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.qihoo.globalsearch.manager.history.HistoryManager;
import com.qihoo.globalsearch.view.cardflow.CardFlow;

import java.util.List;

/**
 * The search screen's result page for the typed word (SearchKeywordEvent): the matching apps,
 * contacts and messages of the phone, the web preview, then the options card for a web or app store
 * search; the hot news and recommended apps cards follow when their servers answer (NetworkCardSource). The word is kept in the search history when the page is
 * left: the box is emptied or the screen is paused.
 */
public class SearchResultFragment extends Fragment {
    private CardFlow cardFlow;
    private CardFlowAdapter adapter;
    private String keyword;
    private final ContactSource contactSource = new ContactSource();
    private final SmsSource smsSource = new SmsSource();
    private final NetworkCardSource networkSource = new NetworkCardSource();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cardFlow = new CardFlow(inflater.getContext());
        adapter = new CardFlowAdapter.CardFlowBuilder().setCardFactory(new SearchCardFactory()).build();
        cardFlow.setCardFlowAdapter(adapter);
        EventBus.getDefault().register(this);
        return cardFlow;
    }

    public void onEventMainThread(SearchKeywordEvent event) {
        keyword = event.getKeyword();
        if (adapter == null) {
            return;
        }
        adapter.clearItems();
        Context context = getContext();
        addResults(new LocalAppResult(), LocalAppSource.getInstance().search(context, keyword), SearchCardFactory.TYPE_APP);
        addResults(new ContactCard(), contactSource.search(context, keyword), SearchCardFactory.TYPE_CONTACT);
        addResults(new SmsData2(), smsSource.search(context, keyword), SearchCardFactory.TYPE_SMS);
        WebCardData preview = networkSource.preview(keyword);
        if (preview != null) {
            preview.setType(SearchCardFactory.TYPE_PREVIEW);
            adapter.addItem(preview);
        }
        SearchOptionsData options = new SearchOptionsData(keyword);
        options.setType(SearchCardFactory.TYPE_OPTIONS);
        adapter.addItem(options);
        adapter.notifyDataSetChanged();
        final String word = keyword;
        networkSource.loadHotNews(new ResultCallback<NewsCard2>() {
            @Override
            public void onResult(NewsCard2 news) {
                addLate(word, news, SearchCardFactory.TYPE_NEWS);
            }
        });
        networkSource.loadRecommend(word, new ResultCallback<RecommendData>() {
            @Override
            public void onResult(RecommendData apps) {
                addLate(word, apps, SearchCardFactory.TYPE_RECOMMEND);
            }
        });
    }

    /** A card from the network joins the page while it still shows the word it was asked for. */
    private void addLate(String word, DataItem item, int type) {
        if (adapter != null && word.equals(keyword)) {
            item.setType(type);
            adapter.addItem(item);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.setResumed(true);
    }

    private <T extends AppItem> void addResults(TitledDataItem<T> card, List<T> results, int type) {
        if (!results.isEmpty()) {
            card.addItems(results);
            card.setType(type);
            adapter.addItem(card);
        }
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
        adapter.setResumed(false);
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
        EventBus.getDefault().unregister(this);
        cardFlow.onDestroy();
        cardFlow = null;
        adapter = null;
    }
}
