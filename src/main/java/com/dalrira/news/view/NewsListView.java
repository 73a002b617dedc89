/*
 * Hosts a tabbed news feed: a ViewPager of NewsPageView pages, one per channel, under a
 * SmartTabLayout strip, plus a loading area and an error view that is inflated on first use.
 * loadNews builds a NewsProvider and initializes it on a background task. When the provider
 * reports a table config through onTableConfigChanged, the work moves to the UI thread, the
 * loading area gives way to the content, and fillPagerAdapter builds the adapter, tabs and
 * page-change listener, then sets initialized. Most public calls return early once released is
 * set, and they act on the current page only after initialization. Host lifecycle callbacks drive
 * page resume, event reporting and a delayed task that hides pages other than the current one.
 */
package com.dalrira.news.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.dalrira.cardmanagerutil.NetworkUtils;
import com.dalrira.cardmanagerutil.ThreadHandler;
import com.dalrira.news.R;
import com.dalrira.news.model.ActionEvent;
import com.dalrira.news.model.FeedData;
import com.dalrira.news.provider.NewsProvider;
import com.dalrira.news.utils.ActivityLifeCycleListener;
import com.dalrira.news.utils.EventReporter;
import com.dalrira.news.view.widget.NewsErrorView;
import com.dalrira.news.view.widget.NoScrollViewPager;
import com.dalrira.news.view.widget.smarttab.SmartTabLayout;
import com.dalrira.news.view.widget.video.QKVideoPlayer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChannelConfig;
import unnamed.CollectionUtils;
import unnamed.ConfigManager3;
import unnamed.CustomPagerAdapter;
import unnamed.ErrorViewContract;
import unnamed.LoadCallback;
import unnamed.LoadStateListener;
import unnamed.LogUtils;
import unnamed.MemoryCleaner2;
import unnamed.NewsConfig;
import unnamed.Preconditions3;
import unnamed.SimpleAnimatorListener;
import unnamed.StyleConfig;
import unnamed.TabCueTracker;
import unnamed.TableConfig;
import unnamed.TaskExecutor;

/**
 * 新闻列表页面控件。
 * 通过{@link #loadNews} 方法开始在后台拉取相关数据并显示新闻列表，
 * 需要时调用<code>{@link #release()}</code>释放资源。
 */

public class NewsListView extends FrameLayout implements ConfigManager3.TableConfigListener, ErrorViewContract.ErrorViewCallback {
    /**
     * Log tag passed to LogUtils.debug by log().
     */
    public static final String TAG = "NewsListView";

    /**
     * 不限制信息流广告
     */
    public static final int ADV_STRATEGY_UNLIMITED = 0;

    /**
     * 关闭信息流广告
     */
    public static final int ADV_STRATEGY_FORBIDDEN = 1;

    /**
     * Restricts setAdvStrategy arguments at compile time to the two constants above; SOURCE
     * retention means no runtime check exists.
     */
    @IntDef({ADV_STRATEGY_UNLIMITED, ADV_STRATEGY_FORBIDDEN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AdvStrategy {
    }

    /**
     * Display mode passed to each NewsPageView, at init and through setMode.
     */
    public static final int MODE_EXPAND = 1;

    public static final int MODE_COLLAPSE = 2;

    private Context context;

    private NewsProvider newsProvider;

    private NewsErrorView errorView;

    /**
     * Set once by release() and never cleared afterwards, so every method that checks it becomes a
     * no-op for the rest of this instance's life.
     */
    private boolean released = false;

    /**
     * Becomes true only at the end of fillPagerAdapter's wiring; until then the page-level
     * operations return early, because there is no adapter or page to act on.
     */
    private boolean initialized = false;

    /**
     * Tracks tab cue hints per channel; it is rebuilt from the channel list in recordChannels and
     * reported against the current tab index.
     */
    private TabCueTracker pageTracker;

    public NewsListView(Context context) {
        this(context, null);
    }

    public NewsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this FrameLayout before initViews, because initViews looks up the
     * children by id. The tracker is created first so that loadNews can set its reporter id later.
     */
    public NewsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.pageTracker = new TabCueTracker();
        this.context = context;
        log("instant context=%s", context);
        LayoutInflater.from(context).inflate(R.layout.qk_news_sdk_fragment_news_view, this);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        log("onAttachedToWindow");

        // Cancels a release that a recent detach scheduled, so reattaching within sixty seconds
        // keeps the view alive.
        if (releaseTask != null) {
            ThreadHandler.removeCallbacks(releaseTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        log("onDetachedFromWindow");

        // The release runnable is created once and then reused, so that onAttachedToWindow's
        // removeCallbacks matches the exact instance that was posted.
        if (releaseOnDetach) {
            if (releaseTask == null) {
                releaseTask = new Runnable() {
                    @Override
                    public void run() {
                        release();
                    }
                };
            }
            ThreadHandler.runOnUiThreadDelay(releaseTask, 60000L);
        }
    }

    private static void log(String format, Object... args) {
        LogUtils.debug(TAG, format, args);
    }

    private void initViews() {
        // Stores the touch slop that dispatchTouchEvent compares against a downward finger
        // movement.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A background set from XML or a style is kept; the default color applies only when there
        // is none.
        if (getBackground() == null) {
            setBackgroundResource(R.color.qk_news_sdk_common_bg_color);
        }

        contentArea = findViewById(R.id.areaContent);
        loadingArea = findViewById(R.id.areaLoading);
        errorViewStub = (ViewStub)findViewById(R.id.newsErrorViewStub);
        viewPager = (NoScrollViewPager)findViewById(R.id.viewPager);
        // Applies any allowTabScroll value set before this call; the field initializer makes the
        // default true.
        viewPager.setAllowScroll(allowTabScroll);
        tabLayout = (SmartTabLayout)findViewById(R.id.tabLayout);

        // Shows the loading area until ConfigCompleteTask swaps the two areas.
        contentArea.setVisibility(GONE);
        loadingArea.setVisibility(VISIBLE);
    }

    @Override
    public void showErrorView() {
        // The stub can be inflated only once, so the inflated view is cached and later calls just
        // change its message.
        if (errorView == null) {
            errorView = (NewsErrorView) errorViewStub.inflate();
            errorView.setOnRetryClickListener(new NewsErrorView.OnRetryClickListener() {
                @Override
                public void onRetry() {
                    // Retry asks the provider for categories again; a successful answer comes back
                    // through onTableConfigChanged.
                    newsProvider.requestCategories();
                }
            });
        }

        // Connectivity decides the message: with no network available the bad-network error is
        // shown, otherwise the bad-request error.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            errorView.showBadNetError();
        } else {
            errorView.showBadRequestError();
        }
    }

    @Override
    public void hideErrorView() {
        // The error view is only hidden, never removed, so a later showErrorView reuses it.
        if (errorView != null) {
            errorView.setVisibility(GONE);
        }
    }

    /**
     * 加载并显示新闻。
     *
     * @param newsConfig 新闻配置
     */
    public void loadNews(NewsConfig newsConfig) {
        log("loadNews");
        // Loading can start only once per instance; a second call returns even when the first call
        // passed a different config.
        if (loadStarted) {
            return;
        }

        // check released
        if (released) {
            return;
        }

        // Reads the config before Preconditions3.validate runs, so a null config fails at this
        // line.
        pageTracker.setReporterId(newsConfig.getNewsMid());
        // Overwrites any value set through setAutoLoad with the config's preload flag.
        autoLoad = newsConfig.isPreload();
        loadStarted = true;
        Preconditions3.validate(newsConfig);

        released = false;
        this.newsConfig = newsConfig;

        initDataLoader();
    }

    /**
     * 当前列表回到顶部。
     */
    public void scrollToTop() {
        if (released) {
            return;
        }
        log("scrollToTop");

        // Repeats the released check together with initialized; before initialization
        // getCurrentPageView has no adapter to read.
        if (!initialized || released) {
            return;
        }
        NewsPageView newsPageView = getCurrentPageView();
        if (newsPageView != null) {
            newsPageView.scrollToTop();
        }
    }

    /**
     * 当前列表回到顶部并刷新。
     */
    public void scrollToTopAndRefresh() {
        if (released) {
            return;
        }
        log("scrollToTopAndRefresh");

        if (!initialized || released) {
            return;
        }
        NewsPageView newsPageView = getCurrentPageView();
        if (newsPageView != null) {
            newsPageView.scrollToTopAndRefresh();
        }
    }

    /**
     * 当前列表已在顶部时刷新，否则回到顶部。
     */
    public void scrollToTopOrRefresh() {
        if (released) {
            return;
        }
        log("scrollToTopOrRefresh");

        if (!initialized || released) {
            return;
        }
        NewsPageView newsPageView = getCurrentPageView();
        if (newsPageView != null) {
            // Tapping the current tab leads here: a list already at the top is refreshed,
            // otherwise it only scrolls up, so a second tap refreshes.
            if (newsPageView.isScrollToTop()) {
                newsPageView.refresh();
            } else {
                newsPageView.scrollToTop();
            }
        }
    }

    /**
     * 供业务方获取数据，控制刷新。
     *
     * @param position pos in list.
     * @param async    是否异步刷新
     * @param callback callback to get data
     */
    public void loadData(int position, boolean async, LoadCallback<List<FeedData>> callback) {
        if (released) {
            return;
        }
        log("loadData");

        // Before the adapter exists the callback receives code 0 and the message "not initiated";
        // if initialized but no current page is instantiated, no callback is made at all.
        if (!initialized) {
            if (callback != null) {
                callback.onError(0, "not initiated");
            }
            return;
        }

        NewsPageView newsPageView = getCurrentPageView();
        if (newsPageView != null) {
            // Delegates to the current page with the AUTO refresh type; position and async are
            // passed through unchanged.
            newsPageView.loadData(position, async, ActionEvent.RefreshType.AUTO, callback);
        }
    }

    /**
     * 显示或隐藏tab。
     * 默认显示，本方法需要与{@link #loadNews(NewsConfig)} 方法配合使用。
     *
     * @param show 是否显示
     */
    public void setTabVisibility(boolean show) {
        if (released) {
            return;
        }
        log("setTabVisibility show=%s", show);

        // The requested state is stored before the initialized check, so fillPagerAdapter applies
        // it later when it decides the tab strip's visibility.
        tabVisible = show;
        if (!initialized) {
            return;
        }

        // With zero or one channel the tab strip stays hidden, so no animation runs; the stored
        // flag still takes effect if more channels arrive later.
        if (pagerAdapter.getCount() <= 1) {
            return;
        }
        if (!show) {
            if (hideTabAnimator == null) {
                // Slides the strip up by animating its top margin from 0 to minus its measured
                // height. The animator is built on first use and keeps the height measured at that
                // moment.
                hideTabAnimator = ValueAnimator.ofInt(0, -tabLayout.getMeasuredHeight());
                hideTabAnimator.setDuration(TAB_ANIM_DURATION);
                hideTabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        MarginLayoutParams params = (MarginLayoutParams)tabLayout.getLayoutParams();
                        params.topMargin = (Integer)animation.getAnimatedValue();
                        tabLayout.invalidate();
                        tabLayout.requestLayout();
                    }
                });
                // The strip is made visible at the start so the slide can be seen, and set to GONE
                // at the end so the pager takes the freed space.
                hideTabAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        tabLayout.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tabLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                hideTabAnimator.cancel();
            }

            hideTabAnimator.start();
            tabVisible = false;
            return;
        }

        // Stops a running hide so its end listener does not set the strip to GONE while the show
        // runs.
        if (hideTabAnimator != null) {
            hideTabAnimator.cancel();
        }

        if (showTabAnimator == null) {
            // Mirror of the hide animation: top margin from minus the measured height back to 0
            // over TAB_ANIM_DURATION.
            showTabAnimator = ValueAnimator.ofInt(-tabLayout.getMeasuredHeight(), 0);
            showTabAnimator.setDuration(TAB_ANIM_DURATION);
            showTabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    MarginLayoutParams params = (MarginLayoutParams)tabLayout.getLayoutParams();
                    params.topMargin = (Integer)animation.getAnimatedValue();
                    tabLayout.invalidate();
                    tabLayout.requestLayout();
                }
            });
            showTabAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    tabLayout.setVisibility(VISIBLE);
                }
            });
        } else {
            showTabAnimator.cancel();
        }

        showTabAnimator.start();
    }


    /**
     * 是否允许ViewPager滚动
     *
     * @param allowScroll true: 允许；否则禁止
     */
    public void setAllowTabScroll(boolean allowScroll) {
        if (released) {
            return;
        }
        // Stored as well as applied, so the value is also in effect for isTabScroll and for future
        // reads.
        this.allowTabScroll = allowScroll;
        if (viewPager != null) {
            viewPager.setAllowScroll(allowTabScroll);
        }
    }

    /**
     * 手动清理内存缓存
     */
    public void clearMemCache() {
        if (released) {
            return;
        }
        newsProvider.clearMemoryCache();
    }

    /**
     * 释放资源。
     */
    public void release() {
        if (released) {
            return;
        }
        // The flag is set before teardown, so a repeated or re-entrant call returns at once.
        released = true;
        log("release");

        // Any exception during teardown is printed and swallowed, so release never throws to its
        // caller; steps after the failing one are skipped.
        try {
            ActivityLifeCycleListener.detachFromActivity(context);

            if (newsProvider != null) {
                newsProvider.destroy();
            }

            if (hideTabAnimator != null) {
                hideTabAnimator.cancel();
            }

            if (showTabAnimator != null) {
                showTabAnimator.cancel();
            }

            // Cancels the pending hide-other-pages task so it cannot fire after release.
            cancelCleanTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否在 view detached from window 后，延迟60s后自动 release。
     * 默认为true。
     *
     * @param releaseOnDetach 是否自动
     */
    public void setReleaseOnDetach(boolean releaseOnDetach) {
        this.releaseOnDetach = releaseOnDetach;
    }

    /**
     * 设置是否自动加载数据
     *
     * @param autoLoad 是否自动加载
     * @return NewsListView
     */
    public NewsListView setAutoLoad(boolean autoLoad) {
        // Read when pages are created in instantiateItem; loadNews replaces it with the config's
        // preload flag.
        this.autoLoad = autoLoad;
        return this;
    }

    /**
     * 是否可以滑动tab
     */
    public boolean isTabScroll() {
        // True only when the tab strip is VISIBLE and scrolling is allowed, so a hidden strip
        // reports false even when scrolling is allowed.
        return tabLayout.getVisibility() == View.VISIBLE && allowTabScroll;
    }

    public void setMode(int mode) {
        if (released) {
            return;
        }

        // Stored for pages created later; the mode is pushed only to the current page, other
        // cached pages keep their old mode.
        this.mode = mode;
        if (initialized) {
            NewsPageView pageView = getCurrentPageView();
            if (pageView != null) {
                pageView.setMode(mode);
            }
        }
    }

    /**
     * 设置广告处理策略。
     *
     * @param newStrategy 广告处理策略{@link #ADV_STRATEGY_UNLIMITED} <br>
     *                    或{@link #ADV_STRATEGY_FORBIDDEN}.
     */
    public void setAdvStrategy(@AdvStrategy int newStrategy) {
        log("setAdvStrategy start. newStrategy: %d", newStrategy);
        // Stored first so pages instantiated later get the flag through init even when no adapter
        // exists yet.
        advStrategy = newStrategy;

        if (pagerAdapter == null) {
            return;
        }

        try {
            // Reads the adapter's page cache directly and updates every cached page, not just the
            // current one.
            SparseArray<NewsPageView> pageViewSparse = pagerAdapter.pages;
            int size = pageViewSparse.size();
            for (int i = 0; i < size; i++) {
                NewsPageView pageView = pageViewSparse.valueAt(i);
                if (pageView != null) {
                    pageView.setIgnoreAdv(advStrategy == ADV_STRATEGY_FORBIDDEN);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first channel whose name equals channelName and moves the pager there. It returns
     * false for an empty name, a missing adapter or channel list, no match, or an exception from
     * setCurrentItem.
     */
    private boolean selectChannel(String channelName) {
        if (TextUtils.isEmpty(channelName)) {
            return false;
        }

        int channelPos = -1;
        List<ChannelConfig> channels = pagerAdapter != null ? pagerAdapter.channels : null;
        if (CollectionUtils.isNotEmpty(channels)) {
            int i = 0;
            for (int len = channels.size(); i < len; i++) {
                ChannelConfig channel = channels.get(i);
                if (channel != null && TextUtils.equals(channelName, channel.getChannelName())) {
                    channelPos = i;
                    break;
                }
            }
        }

        if (channelPos >= 0) {
            try {
                viewPager.setCurrentItem(channelPos);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void setChannel(String channel) {
        // Stored so fillPagerAdapter can select it when channels arrive; if the adapter already
        // exists, selection happens right away.
        this.channel = channel;
        selectChannel(channel);
    }

    /**
     * 是否可下拉刷新,默认true。
     *
     * @return true:可刷新
     */
    public boolean getSwipeRefreshEnable() {
        return getSwipeRefreshEnable(0);
    }

    /**
     * 设置是否可下拉刷新,默认true。
     *
     * @param swipeRefreshEnable true：可刷新
     */
    public void setSwipeRefreshEnable(boolean swipeRefreshEnable) {
        setSwipeRefreshEnable(0, swipeRefreshEnable);
    }

    /**
     * 以下方法适用于多个tab时。
     */
    public boolean getSwipeRefreshEnable(int position) {
        // A position that was never set, or a missing array, counts as enabled, e.g. after
        // setSwipeRefreshEnable(1, false), position 0 still reports true.
        return swipeRefreshEnables == null || swipeRefreshEnables.get(position, true);
    }

    public void setSwipeRefreshEnable(int position, boolean swipeRefreshEnable) {
        if (swipeRefreshEnables == null) {
            // Created on first use; the array grows as needed, so the initial capacity of 2 limits
            // nothing.
            swipeRefreshEnables = new SparseBooleanArray(2);
        }
        swipeRefreshEnables.put(position, swipeRefreshEnable);

        NewsPageView pageView = getCurrentPageView();
        if (pageView != null) {
            // Passes the whole per-position array to the current page; other pages receive it when
            // they are selected in onPageSelected.
            pageView.setSwipeRefreshEnable(swipeRefreshEnables);
        }
    }

    /**
     * 设置滑动到列表顶部事件监听。
     *
     * @param onScrollToTopListener 监听回调
     */
    public NewsListView setOnScrollToTopListener(OnScrollToTopListener onScrollToTopListener) {
        scrollToTopListener = onScrollToTopListener;
        // The detector is created once, the first time a non-null listener is set, and kept
        // afterwards even if the listener is later cleared.
        if (onScrollToTopListener != null && scrollDetector == null) {
            scrollDetector = new ScrollToTopDetector();
        }
        return this;
    }

    /**
     * 获取滑动到列表顶部事件监听。
     *
     * @return {@link #scrollToTopListener}
     */
    public OnScrollToTopListener getOnScrollToTopListener() {
        return scrollToTopListener;
    }

    /**
     * 判断当前列表是否滑动到顶部。
     *
     * @return true: 已到顶部
     */
    public boolean isScrollToTop() {
        NewsPageView pageView = getCurrentPageView();
        // Counts as at the top when no page is instantiated, unlike canScrollUp, which reports
        // false in that case.
        return pageView == null || pageView.isScrollToTop();
    }

    /**
     * 获取当前列表是否可以向上滑动。
     * 适用于自定义SwipeRefreshLayout时。
     *
     * @return true：可以向上滑动
     */
    public boolean canScrollUp() {
        NewsPageView pageView = getCurrentPageView();
        return pageView != null && pageView.canScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watches for a downward pull from the top of the list and notifies the scroll-to-top
        // listener at most once per gesture; the event is always passed on to super afterwards.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Resets the once-per-gesture flag that ScrollToTopDetector also reads, then
                // tracks only the first pointer.
                scrollTopTriggered = false;
                activePointerId = ev.getPointerId(0);
                int actionIndex = ev.findPointerIndex(activePointerId);
                if (actionIndex < 0) {
                    break;
                }
                lastTouchY = ev.getY(actionIndex);
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    break;
                }
                int actionIndexM = ev.findPointerIndex(activePointerId);
                if (actionIndexM < 0) {
                    break;
                }
                float currentY = ev.getY(actionIndexM);
                float delta = currentY - lastTouchY;

                // Only a downward finger move (positive delta) larger than the slop counts, e.g.
                // slop 8 with down at y=100 and move to y=110 gives delta 10 and fires; y=105 does
                // not.
                if (!scrollTopTriggered && delta > touchSlop) {
                    scrollTopTriggered = true;
                    NewsPageView pageView = getCurrentPageView();
                    boolean result = true;
                    // Fires only when the current page is at the top; with no instantiated page it
                    // still fires.
                    if (pageView != null && !pageView.isScrollToTop()) {
                        result = false;
                    }
                    if (result && scrollToTopListener != null) {
                        // Posted instead of called directly so the listener runs after this touch
                        // event finishes dispatching.
                        post(scrollToTopTask);
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                scrollTopTriggered = false;
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    public void reloadUITheme(StyleConfig uiTheme) {
        // Kept so pages instantiated later get the theme in instantiateItem.
        this.uiTheme = uiTheme;

        if (this.uiTheme != null) {
            applyTabTheme(this.uiTheme.getItemStyle());
        }

        if (pagerAdapter != null) {
            // getItemPosition returns POSITION_NONE, so this makes the ViewPager destroy and
            // re-instantiate its pages; cached pages are reused and receive the new theme.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private NewsPageView getCurrentPageView() {
        if (pagerAdapter == null || released) {
            return null;
        }

        // Returns null when the page at the current index has not been instantiated yet, because
        // the adapter only reads its cache.
        int index = viewPager.getCurrentItem();
        return pagerAdapter.getPage(index);
    }

    public NewsProvider getNewsProvider() {
        return newsProvider;
    }

    private void resumeCurrentPage() {
        NewsPageView pageView = getCurrentPageView();
        if (pageView != null) {
            // Restarts the two-minute hide timer around the current page before telling the page
            // to regain.
            scheduleCleanTask(pageView);

            pageView.regain();
        }
    }

    /**
     * Reports entering the current channel with its news ids. With no page instantiated it reports
     * channel "unknown" with a one-element list; the return value tells whether a page existed.
     */
    private boolean reportPageShow() {
        NewsPageView pageView = getCurrentPageView();
        if (pageView != null) {
            ChannelConfig config = pageView.getConfig();
            if (config != null) {
                String channelName = config.getChannelName();
                EventReporter.getInstance().reportNewsEnter(newsConfig.getNewsMid(), channelName, config.getNewsIds());
            }
            return true;
        }

        List<String> emptySub = new ArrayList<String>();
        emptySub.add("unknown");
        EventReporter.getInstance().reportNewsEnter(newsConfig.getNewsMid(), "unknown", emptySub);

        return false;
    }

    private void trackCurrentTab() {
        if (pageTracker != null) {
            int i = viewPager.getCurrentItem();
            pageTracker.reportCues(i, tabLayout);
        }
    }

    private void initDataLoader() {
        log("initDataLoader");
        // Passes this view twice to the provider's constructor, once for each of the two
        // interfaces it implements; the host lifecycle listener is attached before init runs.
        newsProvider = new NewsProvider(newsConfig, this.context, this, this);
        newsProvider.setHostLifeListener(new HostLifecycleListener());

        // Provider initialization runs on a background task; the lifecycle listener is registered
        // only after init returns, so no lifecycle callback can reach it earlier.
        TaskExecutor.post(new TaskExecutor.Task(false) {
            @Override
            public Object doInBackground() throws Exception {
                return initProvider();
            }

            public Void initProvider() throws Exception {
                newsProvider.init();

                newsProvider.setLifeCycleListener(new NewsProvider.LifeCycleAdapter() {
                    // Time of the last stop, handed to the page on the next start so it can decide
                    // whether enough time passed to refresh.
                    long stopTime;

                    @Override
                    public void onStarted() {
                        log("onStart");
                        if (released) {
                            return;
                        }
                        log("scrollToTopAndRefresh");
                        if (!initialized || released) {
                            return;
                        }
                        // Restarts the stay-time window that onStopped measures from.
                        lastRefreshTime = System.currentTimeMillis();
                        NewsPageView newsPageView = getCurrentPageView();
                        if (newsPageView != null) {
                            newsPageView.tryRefreshIfTimeIsUp(stopTime);
                        }
                    }

                    @Override
                    public void onResumed() {
                        // Acts only while the host has signalled foreground through onLoadStart
                        // and not yet cleared it through onLoadSuccess.
                        if (foreground) {
                            resumeCurrentPage();

                            trackCurrentTab();
                        }
                    }

                    @Override
                    public void onStopped() {
                        log("onStop");
                        stopTime = System.currentTimeMillis();
                        // stopTime is captured on the calling thread; the report runs on the UI
                        // thread because it reads pager state. Example: refresh at 10,000 ms and
                        // stop at 70,000 ms report a stay of 60,000 ms.
                        ThreadHandler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                NewsPageView newsPageView = getCurrentPageView();
                                if (newsPageView != null) {
                                    ChannelConfig config = newsPageView.getConfig();
                                    if (config != null) {
                                        String channelName = config.getChannelName();
                                        EventReporter.getInstance().reportNewsStay(newsConfig.getNewsMid(), channelName, config.getNewsIds(), stopTime - lastRefreshTime);
                                    }
                                }
                            }
                        });
                    }
                });

                return null;
            }
        });

        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                }
            };
        }
        // Posted 35 seconds ahead; ConfigCompleteTask removes it when the config arrives first.
        ThreadHandler.runOnUiThreadDelay(timeoutTask, 35000);
    }

    @Override
    public void onTableConfigChanged(TableConfig tableConfig, TableConfig.Difference difference) {
        LogUtils.log("NewsListView. onTableConfigChanged() start!");
        if (released) {
            return;
        }
        // The config may arrive on any thread, so view work is moved to the UI thread through
        // ConfigCompleteTask.
        ThreadHandler.runOnUiThread(new ConfigCompleteTask(tableConfig, difference));
    }

    @SuppressLint("InflateParams")
    private void onConfigReady(TableConfig tableConfig, TableConfig.Difference difference) {
        // A null config leaves the content area visible but empty, because ConfigCompleteTask has
        // already hidden the loading area.
        if (tableConfig == null) {
            return;
        }

        fillPagerAdapter(tableConfig.getShowConfigList(), difference);
    }

    /**
     * Synchronized on this view so cancel, schedule and CleanupTask's self-clear cannot
     * interleave.
     */
    private synchronized void cancelCleanTask() {
        if (cleanTask != null) {
            ThreadHandler.removeCallbacks(cleanTask);
        }
    }

    /**
     * Only one cleanup is pending at a time: the previous one is cancelled, then a new one fires
     * after 120,000 ms (two minutes) and hides every page except the one current then.
     */
    private synchronized void scheduleCleanTask(NewsPageView pageView) {
        cancelCleanTask();
        MemoryCleaner2.register(pageView);

        cleanTask = new CleanupTask();
        ThreadHandler.runOnUiThreadDelay(cleanTask, 120000);
    }

    private void recordChannels(List<ChannelConfig> channels) {
        // Rebuilds the cues from scratch and keys each by channel name and tab index; channels not
        // marked as cues get none.
        pageTracker.clear();
        for (int i = 0, count = channels.size(); i < count; i++) {
            ChannelConfig config = channels.get(i);
            if (config.isCue()) {
                pageTracker.addCue(config.getChannelName(), config.getCueIntervalMillis(), i);
            }
        }
    }

    private void fillPagerAdapter(List<ChannelConfig> configList, TableConfig.Difference difference) {
        // Null or empty lists return before any change, so the current adapter and pages stay as
        // they are.
        if (configList == null || configList.isEmpty()) {
            return;
        }
        log("fillPagerAdapter configList size: " + configList.size());

        recordChannels(configList);

        // The new adapter shares the old adapter's channel list and page cache, so surviving pages
        // can be reused rather than rebuilt.
        pagerAdapter = new NewsPagerAdapter(pagerAdapter);

        pagerAdapter.updateCategories(configList, difference);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setViewPager(viewPager);
        tabLayout.setSmoothScroll(false);

        // The strip shows only when tabs are wanted and there are at least two channels; a single
        // channel always hides it.
        if (tabVisible) {
            if (configList.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.VISIBLE);
            }
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {

            @Override
            public void onTabClicked(int position) {
                if (released) {
                    return;
                }
                // Clicking the tab that is already selected scrolls to the top or refreshes;
                // clicking another tab just switches pages.
                if (position == viewPager.getCurrentItem()) {
                    scrollToTopOrRefresh();
                }
            }
        });

        // The old listener is removed first so repeated config updates do not stack listeners that
        // would each run the selection logic.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                if (released) {
                    return;
                }
                log("onPageSelected");

                if (!initialized || released) {
                    return;
                }

                NewsPageView newPage = getCurrentPageView();

                // Moves the scroll detector from the old page to the new one, records when the old
                // channel was left for its cue, and applies swipe settings before telling the new
                // page it was selected.
                if (currentPage != null) {
                    currentPage.setScrollListener(false, scrollDetector);
                    pageTracker.refreshCue(currentPage.getChannelName(), System.currentTimeMillis());
                }
                currentPage = newPage;
                if (currentPage != null) {
                    currentPage.setScrollListener(true, scrollDetector);
                    newPage.setSwipeRefreshEnable(swipeRefreshEnables);
                    newPage.onPageSelected(false);

                    pageTracker.showCueIfReady(currentPage.getChannelName(), tabLayout);
                }

                // Restarts the two-minute hide timer around the new page and stops all video
                // playback when the page changes.
                scheduleCleanTask(currentPage);
                QKVideoPlayer.releaseAllVideos();
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Set before the channel selection below, so the onPageSelected that setCurrentItem may
        // fire is not rejected by the initialized check.
        initialized = true;

        // When the requested channel is selected, onPageSelected does the page setup. Otherwise
        // setup is posted, so it runs after the pager has laid out and instantiated the current
        // page, and the page is told it was selected first.
        if (configList.size() >= 1 && !selectChannel(channel)) {
            post(new Runnable() {

                @Override
                public void run() {
                    NewsPageView pageView = getCurrentPageView();
                    currentPage = pageView;
                    if (pageView != null) {
                        pageView.setScrollListener(true, scrollDetector);

                        pageView.setSwipeRefreshEnable(swipeRefreshEnables);

                        pageView.onPageSelected(true);
                    }

                    scheduleCleanTask(pageView);
                }
            });
        }
        pageTracker.reportCues(viewPager.getCurrentItem(), tabLayout);
    }

    private void applyTabTheme(StyleConfig.ItemStyle style) {
        if (style == null) {
            return;
        }
        if (tabLayout != null) {
            // A value of -1 leaves the tab colors unchanged, but notifyTabTheme still runs.
            int textColor = style.getPaddingTop();
            if (textColor != -1) {
                tabLayout.setSelectedIndicatorColors(textColor);
                int[][] states = {
                        {android.R.attr.state_selected},//选中
                        {-android.R.attr.state_selected}//未选中
                };
                // Colors pair with the states by index: the first for selected tabs, the second,
                // from getMarginTop, for unselected ones.
                int[] colors = {
                        textColor,
                        style.getMarginTop()
                };
                tabLayout.setDefaultTabTextColor(new ColorStateList(states, colors));
            }
            tabLayout.notifyTabTheme(style);
        }
    }

    public static interface OnScrollToTopListener {
        /**
         * 触摸滑动到列表顶部时调用
         */
        void onScrollToTop();
    }

    /**
     * Length of both tab slide animations, in milliseconds.
     */
    public static final long TAB_ANIM_DURATION = 450L;

    private NewsConfig newsConfig;

    private NewsPagerAdapter pagerAdapter;

    private NoScrollViewPager viewPager;

    private View loadingArea;

    private View contentArea;

    private ViewStub errorViewStub;

    private SmartTabLayout tabLayout;

    private Runnable timeoutTask;

    private ValueAnimator hideTabAnimator;

    private ValueAnimator showTabAnimator;

    /**
     * Desired tab strip visibility, defaulting to shown; read by fillPagerAdapter and updated by
     * setTabVisibility.
     */
    private boolean tabVisible = true;

    private boolean releaseOnDetach = true;

    private Runnable releaseTask;

    /**
     * Guards loadNews so a provider is created only once per instance.
     */
    private boolean loadStarted = false;

    private boolean autoLoad = false;

    private boolean allowTabScroll = true;

    private String channel;

    private int mode = MODE_EXPAND;

    private int advStrategy = ADV_STRATEGY_UNLIMITED;

    private int touchSlop;

    private float lastTouchY;

    /**
     * Id of the pointer being tracked, or -1 when no gesture has started.
     */
    private int activePointerId = -1;

    /**
     * Shared by dispatchTouchEvent and ScrollToTopDetector so each gesture notifies the listener
     * at most once; it is reset on down, up and cancel.
     */
    private boolean scrollTopTriggered = false;

    private StyleConfig uiTheme = null;

    /**
     * Per-tab swipe-refresh flags, null until a setter runs; a missing entry means enabled.
     */
    private SparseBooleanArray swipeRefreshEnables;

    /**
     * Page the scroll detector is attached to; onPageSelected swaps the detector from this page to
     * the new one.
     */
    private NewsPageView currentPage;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Set by onLoadStart and cleared by onLoadSuccess; gates the work in onResumed.
     */
    private boolean foreground = false;

    /**
     * 滚动到列表顶部监听
     **/
    private ScrollToTopDetector scrollDetector;

    private OnScrollToTopListener scrollToTopListener;

    private Runnable scrollToTopTask;

    private CleanupTask cleanTask = null;

    /**
     * Start of the current stay window, in milliseconds, used for the stay duration reported in
     * onStopped.
     */
    private long lastRefreshTime = 0;

    {
        // Built in an instance initializer, which runs before the constructor body, so the task
        // exists before any touch or scroll can post it.
        scrollToTopTask = new Runnable() {
            @Override
            public void run() {
                if (scrollToTopListener != null) {
                    scrollToTopListener.onScrollToTop();
                }
            }
        };
    }

    class ConfigCompleteTask implements Runnable {

        TableConfig config;

        TableConfig.Difference callback;

        private ConfigCompleteTask(TableConfig config,
                                   TableConfig.Difference callback) {
            this.config = config;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Cancels the 35-second task because the config arrived first.
            if (timeoutTask != null) {
                ThreadHandler.removeCallbacks(timeoutTask);
            }

            log("onConfigInitComplete");
            contentArea.setVisibility(VISIBLE);
            loadingArea.setVisibility(GONE);

            // Visibility is swapped before building the adapter so the pager is on screen when
            // pages are instantiated.
            onConfigReady(config, callback);
        }
    }

    class CleanupTask implements Runnable {

        private CleanupTask() {
        }

        @Override
        public void run() {
            log("clean task start.");
            synchronized (NewsListView.this) {
                // Clears the field only when no newer task has replaced this one, so a
                // just-scheduled task stays cancellable.
                if (cleanTask == this) {
                    cleanTask = null;
                }
            }

            if (pagerAdapter != null && !released) {
                // Hides every cached page except the one current now; pages are hidden, not
                // released, and stay in the cache.
                pagerAdapter.hideOtherPages(getCurrentPageView());
            }
        }
    }

    class HostLifecycleListener implements LoadStateListener {

        private HostLifecycleListener() {
        }

        @Override
        public void onLoadStart() {
            // Marks the host as foreground so later onResumed callbacks act; the rest runs on the
            // UI thread because it touches views.
            foreground = true;

            ThreadHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resumeCurrentPage();

                    trackCurrentTab();

                    lastRefreshTime = System.currentTimeMillis();
                    reportPageShow();
                }
            });
        }

        @Override
        public void onLoadSuccess() {
            // Clears foreground, then reports leaving the current channel with its news ids, if a
            // page with a config exists.
            foreground = false;

            ThreadHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewsPageView newsPageView = getCurrentPageView();
                    if (newsPageView != null) {
                        ChannelConfig config = newsPageView.getConfig();
                        if (config != null) {
                            String channelName = config.getChannelName();
                            EventReporter.getInstance().reportNewsLeave(newsConfig.getNewsMid(), channelName, config.getNewsIds());
                        }
                    }
                }
            });
        }

        @Override
        public void onLoadFailed() {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void onEmpty() {

        }
    }

    class ScrollToTopDetector extends RecyclerView.OnScrollListener {
        private boolean atTop = false;
        /**
         * Receives the first fully visible position of each span; only the first span's entry
         * decides atTop, and the array holds up to ten spans.
         */
        private int[] positions = new int[10];

        private ScrollToTopDetector() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Once this gesture has already notified, later scroll events are ignored until the
            // next ACTION_DOWN resets the flag.
            if (scrollTopTriggered) {
                return;
            }

            Arrays.fill(positions, -1);
            atTop = false;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // At the top means item 0 is fully visible. For a StaggeredGridLayoutManager only the
            // first span counts, and any other layout manager never reports the top.
            if (layoutManager instanceof LinearLayoutManager) {
                atTop = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                ((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(positions);
                atTop = positions[0] == 0;
            }

            if (atTop) {
                log("onScrolled to top");
                if (scrollToTopListener != null) {
                    // Sets the shared flag so neither the detector nor the touch path notifies
                    // again in the same gesture.
                    scrollTopTriggered = true;
                    post(scrollToTopTask);
                }
            }
        }
    }

    class NewsPagerAdapter extends CustomPagerAdapter {
        /**
         * Channel configs in tab order; getCount and getPageTitle read from this list.
         */
        private List<ChannelConfig> channels = new ArrayList<ChannelConfig>();
        /**
         * Page cache keyed by tab position; pages stay here after destroyItem, so returning to a
         * tab reuses the same view.
         */
        private SparseArray<NewsPageView> pages = new SparseArray<NewsPageView>();

        NewsPagerAdapter(NewsPagerAdapter oldAgent) {
            if (oldAgent != null) {
                // Shares the same list and cache instances rather than copying them, so
                // updateCategories on the new adapter also changes the old adapter's list.
                this.channels = oldAgent.channels;
                this.pages = oldAgent.pages;
            }
        }

        /**
         * Keeps each cached page whose channel still exists and is not in the invalid list,
         * rekeyed to its new index; every other page is released. Example: cache {0:A, 1:B, 2:C},
         * new channels [C, A], invalid [A] gives {0:C}, and A and B are released.
         */
        private void releaseStalePages(List<String> repeatedCats) {
            List<NewsPageView> allPageList = new ArrayList<NewsPageView>();
            for (int i = 0, count = pages.size(); i < count; i++) {
                NewsPageView pageView = pages.valueAt(i);
                if (pageView != null) {
                    allPageList.add(pageView);
                }
            }

            // The cache is emptied first so pages can be put back under their new indices without
            // old keys remaining.
            pages.clear();

            List<NewsPageView> validPageList = new ArrayList<NewsPageView>();
            int channelSize = channels.size();
            for (int i = 0; i < channelSize; i++) {
                // reuse page view in range.
                ChannelConfig channel = channels.get(i);
                for (NewsPageView pageView : allPageList) {
                    if (TextUtils.equals(pageView.getChannelName(), channel.getChannelName())) {
                        boolean isRepeated = false;
                        if (CollectionUtils.isNotEmpty(repeatedCats)) {
                            for (String catName : repeatedCats) {
                                if (TextUtils.equals(catName, pageView.getChannelName())) {
                                    isRepeated = true;
                                }
                            }
                        }

                        if (!isRepeated) {
                            pageView.updateNewsCat(channel);
                            pages.put(i, pageView);
                            validPageList.add(pageView);
                        }
                    }
                }
            }


            // Whatever was not kept is released below.
            allPageList.removeAll(validPageList);

            for (NewsPageView pageView : allPageList) {
                pageView.release();
            }
        }

        void updateCategories(List<ChannelConfig> channelConfigs, TableConfig.Difference difference) {
            this.channels.clear();
            this.channels.addAll(channelConfigs);

            // A null difference or a diff type equal to 100 drops every cached page; otherwise
            // only pages matching invalid or removed channels are released.
            if (difference == null || difference.getDiffType() == 100) {
                releaseAllPages();
            } else if (pages.size() > 0) {
                releaseStalePages(difference.getInvalidChannelList());
            }

            log("updateNewsCats NewsPagerAdapter: " + this.channels.size());
        }

        NewsPageView getPage(int position) {
            // Returns null for a position that was never instantiated or was cleared by a category
            // update.
            return pages.get(position);
        }

        private void releaseAllPages() {
            // Releases each cached page and then clears the cache, so the next instantiateItem
            // builds new pages.
            for (int i = 0; i < pages.size(); i++) {
                NewsPageView pageView = pages.valueAt(i);
                if (pageView != null) {
                    pageView.release();
                }
            }

            pages.clear();
        }

        private void hideOtherPages(NewsPageView pageView) {
            log("cleanWithout() start.");
            int size = pages.size();
            for (int i = 0; i < size; i++) {
                NewsPageView item = pages.valueAt(i);
                if (item != null && item != pageView) {
                    log("clean item: %d", i);
                    item.hide();
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            ChannelConfig channel = this.channels.get(position);
            String catName = channel.getDisplayName();
            // A null display name becomes an empty tab title.
            return catName == null ? "" : catName;
        }

        @Override
        public int getCount() {
            return this.channels.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            log("instantiateItem() start. position: " + i);

            NewsPageView pageView = pages.get(i);
            ChannelConfig channel = channels.get(i);

            if (pageView == null) {
                pageView = new NewsPageView(context);
                // New pages are initialized with a flag that is true only for position 0, and ads
                // are ignored when the strategy is FORBIDDEN.
                pageView.init(i == 0, channel, newsConfig, newsProvider, autoLoad, mode, advStrategy == ADV_STRATEGY_FORBIDDEN);
                pages.put(i, pageView);
            } else {
                pageView.updateNewsCat(channel);
            }

            if (uiTheme != null) {
                final NewsPageView pageRef = pageView;
                // Applies the theme 10 ms later from the page's own message queue, after this
                // method has returned the page.
                pageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageRef.reloadTheme(uiTheme);
                    }
                }, 10);
            }
            container.addView(pageView, ViewPager.LayoutParams.MATCH_PARENT,
                    ViewPager.LayoutParams.MATCH_PARENT);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            log("destroyItem() start. position: " + position);
            if (object instanceof View) {
                // Only detaches the view; the page stays cached in pages for reuse.
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns POSITION_NONE, so every notifyDataSetChanged destroys and re-instantiates
            // all pages.
            return -2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page view is its own key object, so a view matches only itself.
            return view == object;
        }
    }
}
