/*
 * Keeps the ordered list of ready cards behind a RecyclerView adapter. start() enables sorting.
 * Each requestSort posts a pass to the main thread that orders the store's cards by the rank map
 * from the source. The pass then rebuilds the queue, keeps the cards with ids 1 and 5 in their own
 * fields instead, and notifies the adapter. The rebuild and all readers synchronize on the
 * instance, so a reader never sees a half-filled queue.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CardQueue {
    /**
     * Holds only ready cards whose id is neither 1 nor 5.
     */
    private ArrayList<CardProxy> queue = new ArrayList();
    /**
     * Kept across rebuilds and replaced only when a later pass finds a ready card with that id.
     * typeFiveCard follows the same rule for id 5.
     */
    private CardProxy typeOneCard;
    private CardProxy typeFiveCard;
    private boolean started = false;
    private LocHolder cardSource;
    private CardContentHolder cardStore;
    private RecyclerView.Adapter adapter;

    public CardQueue(LocHolder source, CardContentHolder store) {
        cardSource = source;
        cardStore = store;
    }

    public synchronized void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void start() {
        // Repeat calls do nothing. Only the first call enables sorting and runs a pass.
        if (started) {
            return;
        }
        started = true;
        requestSort();
    }

    public void requestSort() {
        if (started) {
            // Each call posts its own pass, so several requests run several sorts on the main
            // thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sortAndFill();
                }
            });
        } else if (Logger3.isWarnEnabled()) {
            Logger3.warn("Ui", "cards sorter didn't init yet!");
        }
    }

    private void sortAndFill() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "doQueue start()");
        }
        // The map gives card id to rank, and entries are sorted by ascending rank. Example: {3:2,
        // 7:0, 9:1} orders the cards 7, 9, 3.
        Map<Integer, Integer> sequence = cardSource.getMap();
        List<Map.Entry<Integer, Integer>> seqList = new ArrayList(sequence.entrySet());

        Collections.sort(seqList, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> lhs, Map.Entry<Integer, Integer> rhs) {
                return lhs.getValue() - rhs.getValue();
            }
        });
        ArrayList<CardProxy> oldList = cardStore.getCards();
        if (Logger3.isInfoEnabled()) {
            Logger3.info("Ui", "current cards size: " + oldList.size() + ", sequence: " + sequence);
        }
        ArrayList<CardProxy> sortedList = new ArrayList();
        // Each ranked id moves its first matching card from oldList to sortedList. Cards without a
        // rank, and duplicates of a ranked id, stay in oldList in store order and are appended
        // after the ranked ones.
        for (Map.Entry<Integer, Integer> seq : seqList) {
            for (int i = 0; i < oldList.size(); i++) {
                if (seq.getKey() == oldList.get(i).id) {
                    sortedList.add(oldList.get(i));
                    oldList.remove(i);
                    break;
                }
            }
        }
        fillQueue(oldList, sortedList);
    }

    private void fillQueue(ArrayList<CardProxy> oldList, ArrayList<CardProxy> sortedList) {
        synchronized (this) {
            if (Logger3.isInfoEnabled()) {
                Logger3.info("Ui", "fillQueue.");
            }
            queue.clear();
            for (CardProxy card : sortedList) {
                // Cards that are not ready are skipped. If both lists hold a ready card with id 1
                // or 5, the one seen last fills the field.
                if (card.isReady()) {
                    if (card.id == 1) {
                        typeOneCard = card;
                    } else if (card.id == 5) {
                        typeFiveCard = card;
                    } else {
                        queue.add(card);
                    }
                }
            }
            for (CardProxy card : oldList) {
                if (card.isReady()) {
                    if (card.id == 1) {
                        typeOneCard = card;
                    } else if (card.id == 5) {
                        typeFiveCard = card;
                    } else {
                        queue.add(card);
                    }
                }
            }
            if (Logger3.isVerbose()) {
                Logger3.verbose("Ui", "fillQueue finish. current queue is: ");
                for (int i = 0; i < queue.size(); i++) {
                    Logger3.verbose("Ui", "card: " + queue.get(i).id);
                }
            }
            // The adapter is notified inside the lock, after the queue is complete.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public synchronized CardProxy getCard(int index) {
        // Returns null for an index past the end.
        if (index < queue.size()) {
            return queue.get(index);
        }
        return null;
    }

    public synchronized CardProxy getTypeOneCard() {
        return typeOneCard;
    }

    public int indexOfCard(int cardType) {
        synchronized (this) {
            int size = queue.size();
            // Returns the position of the first card with that id, or -1. Ids 1 and 5 always give
            // -1, because they are never put in the queue.
            for (int i = 0; i < size; i++) {
                if (queue.get(i).id == cardType) {
                    return i;
                }
            }
            return -1;
        }
    }

    public synchronized int getQueueSize() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("CardHost", "get queue size: " + queue.size());
        }

        return queue.size();
    }

}
