/*
 * Adapter for a RecyclerView of cards, one per DataItem in its own list. A CardFactory, which the
 * builder requires, maps each item to a view type and each view type to a creator that builds the
 * card and its holder. Every new card gets the adapter's supporter so it can ask for its row to be
 * removed. The adapter keeps weak references to the cards it created, so page resume, pause and
 * destroy reach those still alive, and it forwards window attach and detach to the cards.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.globalsearch.card.AbstractCard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * CardFlow的数据管理器
 */
public class CardFlowAdapter extends RecyclerView.Adapter<SearchCardViewHolder> {

    private static String TAG = "CardFlowAdapter";

    private List<DataItem> items = new ArrayList<>();

    private ListChangeListener changeListener;
    private ListUpdateListener updateListener;

    private CardFactory cardFactory;
    /**
     * Weak references let cards that the RecyclerView drops be garbage collected; setResumed and
     * destroyCards skip references already cleared.
     */
    private List<WeakReference<AbstractCard>> cardRefs = new ArrayList<>();
    private boolean resumed;

    public CardFlowAdapter(CardFlowBuilder builder) {
        this.cardFactory = builder.cardFactory;
        this.changeListener = builder.changeListener;
        this.updateListener = builder.updateListener;
    }

    /**
     * 添加一个DataItem，并通知监听器
     *
     * @param item
     */
    public void addItem(DataItem item) {
        Preconditions2.checkNotNull(item);
        // The item's hashCode becomes its dataId, which onCardCleared later compares with the
        // card's dataId before it removes a row.
        item.setDataId(item.hashCode());
        items.add(item);

        // Both listeners get the live list after each add; the RecyclerView itself is not notified
        // here.
        if (changeListener != null) {
            changeListener.onListChanged(items);
        }
        if (updateListener != null) {
            updateListener.onListUpdated(items);
        }
    }

    /**
     * 设置第index个为item
     */
    public synchronized void setItem(int index, DataItem item) {
        // A negative index is ignored. An index past the end makes List.set throw, and no
        // notification follows a replacement.
        if (index < 0) {
            return;
        }
        Preconditions2.checkNotNull(item);
        items.set(index, item);
    }

    /**
     * 清空列表的items
     */
    public void clearItems() {
        items.clear();
    }

    /**
     * 按照class类型，获取对应的index
     */
    public int indexOfType(Class className) {
        for (int i = 0; i < items.size(); i++) {
            // Compares exact runtime classes, so a subclass instance does not match its parent's
            // class; the first match wins.
            if (items.get(i).getClass() == className) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 检查是否有class相同的item
     *
     * @param targetItem 需要检查的dataitem
     * @return 第一个class相同的item的index，没有则为-1
     */
    public int indexOfItem(DataItem targetItem) {
        return indexOfType(targetItem.getClass());
    }

    /**
     * 移除一个view
     */
    public void removeItem(int index) {
        try {
            items.remove(index);
            notifyItemRemoved(index);
            // Rows after the removed one are rebound so they see their new positions. With 5
            // items, removing index 1 leaves 4 and rebinds positions 1 to 3. An index out of range
            // lands in the catch, which only logs.
            notifyItemRangeChanged(index, getItemCount() - index);
        } catch (Exception e) {
            LogUtil.w(TAG, "remove failed");
            e.printStackTrace();
        }
    }

    /**
     * 利用viewType创建viewHoder持有的view
     */
    @Override
    public SearchCardViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets a creator from the factory; the card receives the shared supporter
        // and is tracked before its holder is made.
        SearchCardCreator creator = cardFactory.createCreator(viewType);
        AbstractCard card = creator.createCard(parent);
        card.setSupporter(supporter);
        cardRefs.add(new WeakReference<>(card));
        return creator.createViewHolder(card);
    }

    /**
     * 绑定数据
     */
    @Override
    public void onBindViewHolder(SearchCardViewHolder holder, int position) {
        holder.bind(position, items.get(position));
    }

    /**
     * 获取目前recyclerView的size()
     */
    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * 获取每个view的代号类型
     */
    @Override
    public int getItemViewType(int position) {
        if (items == null) {
            return -1;
        }
        return cardFactory.getViewType(items.get(position));
    }

    @Override
    public void onViewDetachedFromWindow(SearchCardViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        View itemView = holder.itemView;
        // Lifecycle calls reach the card only when the holder's itemView is itself an
        // AbstractCard.
        if (itemView instanceof AbstractCard) {
            ((AbstractCard) itemView).onDetachToWindow();
        }
    }

    @Override
    public void onViewAttachedToWindow(SearchCardViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        View itemView = holder.itemView;
        if (itemView instanceof AbstractCard) {
            ((AbstractCard) itemView).onAttachToWindow();
            if (resumed) {
                ((AbstractCard) itemView).onResume();
            }
        }
    }

    /**
     * The page's resume and pause reach its live cards (Pausable); a card shown while the page is
     * resumed is resumed too.
     */
    public void setResumed(boolean resumed) {
        // The flag is stored before the loop. Detached cards that are still alive are paused or
        // resumed as well.
        this.resumed = resumed;
        for (WeakReference<AbstractCard> cardRef : cardRefs) {
            AbstractCard card = cardRef.get();
            if (card != null && resumed) {
                card.onResume();
            } else if (card != null) {
                card.onPause();
            }
        }
    }

    public void destroyCards() {
        for (WeakReference<AbstractCard> cardRef : cardRefs) {
            if (cardRef.get() != null) {
                cardRef.get().onDestroy();
            }
        }
        // After clearing, only cards created later are tracked again.
        cardRefs.clear();
    }

    /**
     * 传递卡片工厂和监听器
     */
    public static class CardFlowBuilder {
        private CardFactory cardFactory;
        private ListUpdateListener updateListener;
        private ListChangeListener changeListener;


        public CardFlowBuilder() {
        }

        public CardFlowBuilder setCardFactory(CardFactory cardFactory) {
            this.cardFactory = cardFactory;
            return this;
        }

        public CardFlowBuilder setUpdateListener(ListUpdateListener listUpdateListener) {
            this.updateListener = listUpdateListener;
            return this;
        }

        public CardFlowBuilder setChangeListener(ListChangeListener listChangeListener) {
            this.changeListener = listChangeListener;
            return this;
        }

        public CardFlowAdapter build() {
            // Only the card factory is required; either listener may be left null.
            if (cardFactory == null) {
                throw new IllegalStateException("CardFlowFactory must providered");
            }
            return new CardFlowAdapter(this);
        }
    }

    public interface ListChangeListener {
        void onListChanged(List<DataItem> items) throws RuntimeException;
    }

    public interface ListUpdateListener {
        void onListUpdated(List<DataItem> items);
    }

    private CardSupporter supporter = new CardSupporter() {
        @Override
        public void onCardCleared(AbstractCard card) {
            // The card's location must be a valid index into the current list, and the item there
            // must still carry the card's dataId. Otherwise that row now holds other data and
            // nothing is removed.
            if (card != null && card.getLocation() >= 0 && card.getLocation() <= items.size() - 1) {
                DataItem item = items.get(card.getLocation());
                if (item != null && item.getDataId() == card.getDataId()) {
                    removeItem(card.getLocation());
                }
            }
        }
    };

    public interface CardSupporter {
        void onCardCleared(AbstractCard card);
    }
}
