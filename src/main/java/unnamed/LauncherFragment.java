package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.qihoo.globalsearch.card.AbstractCard;
import com.qihoo.globalsearch.card.history.HistoryCard;
import com.qihoo.globalsearch.view.cardflow.CardFlow;

import java.util.List;

/**
 * The search screen's default page, shown while the box is empty: the recent contacts and the
 * search history, newest first. Clearing the history card empties the stored history.
 */
public class LauncherFragment extends Fragment {
    private CardFlow cardFlow;
    private CardFlowAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        cardFlow = new CardFlow(inflater.getContext());
        adapter = new CardFlowAdapter.CardFlowBuilder().setCardFactory(new SearchCardFactory()).build();
        cardFlow.setCardFlowAdapter(adapter);
        EventBus.getDefault().register(this);
        refresh();
        return cardFlow;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && cardFlow != null) {
            // Posted, so that a word the result page keeps as it hides in the same switch is shown.
            cardFlow.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        refresh();
                    }
                }
            });
        }
    }

    private void refresh() {
        adapter.clearItems();
        List<ContactData> recent = new ContactSource().recent(getContext());
        if (!recent.isEmpty()) {
            ContactCard contacts = new ContactCard();
            contacts.addItems(recent);
            contacts.setType(SearchCardFactory.TYPE_LATELY_CONTACT);
            adapter.addItem(contacts);
        }
        List<String> words = GlobalSearchSdk.getInstance().getHistoryManager().getHistory();
        if (!words.isEmpty()) {
            HistoryCard2 history = new HistoryCard2(words);
            history.setType(SearchCardFactory.TYPE_HISTORY);
            adapter.addItem(history);
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(AbstractCard.CardRef ref) {
        if (ref.getCard() instanceof HistoryCard) {
            GlobalSearchSdk.getInstance().getHistoryManager().clear();
        }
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
