package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardhostsdk.ui.widget.FullScreenLinearLayoutManager;
import com.dalrira.cardhostsdk.ui.widget.FullScreenNewsContainer;
import com.dalrira.cardhostsdk.ui.widget.FullScreenRecyclerView;
import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.news.newslist.NewsListAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter for the full-screen news card. It shows either card type 5 (when the card is loaded) or
 * a single bottom-line row. It also switches the outer list between scrollable and locked: when
 * locked, the news list takes the whole viewport.
 */
public class FullScreenNewsAdapter extends RecyclerView.Adapter implements CardModel.HostListener,
        NewsListAdapter.EventListener {
    public NewsListAdapter newsAdapter;
    private FullScreenNewsController controller;
    private RecyclerView recyclerView;
    private FullScreenLinearLayoutManager layoutManager;
    private CardStateListener listener;
    private SpliceAdapter cardCounter;
    private ScrollListener scrollListener;
    private long enterTime;
    private View actionView;

    private int marginPx;

    private View itemView;
    private ValueAnimator collapseAnimator, expandAnimator;

    private CardContentHolder cardManager;

    public FullScreenNewsAdapter(FullScreenNewsController controller, RecyclerView recyclerView,
                          LinearLayoutManager layoutManager, CardContentHolder cardManager, SpliceAdapter cardCounter) {
        this.controller = controller;
        this.recyclerView = recyclerView;
        this.cardManager = cardManager;
        this.cardCounter = cardCounter;
        newsAdapter = PullDownGuard.createNewsAdapter(HostUtils.getCounterfeitActivity());
        newsAdapter.bindContext(HostUtils.getAppContext());
        newsAdapter.addListener(this);

        if (layoutManager instanceof FullScreenLinearLayoutManager) {
            this.layoutManager = (FullScreenLinearLayoutManager) layoutManager;
        }

        if (scrollListener == null) {
            scrollListener = new ScrollListener();
        }
        recyclerView.addOnScrollListener(scrollListener);

        if (recyclerView instanceof FullScreenRecyclerView) {
            ((FullScreenRecyclerView) recyclerView).setOnMeasureListener(new FullScreenRecyclerView.OnMeasureListener() {
                @Override
                public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The item may not be bound yet. Once it is, its height is kept equal to the
                    // RecyclerView's measured height so the single item always fills the viewport.
                    if (itemView == null || itemView.getLayoutParams() == null) {
                        return;
                    }
                    itemView.getLayoutParams().height = View.MeasureSpec.getSize(heightMeasureSpec);
                }
            });
        }
        CardModel.getInstance().addListener(this);
    }

    /**
     * Unregisters every listener added in the constructor, then restores list scrolling and
     * returns the controller to its initial state.
     */
    public void detach(RecyclerView recyclerView) {
        CardModel.getInstance().removeListener(this);
        actionView = null;
        recyclerView.removeOnScrollListener(scrollListener);
        if (recyclerView instanceof FullScreenRecyclerView) {
            ((FullScreenRecyclerView) recyclerView).setOnMeasureListener(null);
        }

        newsAdapter.removeListener(this);
        newsAdapter.detach(HostUtils.getAppContext(), HostUtils.getCurrentActivity());

        switchFullScreen(true);
        controller.backToDawn();
    }

    public void resumeNews() {
        newsAdapter.show();
    }

    public void pauseNews() {
        newsAdapter.hide();
    }

    public void startNews() {
        newsAdapter.release();
    }

    public void stopNews() {
        newsAdapter.refresh();
    }

    public void destroyNews() {
        newsAdapter.attach(HostUtils.getCurrentActivity());
    }

    public void refreshHeader() {
        notifyItemChanged(0);
    }

    /**
     * Back is consumed only when the list was actually unlocked. Otherwise it falls through to the
     * caller.
     */
    public boolean handleBackKey () {
        boolean handle = switchFullScreen(true);
        if (handle) {
            controller.backToDawn();
        }
        Logger3.debug("Ui", "FullScreenNews handleBackKey switch to half: " + handle);
        return handle;
    }

    public void setActionView(View actionView) {
        this.actionView = actionView;
        // The action view's tag must be an Integer before it is clicked. Tag 1 sends news event 3
        // with true. Any other value starts an external service by explicit package, and failures
        // are logged rather than thrown.
        this.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((Integer) FullScreenNewsAdapter.this.actionView.getTag()) == 1) {
                    newsAdapter.sendEvent(HostUtils.getAppContext(), 3, new Object[] {true});
                } else {
                    try {
                        Intent intent = new Intent("com.dalrira.osassistant.START_FLOAT_ASSIST");
                        intent.setPackage("com.dalrira.osassistant");
                        intent.putExtra("caller", "fuyiping");
                        intent.putExtra("listen", true);
                        HostUtils.getAppContext().startService(intent);
                    } catch (Exception e) {
                        Logger3.error("FullScreenNewsAdapter", "open osassistant error: " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * With no item bound, the listener is told "false" directly. News event 3 with false is sent
     * in both cases.
     */
    public void hideNews() {
        if (itemView == null) {
            if (listener != null) {
                listener.onStateChanged(false);
            }
        }
        newsAdapter.sendEvent(HostUtils.getAppContext(), 3, new Object[]{false});
    }

    public void setFullScreenListener(CardStateListener listener) {
        this.listener = listener;
    }

    class ScrollListener extends RecyclerView.OnScrollListener {
        private FullScreenNewsContainer container;
        private boolean started = false;
        private boolean reachedTop = false;

        private ScrollListener() {}
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            Logger3.verbose("Ui", "onScrolled. dy: " + dy);

            boolean show = false;

            // News is considered on screen when the item's top is at or above the viewport top,
            // and either the list is already locked or the item's adapter position matches
            // layoutManager.l().
            if (itemView != null && itemView.getTop() <= 0 && layoutManager != null) {
                if (!layoutManager.isScrollEnabled()) {
                    show = true;
                } else {
                    // reachedTop latches after the first position match, so later scroll events at
                    // the top keep the locked state. It is cleared whenever show is false.
                    if (reachedTop || recyclerView.getChildAdapterPosition(itemView) == layoutManager.findLastVisibleItemPosition()) {
                        reachedTop = true;
                        show = true;
                    }
                }
            }
            if (!show) {
                reachedTop = false;
            }
            // This runs on every scroll event. switchFullScreen ignores repeats, but
            // fillUpWithNews and the container enter/exit calls are still made each time.
            if (show) {
                Logger3.verbose("Ui", "showHalfScreen. false");
                switchFullScreen(false);
                controller.fillUpWithNews(true);
                if (container != null) {
                    container.enterFullScreen();
                }
            } else {
                Logger3.verbose("Ui", "showHalfScreen. true");
                switchFullScreen(true);
                controller.fillUpWithNews(false);
                if (container != null) {
                    container.exitFullScreen();
                }
            }

            super.onScrolled(recyclerView, dx , dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Logger3.verbose("Ui", "onScrollStateChanged. newState: " + newState);

            super.onScrollStateChanged(recyclerView, newState);
        }

        public void setContainer(FullScreenNewsContainer container) {
            this.container = container;
        }
    }

    // switches the full screen status, returns true when it has switched
    private boolean switchFullScreen(boolean full) {
        if (layoutManager == null || layoutManager.isScrollEnabled() == full) {
            return false;
        }

        // The half-screen event is posted before the scroll state changes.
        EventBus.getDefault().post(new CardModel.HalfScreenEvent(full));

        layoutManager.setScrollEnabled(full);
        if (recyclerView != null) {
            ((FullScreenRecyclerView) recyclerView).setLimitedScroll(!full,
                    ScrollTypeConfig.isScrollTypeDefault(), newsAdapter);
        }

        // Dwell time is counted in whole seconds since the last lock. For example, 2500 ms gives
        // 2. Stays under one second are not reported.
        if (full) {
            long time = (SystemClock.elapsedRealtime() - enterTime)/1000;
            if (time > 0) {
                Map<String, String> params = new HashMap<>();
                params.put("interval", String.valueOf(time));
                params.put("source", HostUtils.getPartnerName(newsAdapter.resolveNewsType()));

                Analytics.onEvent(HostUtils.getAppContext(), "news_enter", params);
            }
            newsAdapter.sendEvent(HostUtils.getAppContext(), 2, new Object[]{});

            // Unlocking runs the expand animation. Locking runs the collapse animation.
            startExpand();

            } else {
                // Marks when the news was locked in, for the "news_enter" interval above.
                enterTime = SystemClock.elapsedRealtime();
                newsAdapter.sendEvent(HostUtils.getAppContext(), 1, new Object[]{});

            startCollapse();

        }
        return true;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.bottom_line, parent, false);
            return new BottomLineHolder(view);
        }
        RecyclerView.ViewHolder holder = CardViewHolderFactory.createViewHolder(inflater,
                parent, 5);

        // The container's id is replaced with the host's news container id. onBindViewHolder looks
        // the container up by that id, so this must happen before binding.
        FullScreenNewsContainer container = (FullScreenNewsContainer) holder.itemView.findViewById(R.id.news_list_container);
        container.setNewsListAdapter(newsAdapter);
        scrollListener.setContainer(container);

        container.setId(HostUtils.getNewsContainerResId());

        // marginPx stays 0 until the first card holder is created. The animators read it, so
        // animations before then change no margins.
        marginPx = parent.getContext().getResources().getDimensionPixelSize(R.dimen.card_container_margin_size);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BottomLineHolder) {
            TextView tv = (TextView) holder.itemView.findViewById(R.id.bottom_line_tv);
            tv.setText(R.string.card_bottom_line);
            return;
        }

        if (holder instanceof CardViewHolder2) {
            CardViewHolder2 cardHolder = (CardViewHolder2) holder;
            cardManager.findCard(5).bindView(cardHolder.getContainer());
        }

        itemView = holder.itemView;
        // If the parent has not been laid out yet, its height is 0 and 100 px is used instead. The
        // measure listener later resets it to the real height.
        int parentHeight = ((ViewGroup) recyclerView.getParent()).getHeight();
        if (parentHeight <= 0) {
            parentHeight = 100;
        }
        itemView.getLayoutParams().height = parentHeight;

        Logger3.verbose("Ui", "onBindViewHolder() mLayoutManager: " + layoutManager + ", height: "
            + itemView.getHeight() + ", parentHeight: " + parentHeight);

        ViewGroup newsView = (ViewGroup) holder.itemView.findViewById(HostUtils.getNewsContainerResId());
        // The last argument tells the news adapter whether the list is currently locked in full
        // screen.
        newsAdapter.load(HostUtils.getAppContext(), HostUtils.getCurrentActivity(),
                newsView, newsView.getId(), !layoutManager.isScrollEnabled());

        Logger3.verbose("Ui", "onBindViewHolder, position = " + position);

        // The bound news list is entered and started (its channels and feeds load).
        resumeNews();
        startNews();
    }

    /**
     * This also marks card 5 as expanded, and it runs every time the item count or view type is
     * queried. It is true only after setLoadedOnce(true) and when card 5 exists.
     */
    public boolean isEmptyCard() {
        CardProxy cardProxy = cardManager.findCard(5);
        if (cardProxy != null) {
            cardProxy.setExpanded(true);
        }
        return loadedOnce && cardProxy != null;
    }

    @Override
    public int getItemCount() {
        if (isEmptyCard()) {
            return 1;
        }
        // The count depends on the start position sp. If sp is 0 or 1, the count is 0. If sp is 2
        // or 3, the count is 1 only with network and 0 offline. If sp is 4 or more, the count is 1
        // regardless of network.
        int sp = cardCounter.getStartPositionOf(this);
        boolean showEnd = NetworkUtils.isNetworkConnected(HostUtils.getAppContext());
        if (sp > 3 || showEnd) {
           if (sp <= 1) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 selects the card holder in onCreateViewHolder, and type 2 selects the bottom
        // line.
        if (isEmptyCard()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onEvent(int code, Object... args) {
        Logger3.verbose("Ui", "FullScreenNews onEvent: " + code);
        switch (code) {
            // Codes 1 and 2 lock and unlock the list. Codes 3 and 4 forward shown/hidden to the
            // state listener.
            case 1: {
                // begin to show news view
                switchFullScreen(false);
                controller.fillUpWithNews(true);
                break;
            } case 2: {
                // end to show news view
                switchFullScreen(true);
                controller.backToDawn();
                break;
            } case 3: {
                if (listener != null) {
                    listener.onStateChanged(true);
                }
                break;
            } case 4: {
                if (listener != null) {
                    listener.onStateChanged(false);
                }
                break;
            }
        }
    }

    public void reportEnter() {
        // Analytics run on the card thread pool. "source" is omitted when there is no news
        // adapter.
        CardThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Logger3.debug("FullScreenNewsAdapter", "enterUpload: card list adapter: " + newsAdapter);
                final Context context = HostUtils.getAppContext();
                Map<String, String> params = new HashMap<>();
                if (newsAdapter != null) {
                    params.put("source", HostUtils.getPartnerName(newsAdapter.resolveNewsType()));
                }
                Analytics.onEvent(context, "enter", params);
            }
        });
    }

    public void reportLeave() {
        CardThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Logger3.debug("FullScreenNewsAdapter", "leaveUpload: card list adapter: " + newsAdapter);
                final Context context = HostUtils.getAppContext();
                Map<String, String> params = new HashMap<>();
                if (newsAdapter != null) {
                    params.put("source", HostUtils.getPartnerName(newsAdapter.resolveNewsType()));
                }
                Analytics.onEvent(context, "leave", params);
            }
        });
    }

    @Override
    public void onEnter() {
        reportEnter();
    }

    @Override
    public void onLeave() {
        reportLeave();
    }

    private boolean loadedOnce;

    /**
     * Latch: once set to true it stays true, and later calls are ignored.
     */
    public void setLoadedOnce(boolean isLoaded) {
        if (loadedOnce) {
            return;
        }
        loadedOnce = isLoaded;
    }

    public void onEmpty() {

    }

    static class BottomLineHolder extends RecyclerView.ViewHolder {
        public BottomLineHolder(View view) {
            super(view);
        }
    }

    private ViewGroup.MarginLayoutParams getBackgroundParams() {
        if (itemView != null) {
            View v = itemView.findViewById(R.id.news_list_container_background);
            android.view.ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                return (ViewGroup.MarginLayoutParams) params;
            }
        }
        return null;
    }

    private View getBackgroundView() {
        if (itemView != null) {
            return itemView.findViewById(R.id.news_list_container_background);
        }
        return null;
    }

    private void setBackgroundVisible(boolean visible) {
        View v = getBackgroundView();
        if (v != null) {
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    private View getHeaderView() {
        if (itemView != null) {
            return itemView.findViewById(R.id.header);
        }
        return null;
    }

    private void setHeaderVisible(boolean visible) {
        View v = getHeaderView();
        if (v != null) {
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * t=1 gives topMargin 0 (header fully in place). t=0 gives -height (header shifted fully
     * above). For example, height 120 and t 0.25 give -90. This needs an exact height in the
     * layout params.
     */
    private void applyHeaderOffset(float t) {
        float r = 1 - t;
        View v = getHeaderView();
        if (v != null) {
            android.view.ViewGroup.LayoutParams params = v.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                marginLayoutParams.topMargin = (int) (-1 * marginLayoutParams.height * r);
                v.setLayoutParams(marginLayoutParams);
                v.invalidate();
            }
        }
    }

    /**
     * Goes from 1 to 0 over 300 ms. Side margins shrink from marginPx to 0, for example 24 px at t
     * 0.5 gives 12, while the header slides up. The animator is built once and reused, and start
     * is skipped while it is already running.
     */
    private void animateCollapse() {
        // end() jumps the expand animation to its final values and fires its onAnimationEnd. That
        // way both animators never write the same layout params at once.
        if (expandAnimator != null && (expandAnimator.isStarted() || expandAnimator.isRunning())) {
            expandAnimator.end(); // end first
        }
        if (collapseAnimator == null) {
            collapseAnimator = ValueAnimator.ofFloat(1f, 0f);
            collapseAnimator.setDuration(300);
            collapseAnimator.setInterpolator(new LinearInterpolator());
            collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();

                    ViewGroup.MarginLayoutParams params = getBackgroundParams();
                    if (params != null) {
                        int marginSize = (int) (marginPx * t);
                        params.setMarginStart(marginSize);
                        params.setMarginEnd(marginSize);
                        View v = getBackgroundView();
                        if (v != null) {
                            v.setLayoutParams(params);
                            v.invalidate();
                        }
                    }

                    applyHeaderOffset(t);
                }
            });
            collapseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setBackgroundVisible(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The final state is zero margins and the header offset by its full height,
                    // yet still marked visible.
                    ViewGroup.MarginLayoutParams params = getBackgroundParams();
                    if (params != null) {
                        params.setMarginStart(0);
                        params.setMarginEnd(0);
                        View v = getBackgroundView();
                        if (v != null) {
                            v.setLayoutParams(params);
                            v.invalidate();
                        }
                    }

                    applyHeaderOffset(0f);
                    setHeaderVisible(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        if (!collapseAnimator.isRunning() && !collapseAnimator.isStarted()) {
            collapseAnimator.start();
        }
    }

    /**
     * This mirrors animateCollapse, from 0 to 1. Margins grow back to marginPx and the header
     * returns to topMargin 0.
     */
    private void animateExpand() {
        if (collapseAnimator != null && (collapseAnimator.isStarted() || collapseAnimator.isRunning())) {
            collapseAnimator.end(); // end first
        }
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofFloat(0f, 1f);
            expandAnimator.setDuration(300);
            expandAnimator.setInterpolator(new LinearInterpolator());
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (float) animation.getAnimatedValue();

                    ViewGroup.MarginLayoutParams params = getBackgroundParams();
                    if (params != null) {
                        int marginSize = (int) (marginPx * t);
                        params.setMarginStart(marginSize);
                        params.setMarginEnd(marginSize);
                        View v = getBackgroundView();
                        if (v != null) {
                            v.setLayoutParams(params);
                            v.invalidate();
                        }
                    }

                    applyHeaderOffset(t);
                }
            });
            expandAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setHeaderVisible(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ViewGroup.MarginLayoutParams params = getBackgroundParams();
                    if (params != null) {
                        params.setMarginStart(marginPx);
                        params.setMarginEnd(marginPx);
                        View v = getBackgroundView();
                        if (v != null) {
                            v.setLayoutParams(params);
                            v.invalidate();
                        }
                    }

                    applyHeaderOffset(1f);
                    // The background is only shown while the list is locked. It is hidden again
                    // once the expansion finishes.
                    setBackgroundVisible(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        if (!expandAnimator.isRunning() && !expandAnimator.isStarted()) {
            expandAnimator.start();
        }
    }

    private void startCollapse() {
        animateCollapse();
    }

    private void startExpand() {
        animateExpand();
    }
}
