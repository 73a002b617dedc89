/*
 * Shows one news channel's feed in a RecyclerView, with pull-down refresh at the top and load-more
 * at the bottom. init stores the channel config and provider, builds the views and adapter, and
 * can start an automatic load. Every load goes through doLoad, which sets the loading flag and
 * calls NewsProvider.requestFeeds. The response or failure is posted to ThreadHandler as a
 * LoadResultTask or LoadFailureTask, which merges feeds into the shared feedList, notifies the
 * adapter, clears loading through onLoadingFinish and answers queued callbacks. After release most
 * public entry points return at once, and hide and regain save and restore the scroll position
 * around the adapter's attached state.
 */
package com.dalrira.news.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.cardmanagerutil.ThreadHandler;
import com.dalrira.news.R;
import com.dalrira.news.model.ActionEvent;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.provider.NewsProvider;
import com.dalrira.news.utils.EventReporter;
import com.dalrira.news.view.widget.NewsErrorView;
import com.dalrira.news.view.widget.NewsRecyclerView;
import com.dalrira.news.view.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ChannelConfig;
import unnamed.CollectionUtils;
import unnamed.DrawableUtils;
import unnamed.FeedListAdapter;
import unnamed.ItemDivider;
import unnamed.LoadCallback;
import unnamed.LogUtils;
import unnamed.MemoryCleaner2;
import unnamed.NewsConfig;
import unnamed.RefreshFooter;
import unnamed.RefreshHeader;
import unnamed.ResUtils;
import unnamed.ResponseCallback;
import unnamed.StyleConfig;
import unnamed.TimeUtils;
import unnamed.ViewFactory;

/**
 * View of one news channel page.
 */
public class NewsPageView extends FrameLayout implements MemoryCleaner2.Cleanable
{
    /**
     * Operation code that loads newer items into the head of the list; its progress is shown by
     * the swipe header.
     */
    public static final int OPERATION_REFRESH_DOWN = 1;

    /**
     * Operation code that appends more items at the end of the list; its progress is shown by the
     * footer.
     */
    public static final int OPERATION_REFRESH_UP = 2;

	/** This view is released, can not be used. */
	private boolean released = false;

	/** This view is currently loading data. */
	private boolean loading = false;

	/** This view first load data. */
	private boolean firstLoad = true;

	/** ignore advertisement at request **/
	private boolean ignoreAdv = false;

	/**
	 * Incremented after each request that doLoad sends; onRetry resets it to 0.
	 */
	private int loadCount = 0;

	/**
	 * Count handed to the header and footer to show a result. After a success it is set from
	 * NewsProvider.getNewsSize; after a failure it is -2 for error code -2 and -1 otherwise.
	 */
	private int newsSize;

    /**
     * Backing list handed to the adapter in initFeedList. LoadResultTask changes it in place, so
     * each change is followed by an adapter notification.
     */
    private List<FeedData> feedList = new ArrayList<>();

    /**
     * Passed to the tab enter report together with the selection state; cleared once the page is
     * deselected.
     */
    private boolean reportPending = false;

    // 首次自动刷新是否已经执行
    private boolean initialRefreshed = false;

    private NewsRecyclerView recyclerView;
    private FeedListAdapter adapter;
    private View loadingArea;
    private ViewStub errorViewStub;
    private NewsErrorView errorView;

    private Context context;

    private LinearLayoutManager layoutManager;
    /**
     * Builds the footer view that the adapter creates through its view factory, and shows
     * load-more progress and results.
     */
    private RefreshFooter footerHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Its view is installed as the swipe layout's header; it shows pull progress, the refreshing
     * state and the result count.
     */
    private RefreshHeader refreshHeader;

    /** 开关下拉刷新和上拉加载 */
    private SparseBooleanArray swipeEnableFlags;

    /** 实际加载操作 */
    private int loadOperation;

    /** 新闻加载提供者 */
    private NewsProvider newsProvider;

    /** 新闻类别信息 */
    private ChannelConfig config;

    /** Loads automatically right after initialization. */
    private boolean refreshOnEnter;

    /** 新闻页面信息 */
    private NewsConfig pageInfo;

    /** Callbacks waiting for the result of the current load. */
    private List<LoadCallback<List<FeedData>>> pendingCallbacks;

    /**
     * Compared in setMode. When it changes during a load, handleLoadingOperation receives it as an
     * operation code (1 or 2).
     */
    private int mode;

    /** Time the page was last selected. */
    private long lastRefreshTime;

    /**
     * Adapter position and top offset of the first child, saved by hide and applied by regain.
     */
    private int savedScrollPosition;

    private int savedScrollOffset;

    /**
     * A single marker instance, so each refresh-down can remove it from the list and insert it
     * again at the head.
     */
    private FeedData toolRefreshData;

    /** 是否重新加载刷新主题 */
    private volatile boolean themeDirty = true;

    /**
     * Prefix of the log tag; getLogTag appends the channel name.
     */
    public final String TAG = "NewsPageView:";

    public NewsPageView(Context context)
    {
        super(context);
        // Inflates the page layout as children of this frame. Views are looked up only in
        // initViews, so init must run before anything that touches the list, adapter or layout
        // manager.
        LayoutInflater.from(context).inflate(R.layout.qk_news_sdk_fragment_page_view, this);
        this.context = context;
    }

    @Override
	public String toString() {
		return "NewsPageView{" + config + "}";
	}

	/**
	 * Initialization
	 * @param reportPending whether the tab enter report may count this page as selected
	 * @param config news category info
	 * @param pageNewsList news page info
	 * @param newsProvider news api
	 * @param refreshOnEnter load automatically right after initialization
	 */
    public void init(boolean reportPending, ChannelConfig config, NewsConfig pageNewsList, NewsProvider newsProvider,
                     boolean refreshOnEnter, int mode, boolean ignoreAdv) {
        this.reportPending = reportPending;
        this.config = config;
        this.pageInfo = pageNewsList;
        this.newsProvider = newsProvider;
		this.refreshOnEnter = refreshOnEnter;
		this.mode = mode;
		this.ignoreAdv = ignoreAdv;

        // initViews must run first, because initFeedList hands feedList to the adapter that
        // initViews creates.
        initViews();
        initFeedList();

		// A true refreshOnEnter also makes tryRefreshIfTimeIsUp skip its first-entry load, so the
		// page loads only once on entry.
		if (this.refreshOnEnter) {
			requestAutoLoad(OPERATION_REFRESH_DOWN, true);
		}
    }

    public void updateNewsCat(ChannelConfig config) {
        // Replaces the config used by later requests, log tags, page size and store limits;
        // nothing is reloaded.
        this.config = config;
    }

	public String getChannelName() {
		return config != null ? config.getChannelName() : null;
	}

	ChannelConfig getConfig() {
		return config;
	}

    /**
     * Loads on the first entry unless already loaded on init; afterwards refreshes when the channel's refresh
     * interval has passed since lastRefreshTime.
     *
     * @param lastRefreshTime time of the previous check, 0 or less skips the interval refresh
     */
    public void tryRefreshIfTimeIsUp(long lastRefreshTime) {
        if (released) {
            return;
        }

		logInfo("tryRefreshIfTimeIsUp");

        // 处理第一次刷新和进入时刷新逻辑
    	if (!initialRefreshed && !refreshOnEnter) {
            // First call after init, when init did not already load: an automatic refresh-down
            // with the indicator, done only once.
            requestAutoLoad(OPERATION_REFRESH_DOWN, true);
            initialRefreshed = true;
    	} else {
            // Interval is configured in seconds. Example: 300 gives 300000 ms, so a
            // lastRefreshTime six minutes back triggers autoScrollToTopAndRefresh. Math.abs makes
            // a time in the future count the same way, and a value of 0 or less never triggers.
            final int refreshInterval = config.getRefreshInterval() * 1000;
            if (lastRefreshTime > 0 && Math.abs(TimeUtils.elapsedSince(lastRefreshTime)) >= refreshInterval) {
                LogUtils.w(getLogTag(), "auto refresh now");
                autoScrollToTopAndRefresh(true, true);
    		}
    	}
    }

	public void onPageSelected(boolean selected) {
		logInfo("onPageSelected");

		if (!selected) {
			// reportPending is set only in init, so once the page is deselected every later report
			// passes false.
			reportPending = false;
		}

        regain();
        // Order matters: the check must see the previous selection time before the next line
        // overwrites it. On the first selection lastRefreshTime is still 0, so only the
        // first-entry branch can run.
        tryRefreshIfTimeIsUp(lastRefreshTime);
        lastRefreshTime = System.currentTimeMillis();

        // 上报用户进入新闻页面信息
        if (config == null) {
            // pageInfo must be set by init. Without a config, the report carries no ids and an
            // empty channel name. It counts as selected only when both reportPending and selected
            // are true.
            EventReporter.getInstance().reportTabEnter(pageInfo.getNewsMid(), null, "",
                reportPending && selected);
        } else {
            EventReporter.getInstance().reportTabEnter(pageInfo.getNewsMid(), config.getNewsIds(),
                config.getChannelName(), reportPending && selected);
        }
    }

	/**
	 * 当前一页隐藏时释放本页中的一些资源。
	 */
    @Override
	public void hide() {
        if (released) {
            return;
        }

        if (adapter != null) {
			// Records the first attached child's adapter position and its top, which is negative
			// when partly scrolled off. With an empty adapter the previous values are kept.
			if (!adapter.isEmpty()) {
				View firstView = layoutManager.getChildAt(0);
				if (firstView != null) {
					savedScrollOffset = firstView.getTop();
					savedScrollPosition = layoutManager.getPosition(firstView);
				} else {
					savedScrollOffset = 0;
					savedScrollPosition = 0;
				}
			}
			// Only when setAttached(true) returns true is the adapter set again and the child
			// views dropped.
			if (adapter.setAttached(true)) {
			    recyclerView.setAdapter(adapter);
                recyclerView.removeAllViews();
			}
        }
    }

    public void regain() {
        // Needs init to have run; there is no released check. When setAttached(false) returns
        // true, the list jumps back to the position saved by hide.
        if (adapter.setAttached(false)) {
            layoutManager.scrollToPositionWithOffset(savedScrollPosition, savedScrollOffset);
        }
    }

	public void release() {
        if (released) {
            return;
        }

		// One-way flag; almost every public and load method checks it and returns.
		released = true;

		logInfo("release");

		// Stops the footer and header animations so no progress keeps running after release.
		footerHelper.stopLoading();
        refreshHeader.stopLoading();
	}

    public void scrollToTopAndRefresh() {
        scrollToTopAndRefresh(true);
    }

    public void scrollToTopAndRefresh(boolean smooth) {
        scrollToTopAndRefresh(smooth, false);
    }

    /**
     * 滚动到顶部，并在刷新时是否显示提示信息
     */
    public void scrollToTopAndRefresh(boolean smooth, boolean showIndicator) {
        if (released) {
            return;
        }

        scrollToTop(smooth);
        // Manual request, ignored while another load is in flight.
        requestLoadWithFlag(OPERATION_REFRESH_DOWN, showIndicator);
    }

    /**
     * 自动滚动到顶部并刷新
     */
    public void autoScrollToTopAndRefresh(boolean smooth, boolean showIndicator) {
        if (released) {
            return;
        }

        scrollToTop(smooth);
        // Same as the manual variant, but the request is tagged AUTO.
        requestAutoLoad(OPERATION_REFRESH_DOWN, showIndicator);
    }

    public void scrollToTop() {
        scrollToTop(true);
    }

    /**
     * Scroll to top.
     */
    public void scrollToTop(boolean smooth) {
        if (released) {
            return;
        }

        if (smooth) {
            // Smooth scroll first jumps to item top when far down, so the animation covers about
            // one page. Example: page size 10, first visible item 50 and at least 10 items means a
            // jump to 10, then a smooth scroll to 0.
            int top = 10;
            if (config != null) {
                top = config.getPageSize();
            }

            if (adapter.getItemCount() >= top && layoutManager.findFirstVisibleItemPosition() > top) {
                recyclerView.scrollToPosition(top);
            }

            recyclerView.smoothScrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    public void refresh()
    {
        if (released) {
            return;
        }

        // Manual refresh-down with the event's visible flag off; ignored while loading.
        requestLoad(OPERATION_REFRESH_DOWN);
    }

    public boolean isScrollToTop()
    {
        return !released && layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public boolean canScrollUp()
    {
        if (released) {
            return false;
        } else {
            // A direction of -1 asks whether content exists above the current scroll position.
            return recyclerView != null && recyclerView.canScrollVertically(-1);
        }
    }

    /**
     * 开关下拉刷新和上拉加载
     */
    public void setSwipeRefreshEnable(SparseBooleanArray enabledFlags) {
        // Key 0 controls pull-down refresh and key 1 controls load-more on scroll; missing keys
        // count as enabled. The flags are stored even after release, while only key 0 is applied
        // here.
        swipeEnableFlags = enabledFlags;

        if (released) {
            return;
        }

        if (enabledFlags != null && swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabledFlags.get(0, true));
        }
    }

    /**
     * 模式设置
     */
    public void setMode(int mode) {
        // Ignored when released or unchanged; otherwise the new mode only has an effect while a
        // load is running.
        if (released || mode == this.mode) {
            return;
        }

        this.mode = mode;

        if (!loading) {
            return;
        }

        handleLoadingOperation(mode);
    }

    /**
     * ignore adv or not.
     */
    public void setIgnoreAdv(boolean ignoreAdv) {
		this.ignoreAdv = ignoreAdv;
	}

    // Initialization.

    /** 初始化内容列表 */
    private void initFeedList() {
        // Callback list that doLoad fills and the result and failure tasks drain.
        pendingCallbacks = new ArrayList<>();
        adapter.setFeeds(feedList);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // 新闻列表 RecyclerView
        recyclerView = (NewsRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new ItemDivider(DrawableUtils
            .getDrawable(context, R.drawable.qk_news_sdk_shape_item_divider)));

        // The footer comes from footerHelper through the view factory set below, before
        // adapter.init.
        adapter = new FeedListAdapter(null, context);

        footerHelper = new RefreshFooter(getContext());
        adapter.setViewFactory(new ViewFactory.Creator() {
            @Override
            public View createView(ViewGroup parent) {
                return footerHelper.createView(parent);
            }
        });
        adapter.init();
        adapter.setOnReloadListener(new FeedListAdapter.OnReloadListener() {
            @Override
            public void onReload() {
                // Reload from the adapter scrolls to the top, shows the spinner and starts a
                // manual refresh-down.
                recyclerView.scrollToPosition(0);
                swipeRefreshLayout.setRefreshing(true);
                requestLoad(OPERATION_REFRESH_DOWN);
            }
        });

        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            /**
             * 滑动到最后
             */
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
    			
    			logInfo("RecyclerView  onScrollStateChanged newState=%d isSlidingToLast=%s",
    					newState, isSlidingToLast);

                // Key 1 of the flags set to false turns off load-more on scroll.
                if (swipeEnableFlags != null && !swipeEnableFlags.get(1, true)) {
                    return;
                }

                // 停止滚动或拖动时加载更多数据
                if (isSlidingToLast && (newState == RecyclerView.SCROLL_STATE_IDLE
                    || newState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                    // Runs only after a downward scroll that went idle or began a new drag.
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int totalItemCount = adapter.getFeedCount();

                    // calculate the pre loaded item count
                    int preloadCount = 2;

                    logInfo("RecyclerView  lastVisibleItem=%d totalItemCount=%d",
                    		lastVisibleItem, totalItemCount);

                    // Uses the feed count rather than the item count. Example: with 20 feeds and a
                    // preload of 2, last visible index 17 gives 18 >= 18, so more items are
                    // loaded; repeats while loading are dropped by requestLoadWithFlag.
                    if (lastVisibleItem + 1 >= totalItemCount - preloadCount) {
                        requestLoad(OPERATION_REFRESH_UP);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                isSlidingToLast = dy > 0;
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setOnBottomPullUpListener(new NewsRecyclerView.OnBottomPullUpListener() {
            @Override
            public void onPullUp() {
                // A pull-up gesture at the bottom also loads more.
                requestLoad(OPERATION_REFRESH_UP);
            }
        });

        // Top refresh and bottom loadmore view
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // Has an effect only when setSwipeRefreshEnable ran before init; later calls apply the
        // flag directly.
        if (swipeEnableFlags != null && !swipeEnableFlags.get(0, true)) {
            swipeRefreshLayout.setEnabled(false);
        }

        refreshHeader = new RefreshHeader(getContext());

        swipeRefreshLayout.setHeaderView(refreshHeader.getView());
        swipeRefreshLayout.setHeaderBackgroundColor(ResUtils.getColor(context, R.color.qk_news_sdk_swipe_refresh_layout_color));
        swipeRefreshLayout.setOnPullDownRefreshListener(new SwipeRefreshLayout.OnPullDownRefreshListener() {
            // Constant false, so the debug logs below never run.
            boolean debug = false;

            @Override
            public void onRefresh() {
                if (debug) {
                    LogUtils.d("RefreshListener", "onRefresh");
                }
                requestLoad(OPERATION_REFRESH_DOWN);
            }

            @Override
            public void onProgress(int progress) {
                if (debug) {
                    LogUtils.d("RefreshListener", "onProgress %d", progress);
                }

                refreshHeader.setPullProgress(progress);
            }

            @Override
            public void onResult() {
                if (debug) {
                    LogUtils.d("RefreshListener", "onResult");
                }

                // Shows the count set by the last result or failure task.
                refreshHeader.showResult(newsSize);
            }

            @Override
            public void onFinish() {
                if (debug) {
                    LogUtils.d("RefreshListener", "onFinish");
                }

                refreshHeader.showPullToRefresh();
            }
        });

        // The error view stays a stub until showErrorView first needs it.
        errorViewStub = (ViewStub) findViewById(R.id.newsErrorViewStub);
        loadingArea = findViewById(R.id.areaLoading);
    }

    // Private methods.

    /**
     * 是否可以加载新闻
     */
    private boolean canLoad()
    {
        // False when released or when no provider was given in init.
        return !released && newsProvider != null;
    }

    /**
     * Manual load without showing the indicator.
     */
    private void requestLoad(int operation) {
        requestLoadWithFlag(operation, false);
    }

    /**
     * 请求加载
     */
    private void requestLoadWithFlag(int operation, boolean showIndicator) {
        if (released) {
            return;
        }

        // if loading so return
        if (loading) {
            logInfo("mLoading so return");
            return;
        }
        
        // doRefresh is always true here, so the header or footer animation runs. showIndicator
        // only becomes the event's visible flag, which later decides whether the old list is
        // cleared.
        doLoad(operation, showIndicator, true, ActionEvent.RefreshType.MANUAL, null);
	}

    /**
     * 自动请求加载
     *
     * @param operation 加载操作
     * @param showIndicator 是否显示指示
     */
    private void requestAutoLoad(int operation, boolean showIndicator) {
        if (released) {
            return;
        }

        // 正在加载，停止加载新数据
        if (loading) {
            logInfo("mLoading so return");
            return;
        }

        // Same path as requestLoadWithFlag, tagged AUTO.
        doLoad(operation, showIndicator, true, ActionEvent.RefreshType.AUTO, null);
    }

    /**
     * 加载数据
     *
     * @param operation 加载操作
     * @param doRefresh 是否显示加载动画
     * @param refreshType 刷新模式，自动刷新和手动刷新
     */
	public void loadData(int operation, boolean doRefresh,
			ActionEvent.RefreshType refreshType, LoadCallback<List<FeedData>> callback) {
        // Unlike the request methods there is no early loading check. A callback given during a
        // running load is queued in doLoad and receives that load's result.
        doLoad(operation, false, doRefresh, refreshType, callback);
    }

    /**
     * 执行数据加载操作
     *
     * @param operation 加载操作
     * @param showIndicator 是否显示指示
     * @param doRefresh 是否显示加载动画
     * @param refreshType 刷新模式，自动刷新和手动刷新
     * @param callback iface invoke callback interface
     */
    private void doLoad(final int operation,
                        final boolean showIndicator,
                        final boolean doRefresh,
                        final ActionEvent.RefreshType refreshType,
                        final LoadCallback<List<FeedData>> callback) {
        if (released) {
            return;
        }

		logInfo("loadData");

        if (!canLoad()) {
            // Stops the header and footer and clears loading even though no request is made.
            onLoadingFinish(operation, doRefresh);
            return;
        }

        if (callback != null) {
            // Queued before the loading check, so concurrent callers share the result of the
            // request in flight.
            pendingCallbacks.add(callback);
        }

        if (loading) {
			logInfo("mLoading so return");
			return ;
		}

		// Cleared only by onLoadingFinish, which the posted result and failure tasks call.
		loading = true;

		loadOperation = operation;

        onStartLoading(operation, doRefresh);

        // 构造请求事件
        final ActionEvent event = new ActionEvent(operation, refreshType);
        // The event's completed flag carries ignoreAdv.
        event.setVisible(showIndicator).setCompleted(ignoreAdv);
        // Only the first request of this view is marked as first.
        if (firstLoad) {
            event.setFirstRequest(true);
            firstLoad = false;
        }
        // The provider's callbacks may arrive on any thread. Both post a task to ThreadHandler, so
        // the list and views change there.
        newsProvider.requestFeeds(event, config, new ResponseCallback<ActionEvent>() {
            @Override
            public void onResponse(ActionEvent result) {
                logInfo("loadData onResponse");
                if (result == null) {
                    // A null result is dropped without posting a task.
                    return;
                }

                ThreadHandler.post(new LoadResultTask(doRefresh, result));
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                logInfo("loadData onFailure");

                ThreadHandler.post(
                    new LoadFailureTask(operation, doRefresh, errorCode, errorMessage));
            }
        });

        loadCount++;
    }

    /**
     * 隐藏加载视图
     */
    private void hideLoadingArea(List<FeedData> feedList) {
        if (released) {
            return;
        }

        // Hides the full-page loading area; the list parameter is not read.
        loadingArea.setVisibility(GONE);
    }

    /**
     * 若内容列表为空，则展示错误信息
     */
    private void showErrorIfEmpty(int errorCode, String errorMessage) {
        // Items already shown stay visible after a failure; the error view appears only when the
        // list is empty.
        if (CollectionUtils.isEmpty(feedList)) {
            showErrorView();
        }
    }

    public void onStartLoading(final int operation, boolean showIndicator) {
		logInfo("onStartLoading ");

        // Load-more with the flag disables pull-down for the duration, resets the adapter's
        // load-more state and starts the footer.
        if (operation == OPERATION_REFRESH_UP && showIndicator) {
            setRefreshEnabled(false);
            adapter.resetLoadMore();
            footerHelper.startLoading();
        }

        if (operation == OPERATION_REFRESH_DOWN && showIndicator) {
            // Refresh-down with the flag shows the swipe spinner and starts the header animation.
            swipeRefreshLayout.setRefreshing(true);
            refreshHeader.showRefreshing();
            refreshHeader.startLoading();
        }
    }

    public void onLoadingFinish(final int operation, boolean showIndicator)
    {
		logInfo("onLoadingFinish ");

        loadingArea.setVisibility(GONE);

		// The widget for the operation is stopped whatever the flag says, so a progress shown
		// elsewhere is also ended.
		if (operation == OPERATION_REFRESH_UP) {
            setRefreshEnabled(true);
            footerHelper.stopLoading();
			footerHelper.showResult(newsSize);
		}

        if (operation == OPERATION_REFRESH_DOWN) {
            refreshHeader.stopLoading();
            swipeRefreshLayout.setRefreshing(false);
        }

		// Cleared last; it reopens the gate in requestLoadWithFlag, requestAutoLoad and doLoad.
		loading = false;
	}

    private void showErrorView()
    {
        if (errorView == null) {
            // A ViewStub can be inflated only once, so the inflated view is cached and gets its
            // retry listener a single time.
            errorView = (NewsErrorView) errorViewStub.inflate();
            errorView.setOnRetryClickListener(new NewsErrorView.OnRetryClickListener() {
                @Override
                public void onRetry() {
                    logInfo("on retry Click");
                    NewsPageView.this.onRetry();
                }
            });
        }

        // Without a network the network error is shown, otherwise the request error.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            errorView.showBadNetError();
        } else {
            errorView.showBadRequestError();
        }
	}

    private void handleLoadingOperation(int newOperation) {
        if (released) {
            return;
        }

        // Acts only while the current load is a refresh-down: mode 2 hides its progress, and mode
        // 1 shows it again.
        if (!(loadOperation == OPERATION_REFRESH_DOWN)) {
            return;
        }

        if (newOperation == OPERATION_REFRESH_UP) {
            refreshHeader.stopLoading();
            swipeRefreshLayout.stopRefreshing(false);
        }

        if (newOperation == OPERATION_REFRESH_DOWN) {
            swipeRefreshLayout.setRefreshing(true);
            refreshHeader.showRefreshing();
            refreshHeader.startLoading();
        }
    }

    public void onRetry() {
		logInfo("onRetry");

        // Resets the counter, hides the error view, shows the full-page loading area and starts a
        // manual refresh-down, which is ignored if a load is running.
        loadCount = 0;

        if (errorView != null) {
            errorView.gone();
        }

        loadingArea.setVisibility(VISIBLE);

        requestLoad(OPERATION_REFRESH_DOWN);
	}

    /**
     * 获取 Log 日志 Tag
     */
	private String getLogTag() {
        // Falls back to "NAN" before a config is set.
        return TAG + (config == null ? "NAN" : config.getChannelName());
    }

    private void logInfo(String s, Object... objs) {
        LogUtils.d(getLogTag(), s, objs);
    }

    /**
     * 设置滚动监听器
     *
     * @param attached 添加或移除
     * @param scrollListener
     */
    void setScrollListener(boolean attached, RecyclerView.OnScrollListener scrollListener) {
        // Lets outside code add or remove listeners. It does nothing before initViews or for a
        // null listener.
        if (recyclerView == null || scrollListener == null) {
            return;
        }

        if (attached) {
            recyclerView.addOnScrollListener(scrollListener);
        } else {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    /**
     * 设置下拉刷新开关
     */
    private void setRefreshEnabled(boolean enabled) {
        // A key 0 set to false keeps pull-down disabled, so finishing a load-more does not
        // re-enable it.
        if (swipeEnableFlags != null && !swipeEnableFlags.get(0, true)) {
            return;
        }

        swipeRefreshLayout.setEnabled(enabled);
    }

    /**
     * 显示无数据视图
     */
    private void showNoDataView() {
        // Inflated through showErrorView, which sets the retry listener, so a tap on the no-data
        // view loads again.
        if (errorView == null) {
            showErrorView();
        }
        errorView.showNoDataView();
    }

    /**
     * 将样式应用到列表和刷新视图
     */
    public void reloadTheme(StyleConfig style) {
        if (style != null) {
            // The adapter style is applied on every call; the header and footer style only when
            // marked dirty.
            adapter.setStyle(style);
            applyRefreshTheme(style.getHeaderStyle());
        }
    }

    /**
     * 强制重新加载刷新主题
     */
    public void forceReloadRefreshTheme() {
        // Volatile, so a mark made on another thread is seen by the next reloadTheme.
        this.themeDirty = true;
    }

    /**
     * 在需要时将文本样式应用到下拉刷新和上拉加载视图
     */
    private void applyRefreshTheme(StyleConfig.TextStyle textStyle) {
        // The dirty mark is cleared only when a text style is applied, so a null header style
        // leaves it pending.
        if (!themeDirty || textStyle == null) {
            return;
        }

        this.themeDirty = false;

        refreshHeader.applyStyle(textStyle);
        footerHelper.applyStyle(textStyle);
        swipeRefreshLayout.resetHeader(textStyle.getTextSize());
    }

    /**
     * Handles a failed load on the main thread.
     */
    class LoadFailureTask implements Runnable {
        private int operation;
        private boolean showIndicator;
        private int errorCode;
        private String errorMessage;

        private LoadFailureTask(int operation, boolean showIndicator, int errorCode, String errorMessage) {
            this.operation = operation;
            this.showIndicator = showIndicator;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public void run() {
            // Every error code gives -1 except -2, which gives -2.
            if (errorCode > 0) {
                newsSize = -1;
            } else if (errorCode == 0) {
                newsSize = -1;
            } else if (errorCode == -2) {
                newsSize = -2;
            } else {
                newsSize = -1;
            }

            // Loading is cleared before the error view is shown and before callbacks run.
            onLoadingFinish(operation, showIndicator);

            // 判断是否需要显示错误界面
            showErrorIfEmpty(errorCode, errorMessage);

            // 清空所有的请求回调
            Iterator<LoadCallback<List<FeedData>>> iterator = pendingCallbacks.iterator();
            // Each queued callback gets the error once; removal through the iterator empties the
            // list for the next load.
            while (iterator.hasNext()) {
                LoadCallback<List<FeedData>> callback = iterator.next();
                callback.onError(errorCode, errorMessage);
                iterator.remove();
            }
        }
    }

    /**
     * Applies a successful load result on the main thread; new feeds are inserted one by one.
     */
    class LoadResultTask implements Runnable {
        private boolean showIndicator;
        private ActionEvent event;

        private LoadResultTask(boolean showIndicator, ActionEvent event) {
            this.showIndicator = showIndicator;
            this.event = event;
        }

        @Override
        public void run() {
            // The feeds returned by this request; the local feedList below holds the same list and
            // shadows the field.
            List<FeedData> feeds = event.getFeeds();

            // forced clear of the old list
            if (event.hasResultFlag(2)
                    || event.isVisible() && CollectionUtils.isNotEmpty(feeds)) {
                // Precedence is flag 2, or visible with feeds returned. Manual refreshes that
                // carry the visible flag therefore replace the list instead of adding to its head.
                LogUtils.w("FeedDataLoader", "will force clear old !!!");

                feedList.clear();
                adapter.notifyDataSetChanged();
            }

            // Without result flag 1, the task stops after the optional clear: no merge, no
            // onLoadingFinish and no callbacks.
            if (event.hasResultFlag(1)) {
                List<FeedData> feedList = event.getFeeds();

				final int oldSize = NewsPageView.this.feedList.size();

				logInfo("refresh start. oldSize: " + oldSize + ", feedList size: "
						+ (feedList == null ? "NULL" : feedList.size()));

                if (event.getOperation() == OPERATION_REFRESH_DOWN) {
                    if (feeds != null && !feeds.isEmpty()) {
                        // 若刷新工具类为空则创建工具类，否则移除，移除是为了能加入列表头部
                        if (toolRefreshData == null) {
                            toolRefreshData = FeedData.createToolRefreshData();
                        } else {
                            NewsPageView.this.feedList.remove(toolRefreshData);
                        }

                        // 若原来的列表不为空，则加入该刷新工具项，新数据插在它前面
                        if (CollectionUtils.isNotEmpty(NewsPageView.this.feedList)) {
                            NewsPageView.this.feedList.add(0, toolRefreshData);
                        }
                    }

                    if (feeds != null) {
                        // addAll returns true only for a non-empty list, and only then are the
                        // feeds persisted.
                        if (NewsPageView.this.feedList.addAll(0, feeds)) {
                            saveFeeds(feeds);
                        }
                    }

                    int storeSize = NewsPageView.this.feedList.size();
                    // Trims from the tail once the size exceeds 1.5 times the store size. Example:
                    // store 100 and size 160 means 160 > 150, so 60 are removed, leaving 100; a
                    // size of 140 is kept.
                    if (storeSize > 1.5 * config.getStoreSize()) {
                        CollectionUtils.removeLastN(NewsPageView.this.feedList,
                            storeSize - config.getStoreSize());
                    }

                    logInfo("feed store list size=%d",
                    		CollectionUtils.sizeOf(NewsPageView.this.feedList));
                    // A full notification, because items were inserted at the head and possibly
                    // trimmed.
                    adapter.notifyDataSetChanged();
                } else if (event.getOperation() == OPERATION_REFRESH_UP) {
                    if (feeds != null) {
                        if (NewsPageView.this.feedList.addAll(feeds)) {
                            saveFeeds(feeds);
                        }
                    }

                    // 超过存储上限时裁剪列表头部
                    int regainMaxStoreSize = NewsPageView.this.feedList.size();
                    // Load-more trims from the head instead. Example: store 100, old size 140 and
                    // 20 appended gives 160, so the first 60 are removed.
                    if (regainMaxStoreSize > 1.5 * config.getStoreSize()) {
                        int regainTrimBeLeft = regainMaxStoreSize
                            - config.getStoreSize();
                        CollectionUtils.removeFirstN(NewsPageView.this.feedList,
                            regainTrimBeLeft);
                        // The insert is notified at oldSize first, then the removal at 0,
                        // following the order of the list changes.
                        adapter.notifyItemRangeInserted(oldSize, feeds != null ? feeds.size() : 0);
                        adapter.notifyItemRangeRemoved(0, regainTrimBeLeft);
                    } else {
                        adapter.notifyItemRangeInserted(oldSize, feeds != null ? feeds.size() : 0);
                    }
                } else {
                    LogUtils.w("NewsPageView. wrong operation");
                }

                // 更新之后的新闻数量
                newsSize = NewsProvider.getNewsSize(feedList);

                // Hides the loading area and stops the widget for the operation the provider
                // reported.
                onLoadingFinish(event.getOperation(), showIndicator);
                hideLoadingArea(feedList);

                // 没有消息可显示
                if (CollectionUtils.isEmpty(NewsPageView.this.feedList)) {
                    // Inflates the error view if needed and shows its no-data state, whose retry
                    // loads again.
                    showNoDataView();
                } else { // 消息加载成功，隐藏ErrorView
                    if (errorView != null) {
                        errorView.gone();
                    }
                }

                // 加载成功
                Iterator<LoadCallback<List<FeedData>>> iterator = pendingCallbacks.iterator();
                // Callbacks receive the feeds of this request, not the whole list, and are removed
                // as they run.
                while (iterator.hasNext()) {
                    LoadCallback<List<FeedData>> callback = iterator.next();
                    callback.onSuccess(feedList);
                    iterator.remove();
                }
            }
        }

        /**
         * 逐条插入 Feed 对象
         *
         * @param feeds 新闻列表
         */
        private void saveFeeds(List<FeedData> feeds) {
            // Each feed is stored through insert with the view's context, on the thread that runs
            // the task.
            if (feeds != null && !feeds.isEmpty()) {
                for (FeedData feed : feeds) {
                    feed.insert(context);
                }
            }
        }
    }
}
