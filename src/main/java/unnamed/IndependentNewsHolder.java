/*
 * Holds a FullScreenNewsAdapter created in bind and forwards the manager's lifecycle calls to it.
 * Every method except bind and onNetworkEnable uses recyclerHelper without a null check, so bind
 * must run first, and listener must be set before bind because bind reports through it.
 * onNetworkEnable runs on the UI thread: the first change from offline to online marks the adapter
 * loaded, refreshes it and reports enabled, and later changes only redraw a non-empty card when
 * the state flips.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardmanagerutil.ThreadHandler;

/**
 * Description: 主要用于独立需求，满屏底卡模块
 */

class IndependentNewsHolder extends BaseCardHolder {

    FullScreenNewsAdapter recyclerHelper;
    private boolean bound = false;
    /**
     * Once set to true it is never set back to false here, so the loaded-and-enabled path runs at
     * most once after an offline start.
     */
    private boolean networkEnabled;
    /**
     * The last state this holder saw, used to redraw only on real changes.
     */
    private boolean lastNetworkState;

    protected IndependentNewsHolder(boolean enabled) {
        networkEnabled = enabled;
        lastNetworkState = enabled;
    }

    @Override public synchronized void bind(
            FullScreenNewsController source,
            RecyclerView recyclerView,
            LinearLayoutManager con,
            SpliceAdapter adapter,
            CardContentHolder cfg) {
        // Stops a second bind from creating and adding a second adapter.
        if (bound) return;
        recyclerHelper = new FullScreenNewsAdapter(source, recyclerView, con, cfg, adapter);
        recyclerHelper.setLoadedOnce(networkEnabled);
        listener.onNewsEnableChanged(networkEnabled);
        adapter.addAdapters(new RecyclerView.Adapter[] {recyclerHelper});
        bound = true;
    }

    @Override
    public void onNetworkEnable(final boolean enabled) {
        CardLog.logDebug("IndependentNewsHolder onNetworkEnable enable=%s mLastState=%s", enabled, networkEnabled);
        ThreadHandler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: built offline (both flags false), a true broadcast takes this branch; a
                // later false sees networkEnabled still true and takes the else branch, redrawing
                // a non-empty card because the last state (true) differs from false.
                if (!networkEnabled && enabled) {
                    if (recyclerHelper != null) {
                        recyclerHelper.setLoadedOnce(true);
                        recyclerHelper.notifyDataSetChanged();
                        refreshNews(true);
                    }
                    listener.onNewsEnableChanged(true);
                    networkEnabled = true;
                } else if (recyclerHelper != null && !recyclerHelper.isEmptyCard() && lastNetworkState != enabled) {
                    recyclerHelper.notifyDataSetChanged();
                }
                lastNetworkState = enabled;
            }
        });
    }

    /**
     * Called by the manager when this holder is dropped; it detaches the adapter from the given
     * list.
     */
    @Override public synchronized void bindRecycler(RecyclerView recyclerView) {
        recyclerHelper.detach(recyclerView);
    }

    @Override public void enter() {
        recyclerHelper.resumeNews();
    }

    @Override public void leave() {
        recyclerHelper.pauseNews();
    }

    @Override public void refreshList() {
        recyclerHelper.notifyDataSetChanged();
    }

    /**
     * Calls hideNews on the adapter.
     */
    public void refreshNews(boolean reset) {
        recyclerHelper.hideNews();
    }

    @Override public void refreshHeader() {
        recyclerHelper.refreshHeader();
    }

    @Override
    public void showHost() {
        recyclerHelper.startNews();
    }

    @Override
    public void dismissHost() {
        recyclerHelper.stopNews();
    }

    @Override
    public boolean isHostShowing() {
        return recyclerHelper.handleBackKey();
    }

    @Override
    public void setHostView(View hostView) {
        recyclerHelper.setActionView(hostView);
    }

    @Override
    public void setStateListener(CardStateListener stateListener) {
        recyclerHelper.setFullScreenListener(stateListener);
    }
}
