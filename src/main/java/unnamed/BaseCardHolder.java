/*
 * Abstract base for card holders: a subclass is attached to a RecyclerView by bind, detached
 * through bindRecycler, and receives network changes as a NetworkListener; setListener must come
 * before bind, since that is where a holder reports its enable state.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>Description : 各类内容样例Holder基类，基本的生命周期和逻辑可以在相应的成员内实现</p>
 */
public abstract class BaseCardHolder implements CardNewsManager.NetworkListener, CardHolderApi {

    /**
     * Receives the holder's news-enabled state changes; the manager sets it to its own
     * enableListener before calling bind.
     */
    protected CardNewsManager.NewsEnableListener listener;

    public void setListener(CardNewsManager.NewsEnableListener listener) {
        this.listener = listener;
    }

    public abstract void bind(
            FullScreenNewsController source,
            RecyclerView recyclerView,
            LinearLayoutManager con,
            SpliceAdapter adapter,
            CardContentHolder cfg);

    public abstract void bindRecycler(RecyclerView recyclerView);
}
