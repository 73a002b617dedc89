/*
 * Hosts a card list in a RecyclerView together with a search bar, a floating action button, prompt
 * and update alerts, a mobile-data alert, and empty-state views for "no network" and "no cards".
 * initView must run after inflation. It looks up the child views and builds a SpliceAdapter that
 * puts a pull-down loading header alongside the card adapter. It also wires an over-scroll helper
 * to the inner RefreshController. RefreshController turns the pull distance into indicator updates
 * and starts a manual refresh on release; MainHandler messages give it a 10-second timeout and a
 * 1-second reset. MainHandler also debounces the empty-state checks that AdapterChangedObserver
 * requests, and the news controller passed to initNews decides back presses and host show or
 * dismiss.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardhostsdk.util.DeviceUtils;
import com.dalrira.cardmanagerutil.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import unnamed.CardProxy;
import unnamed.CardNewsManager;
import unnamed.PullDownGuard;
import unnamed.CardStateListener;
import unnamed.StatusBarStyle;
import unnamed.CardQueue;
import unnamed.FabControl;
import unnamed.DraggableViewController;
import unnamed.RefreshView;
import unnamed.OverScrollHelper;
import unnamed.OverScrollStateListener;
import unnamed.OverScrollListener;
import unnamed.OverScrollAdapterWrapper;
import unnamed.RoundedImageHelper;
import unnamed.CardListAdapter;
import unnamed.FullScreenNewsController;
import unnamed.LoadingAdapter;
import unnamed.FixedLoadingAdapter;
import unnamed.SearchLeftViewController;
import unnamed.SpliceAdapter;
import unnamed.CardHelper;
import unnamed.SearchHolder2;
import unnamed.IconLoader;
import unnamed.CardThreadPool;
import unnamed.HostUtils;
import unnamed.Analytics;
import unnamed.SystemUtils;
import unnamed.Logger3;
import unnamed.FullScreenNewsAdapter;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * 卡片容器，负责UI元素封装和布局[拖动，加载动画等]
 */
public class CardContainer extends RelativeLayout implements FullScreenNewsController {
    private static final String TAG = "CardContainer";
    /**
     * Spliced item count at or below which the list holds only the loading header and no cards;
     * refreshEmptyState compares the adapter total against it.
     */
    public static final int NO_ITEM_EXCEPT_LOAD_VIEW = 1;
    /**
     * Larger item count (1 + 2 = 3) up to which the list still counts as empty enough to show the
     * no-network view when offline.
     */
    public static final int NO_ITEM_STATUS_COUNT = NO_ITEM_EXCEPT_LOAD_VIEW + 2;
    /**
     * Bottom margins copied from the layout in initView. The nav-bar handlers always add the bar
     * height to these bases, never to the current margin, so repeated show calls do not stack.
     */
    private int floatActionBtnBottomMargin;
    private int updateAlertBottomMargin;
    private int promptBottomMargin;

    private ImageButton floatActionBtn;
    /**
     * Created lazily by initFloatActionBtn. It receives scroll deltas, half-screen switches and
     * margin updates for the floating button.
     */
    private FabControl floatActionController;
    /**
     * Passed to the over-scroll wrapper. Its measured height also gates the first deferred update
     * in onMeasure.
     */
    private ScrollLinearLayout contentList;

    /**
     * Set on BACK down from the news controller's isHostShowing, so that the matching BACK up is
     * swallowed as well; onFocusChanged clears it when focus is lost.
     */
    private boolean backPressConsumed = false;
    /**
     * Only written by fillUpWithNews, which records the latest requested value.
     */
    private boolean filledUp = false;
    private CardListAdapter cardAdapter;
    /**
     * Spliced adapter set on the RecyclerView. Its total count drives the empty-state checks, and
     * it supplies the first news position.
     */
    private SpliceAdapter concatAdapter;
    private LinearLayoutManager layoutManager;
    private SearchLeftViewController searchBarController;
    private RecyclerView cardRecyclerView;
    private CardNewsManager newsController;
    /**
     * Top offset in pixels of the first news card, sampled in onLayout while position 0 is fully
     * visible. The scroll listener caps its accumulated distance at this value.
     */
    private int newsDistance = 0;
    private int scrollOffset = 0;
    /**
     * Defaults that hold until initView reads the real back-button width and recomputes stepSize
     * from it.
     */
    private int searchBackBtnWidth = 100;
    private int stepSize = 10;
    private int pendingFlag = 0;
    private int maskColor = 0x33000000;
    private StatusBarStyle statusBarStyle = null;

    /**
     * Single object that receives over-scroll updates, over-scroll state changes and news refresh
     * results. It is created in initView, after the loading adapter exists.
     */
    private RefreshController refreshController;

    /**
     * Created in initView. Anything that posts or sends messages, such as onMeasure or
     * RefreshController, depends on initView having run first.
     */
    private Handler mainHandler;

    /**
     * 无网络提示相关布局
     */
    private View noNetView;
    private View addCardView;
    private TextView addCardTextView;
    private TextView noNetTipView;

    /**
     * Supplies the type-one card that update binds to the search presenter. While it is null
     * (before setCardsSorter), that binding is skipped.
     */
    private CardQueue cardsSorter;
    private PromptView promptView;
    private UpdateAlertView updateAlertView;

    //流量弹框
    private LinearLayout mobileNetAlertView;
    private TextView mobileNetDownloadTv;

    /**
     * Presenter built over the search layout. update binds the type-one card to it.
     */
    private CardHelper searchPresenter;

    private RoundedImageView searchBackBtn;
    private LinearLayout searchInputLayout;
    /**
     * Created in every constructor, so it exists before initView binds it to the search back
     * button and starts it.
     */
    private RoundedImageHelper loadingHelper;

    /**
     * Keeps the deferred full update in onMeasure to a single post for the life of the view.
     */
    private boolean measureDone = false;

    /**
     * Each constructor only creates the loading helper. Child lookup and adapter wiring wait for
     * initView, because the children are not attached yet.
     */
    public CardContainer(Context context) {
        super(context);
        initLoadingHelper(context);
    }

    public CardContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLoadingHelper(context);
    }

    public CardContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLoadingHelper(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CardContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLoadingHelper(context);
    }

    /**
     * Asks the spliced adapter how many items come before its sub-adapter index 2, and uses that
     * count as the adapter position of the first news card. Both onLayout and the scroll listener
     * rely on it.
     */
    private int getNewsFirstPosition() {//新闻类型的卡片的起始位置
        final int BEFORE_NEWS_CARD_COUNT = 2;
        return concatAdapter.getItemCountBefore(BEFORE_NEWS_CARD_COUNT);
    }

    private void initLoadingHelper(Context context) {
        loadingHelper = new RoundedImageHelper(context);
    }

    /**
     * Must be called once, after the layout's children exist and before the other public methods.
     * It creates mainHandler, the adapters and the refresh controller that almost everything else
     * dereferences. The loading helper is started only for the duration of this setup.
     */
    public void initView() {
        statusBarStyle = StatusBarStyle.getInstance(HostUtils.getAppContext());
        searchBackBtnWidth = getContext().getResources().getDimensionPixelSize(R.dimen.search_back_btn_width);
        final int SEARCH_ANIM_STEP = 10;
        // Integer width per search-animation step. For example, a 120 px back button with
        // scrollOffset 0 gives 12 px per step over 10 steps.
        stepSize = (searchBackBtnWidth - scrollOffset) / SEARCH_ANIM_STEP;
        mainHandler = new MainHandler(this);
        contentList = findViewById(R.id.content_list);
        initAddCardView();
        noNetView = findViewById(R.id.no_net_llyt);
        noNetTipView = findViewById(R.id.no_net_tip_tv);
        initMobileNetAlert();
        View searchLayout = findViewById(R.id.search_text);
        // 设置状态栏高度
        searchLayout.setPadding(0, HostUtils.getStatusBarHeight(getContext()), 0, 0);
        searchPresenter = new CardHelper(searchLayout, new SearchHolder2(searchLayout), false);

        searchBackBtn = searchLayout.findViewById(R.id.search_back_btn);
        searchInputLayout = searchLayout.findViewById(R.id.search_input);
        loadingHelper.bindView(searchBackBtn);
        loadingHelper.start();
        searchBarController = new SearchLeftViewController();
        searchBarController.init(searchBackBtn,
                searchLayout.findViewById(R.id.search_right_btn),
                this, loadingHelper, searchInputLayout);
        promptView = findViewById(R.id.prompt_panel);
        floatActionBtn = findViewById(R.id.floating_action_btn);
        floatActionBtn.setTag(0);
        initFloatActionBtn();
        // The button starts hidden; SuggestScrollListener hides it again whenever a drag begins.
        floatActionController.hideButton();
        RelativeLayout.LayoutParams actionBtnLayoutParams = (RelativeLayout.LayoutParams) floatActionBtn.getLayoutParams();
        // The base margins must be read here, before onNavBarShow below, because that method adds
        // the nav-bar height on top of these saved values.
        floatActionBtnBottomMargin = actionBtnLayoutParams.bottomMargin;
        updateAlertView = findViewById(R.id.update_alert_root_view);
        RelativeLayout.LayoutParams alertViewLayoutParams = (RelativeLayout.LayoutParams) updateAlertView.getLayoutParams();
        updateAlertBottomMargin = alertViewLayoutParams.bottomMargin;
        promptBottomMargin = ((LayoutParams) promptView.getLayoutParams()).bottomMargin;
        //适配虚拟导航栏
        if (HostUtils.hasNavigationBar(getContext()) && HostUtils.isNavBarShown(getContext())) {
            onNavBarShow();
            updatePaddingForRotation();//在有虚拟导航栏且显示的情况下进行横竖屏适配
        }
        cardRecyclerView = findViewById(R.id.card_container);
        layoutManager = new FullScreenLinearLayoutManager(getContext());
        cardRecyclerView.setLayoutManager(layoutManager);
        // The container is inflated with the RecyclerView only for its layout params (not
        // attached). The same view serves as both views of the loading adapter and as the
        // over-scroll drag target.
        ViewGroup loadingContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.loading_container, cardRecyclerView, false);
        RefreshView loadingHolder = new RefreshView(loadingContainer);
        LoadingAdapter loadingAdapter = new FixedLoadingAdapter();
        loadingAdapter.setViews(loadingContainer, loadingContainer);
        cardAdapter = new CardListAdapter(getContext());
        //concatAdapter包含多个adapter
        concatAdapter = new SpliceAdapter(FullScreenNewsAdapter.class, loadingAdapter, cardAdapter);
        // Registered on the spliced adapter, so whole-list changes trigger the empty-state logic.
        concatAdapter.registerAdapterDataObserver(new AdapterChangedObserver());
        cardRecyclerView.addOnScrollListener(new SuggestScrollListener());
        cardRecyclerView.setAdapter(concatAdapter);
        // All animation durations are zeroed and then the animator is removed entirely, so
        // inserts, moves and rebinds apply instantly without change animations.
        cardRecyclerView.getItemAnimator().setChangeDuration(0L);
        cardRecyclerView.getItemAnimator().setMoveDuration(0L);
        cardRecyclerView.getItemAnimator().setRemoveDuration(0L);
        cardRecyclerView.getItemAnimator().setAddDuration(0L);
        ((SimpleItemAnimator) cardRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        cardRecyclerView.setItemAnimator(null);
        // Over-scrolling the list drags the loading container. The same RefreshController object
        // is registered for both offset updates and state changes.
        OverScrollHelper overScrollHelper = new DraggableViewController(new OverScrollAdapterWrapper(contentList, cardRecyclerView), loadingContainer);
        refreshController = new RefreshController(loadingAdapter, loadingHolder);
        overScrollHelper.setOverScrollListener((OverScrollListener) refreshController);
        overScrollHelper.setOverScrollStateListener((OverScrollStateListener) refreshController);
        // Registers the card adapter with the shared CardModel instance.
        CardModel.getInstance().assembleUi(cardAdapter);
        // Stops the helper started above once setup has finished.
        loadingHelper.stop();
    }

    /**
     * 初始化添加卡片view
     */
    private void initAddCardView() {
        addCardView = findViewById(R.id.add_card_cl);
        addCardTextView = findViewById(R.id.add_card_tv);
        // Tapping the add-card view sends an intent that carries only an action string, through
        // HostUtils.startIntentSafely.
        addCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startCardAppIntent = new Intent("com.dalrira.cardhostsdk.qikumobile.ui.activity.setting.CONTROL");
                HostUtils.startIntentSafely(addCardView.getContext(), startCardAppIntent);
            }
        });
    }

    /**
     * init mobile net alert.
     */
    private void initMobileNetAlert() {
        // Only the cancel button is wired here, and it just hides the alert. The download button
        // gets its listener later through setMobileNetAlertDownloadListener.
        mobileNetAlertView = (LinearLayout) findViewById(R.id.mobileNetAlertView);
        TextView mobileNetCancelTv = (TextView) mobileNetAlertView.findViewById(R.id.mobileNetAlertCancelTv);
        mobileNetDownloadTv = (TextView) mobileNetAlertView.findViewById(R.id.mobileNetAlertDownloadTv);
        mobileNetCancelTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMobileNetAlertView();

            }
        });
    }

    /**
     * Reuses an existing controller, so calling this again only rebinds the button.
     */
    private void initFloatActionBtn() {
        if (floatActionController == null) {
            floatActionController = new FabControl();
        }
        floatActionController.setButton(floatActionBtn);
    }

    /**
     * 设置无网络及无新闻、卡片时相应view的样式
     */
    private void refreshEmptyState() {
        // Picks one of three states from the spliced item count. With news disabled and at most 1
        // item, the add-card view shows. Otherwise, with at most 3 items and no network, the
        // no-network view shows. For example, 2 items with news on and no network fails the first
        // check and passes the second. Anything else hides both views.
        if (cardRecyclerView.getAdapter().getItemCount() <= NO_ITEM_EXCEPT_LOAD_VIEW && !SystemUtils.isNewsEnabled(HostUtils.getAppContext())) {
            showAddCardView();
        } else if (cardRecyclerView.getAdapter().getItemCount() <= NO_ITEM_STATUS_COUNT && !NetworkUtils.isNetworkConnected(HostUtils.getAppContext())) {
            showNoNetView();
        } else {
            Logger3.info(TAG, "dismiss noNetView and addCardView");
            noNetView.setVisibility(View.GONE);
            addCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the add-card view so that only one empty-state view is visible.
     */
    private void showNoNetView() {
        Logger3.debug(TAG, "showNoNetView");
        noNetView.setVisibility(View.VISIBLE);
        noNetTipView.setText(R.string.network_unavailable);
        addCardView.setVisibility(View.GONE);
    }

    /**
     * Hides the no-network view so that the two empty-state views never show together.
     */
    private void showAddCardView() {
        Logger3.debug(TAG, "showAddCardView.");
        addCardTextView.setText(R.string.add_card);
        addCardView.setVisibility(View.VISIBLE);
        noNetView.setVisibility(View.GONE);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once the list has an adapter and the content list has a real height, a full update is
        // posted rather than run inline, so it happens after this measure pass. measureDone stops
        // further posts.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measureDone && cardRecyclerView != null && cardRecyclerView.getAdapter() != null
                && contentList != null && contentList.getMeasuredHeight() > 0) {
            measureDone = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    update(true);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutManager == null) {
            return;
        }
        // The news card's top equals the distance from the list top only while position 0 is fully
        // visible. At other times newsDistance keeps its last sampled value.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {//最上ITEM的位置
            RecyclerView.ViewHolder newsCardHolder = cardRecyclerView.findViewHolderForAdapterPosition(getNewsFirstPosition());
            if (newsCardHolder != null && newsCardHolder.itemView != null) {
                newsDistance = newsCardHolder.itemView.getTop();
                final String TAG_NEWS = "Ui";
                if (Logger3.isDebugEnabled()) {
                    Logger3.debug(TAG_NEWS, "onLayout. newsDistance: " + newsDistance);
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (Logger3.isVerboseEnabled()) {
            Logger3.verbose("Ui", "dispatchKeyEvent event: " + event);
        }
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (Logger3.isVerboseEnabled()) {
                    Logger3.verbose("Ui", "CardContainer KEYCODE_BACK with ACTION_DOWN");
                }
                // While the update alert is visible, BACK down is consumed; the matching up hides
                // the alert.
                if (updateAlertView != null && updateAlertView.getVisibility() == View.VISIBLE) {
                    return true;
                }
                // When a news controller exists, its isHostShowing alone decides BACK down, and
                // the result is kept for the up event. Without one, BACK falls through to the
                // default dispatch.
                if (newsController != null) {
                    backPressConsumed = newsController.isHostShowing();
                    return backPressConsumed;
                }
            }
            return super.dispatchKeyEvent(event);
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // This check runs for every key-up while the alert is visible, not only for BACK, so
            // any key release hides it and is consumed.
            if (updateAlertView != null && updateAlertView.getVisibility() == View.VISIBLE) {
                updateAlertView.setVisibility(GONE);
                return true;
            }
            // Swallows the BACK up whose down was consumed because the news host was showing.
            if (backPressConsumed && keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Clearing the flag on focus loss keeps a stale value from eating a later, unrelated BACK
        // up.
        if (!gainFocus) {
            backPressConsumed = false;
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchThawSelfOnly(container);
    }

    @Override
    public void initNews(CardNewsManager controller) {
        controller.setStateListener(refreshController);
        controller.setHostView(floatActionBtn);
        controller.init(2, getContext(), cardRecyclerView);
        newsController = controller;
    }

    @Override
    public void backToDawn() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) cardRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        final int BIG_POSITION = 8;
        final int SMALL_POSITION = 6;
        if (firstVisibleItemPosition > BIG_POSITION) //位置过大时先跳到较近位置，再平滑滚动到顶部
        {
            cardRecyclerView.scrollToPosition(SMALL_POSITION);
        }
        cardRecyclerView.smoothScrollToPosition(0);
    }


    @Override
    public void update(boolean allSubviews, int... indexes) {
        loadingHelper.release();
        if (allSubviews) {
            cardAdapter.notifyDataSetChanged();
            removeImageCache();
            if (cardsSorter != null) {
                CardProxy card = cardsSorter.getTypeOneCard();
                if (card != null) {
                    card.bindView(searchPresenter);
                }
            }
            if (newsController != null) {
                newsController.refreshHeader();
            }
        } else {
            for (int index : indexes) {
                if (1 == index) {
                    if (cardsSorter != null) {
                        CardProxy card = cardsSorter.getTypeOneCard();
                        if (card != null) {
                            card.bindView(searchPresenter);
                        }
                    }
                } else if (5 == index) {
                    if (newsController != null) {
                        newsController.refreshHeader();
                    }
                } else {
                    cardAdapter.refreshItem(index);
                }
            }
        }
    }

    /**
     * 移除缓存图标
     */
    private void removeImageCache() {
        // The icon loader comes from CardModel.getContainer. A null loader means there is nothing
        // to clear.
        IconLoader loader = CardModel.getInstance().getContainer();
        if (loader != null) {
            loader.clearCache();
        }
    }

    @Override
    public void showHost() {
        updatePaddingForRotation();
        requestFocus();
        if (newsController != null) {
            newsController.showHost();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updatePaddingForRotation();
    }

    //横屏时为虚拟导航栏预留内边距
    private void updatePaddingForRotation() {
        // Padding is zeroed first, so a rotation change never keeps the previous side's padding,
        // and portrait ends with none. If the bar stays on the right in landscape, both landscape
        // rotations get 48 dp of right padding. Otherwise ROTATION_90 pads the right and
        // ROTATION_270 pads the left. Without a visible bar, the padding is left as it was.
        if (HostUtils.hasNavigationBar(getContext()) && HostUtils.isNavBarShown(getContext())) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int rotation = wm.getDefaultDisplay().getRotation();
            setPadding(0, 0, 0, 0);
            final int dpToPx = 48;
            if (SystemUtils.isNavBarOnRightInLandscape()) {
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    setPadding(0, 0, DeviceUtils.dp2px(dpToPx), 0);
                }
            } else {
                if (rotation == Surface.ROTATION_90) {
                    setPadding(0, 0,  DeviceUtils.dp2px(dpToPx), 0);
                } else if (rotation == Surface.ROTATION_270) {
                    setPadding(DeviceUtils.dp2px(dpToPx), 0, 0, 0);
                }
            }
        }
    }

    @Override
    public void dismissHost() {
        if (newsController != null) {
            newsController.dismissHost();
        }
    }


    public void showPrompt(PromptView.AlertParams alertParams) {
        // The prompt is made visible before its margin is updated, because updatePromptMargin
        // ignores a prompt that is not visible.
        promptView.apply(alertParams);
        promptView.setVisibility(View.VISIBLE);
        updatePromptMargin();
    }

    public void dismissPrompt() {
        promptView.setVisibility(View.GONE);
    }

    @Override
    public void cancelPrompt() {
        promptView.cancel();
    }

    public ScrollLinearLayout getContentList() {
        return contentList;
    }

    @Override
    public void setCardsSorter(CardQueue sorter) {
        this.cardsSorter = sorter;
    }

    @Override
    public void fillUpWithNews(boolean fillUp) {
        final String TAG_NEWS = "Ui";
        if (Logger3.isVerboseEnabled()) {
            Logger3.verbose(TAG_NEWS, "fillUpWithNews filledUp: " + fillUp + ", current: " + filledUp);
        }
        if (filledUp == fillUp) {
            return;
        }
        filledUp = fillUp;
    }


    /**
     * Sets the button margin to the saved base plus the nav-bar height, so repeated calls give the
     * same value. The params are changed in place, and nothing here requests a new layout.
     */
    public void onNavBarShow() {
        final String TAG_NAV = "Ui";
        Logger3.debug(TAG_NAV, "onNavBarShow");
        RelativeLayout.LayoutParams actionBtnLayoutParams = (RelativeLayout.LayoutParams)
                floatActionBtn.getLayoutParams();
        actionBtnLayoutParams.bottomMargin = floatActionBtnBottomMargin + HostUtils.getNavBarHeight(getContext());
        // Adjusts the update alert only if it is visible; showUpdateAlertView applies the margin
        // again whenever the alert is shown.
        updateUpdateAlertMargin();
    }

    public void onNavBarHide() {
        final String TAG_NAV = "Ui";
        Logger3.debug(TAG_NAV, "onNavBarHide");
        RelativeLayout.LayoutParams actionBtnLayoutParams = (RelativeLayout.LayoutParams)
                floatActionBtn.getLayoutParams();
        actionBtnLayoutParams.bottomMargin = floatActionBtnBottomMargin;
        updateUpdateAlertMargin();
    }

    /**
     * Chooses the base margin, or the base plus the nav-bar height, from the current bar state.
     * For example, a base of 40 px with a 120 px bar gives 160 px. A hidden prompt is left
     * untouched.
     */
    private void updatePromptMargin() {
        if (promptView != null && promptView.getVisibility() == View.VISIBLE) {
            LayoutParams params = (LayoutParams) promptView.getLayoutParams();
            if (params != null) {
                if (HostUtils.hasNavigationBar(getContext()) && HostUtils.isNavBarShown(getContext())) {
                    params.bottomMargin = promptBottomMargin + HostUtils.getNavBarHeight(getContext());
                } else {
                    params.bottomMargin = promptBottomMargin;
                }

            }
        }
    }

    /**
     * Same rule as the prompt margin, but for the update alert, using its own saved base margin.
     */
    private void updateUpdateAlertMargin() {
        if (updateAlertView != null && updateAlertView.getVisibility() == View.VISIBLE) {
            LayoutParams params = (LayoutParams) updateAlertView.getLayoutParams();
            if (params != null) {
                if (HostUtils.hasNavigationBar(getContext()) && HostUtils.isNavBarShown(getContext())) {
                    Logger3.debug(TAG, "show NavBar mUpdateAlertViewBottomMargin = " + updateAlertBottomMargin + ", height = " + HostUtils.getNavBarHeight(getContext()));
                    params.bottomMargin = updateAlertBottomMargin + HostUtils.getNavBarHeight(getContext());
                } else {
                    params.bottomMargin = updateAlertBottomMargin;
                    Logger3.debug(TAG, "hide navbar mUpdateAlertViewBottomMargin = " + updateAlertBottomMargin);
                }
            }
        }
    }

    /**
     * Only onChanged is overridden, so this reacts to whole-set change notifications from the
     * spliced adapter. With more than one item and a network, both empty views hide at once.
     * Otherwise the check is debounced: any pending MSG_EMPTY_STATE is dropped and a new one is
     * queued for 3 s later, so a burst of changes produces a single refreshEmptyState.
     */
    class AdapterChangedObserver extends RecyclerView.AdapterDataObserver {

        private AdapterChangedObserver() {
        }

        @Override
        public void onChanged() {
            super.onChanged();
            Logger3.debug(TAG, "AdapterChangedObserver onChanged: " + cardRecyclerView.getAdapter().getItemCount());
            if (cardRecyclerView.getAdapter().getItemCount() > 1 && NetworkUtils.isNetworkConnected(HostUtils.getAppContext())) {
                Logger3.info(TAG, "dismiss noNetView and addCardView");
                noNetView.setVisibility(View.GONE);
                addCardView.setVisibility(View.GONE);
            } else {
                mainHandler.removeMessages(MainHandler.MSG_EMPTY_STATE);
                mainHandler.sendEmptyMessageDelayed(MainHandler.MSG_EMPTY_STATE, 3000L);
            }

        }
    }


    /**
     * Adds each vertical delta to scrollLength, clamps the total to 0..newsDistance, and derives a
     * ratio from it; for example, 100 px scrolled with newsDistance 400 gives 0.25. At the very
     * top the length resets to 0, and once news is the first visible item it is pinned to
     * newsDistance, which corrects drift from missed deltas.
     */
    class SuggestScrollListener extends RecyclerView.OnScrollListener {

        private int scrollLength = 0;
        private boolean snapped = false;
        private int lastScrollState;

        private SuggestScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
            final String scrollTag = "Ui";
            if (Logger3.isDebugEnabled()) {
                Logger3.debug(scrollTag, "SuggestScrollListener onScrollStateChanged: " + scrollState);
            }
            // A drag start hides the floating button; later deltas reach its controller through
            // onScrolled.
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING && floatActionBtn != null) {
                floatActionController.hideButton();
            }
            lastScrollState = scrollState;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            final String scrollTag = "Ui";
            if (floatActionController != null) {
                floatActionController.onSizeChanged(dx, dy);
            }
            if (dy != 0) {
                scrollLength += dy;
            }
            // Clamping after each delta keeps the total in range. For example, 380 + 50 with
            // newsDistance 400 stays at 400, and a large upward delta stops at 0.
            scrollLength = Math.min(scrollLength, newsDistance);
            scrollLength = Math.max(0, scrollLength);

            if (Logger3.isDebugEnabled()) {
                Logger3.debug(scrollTag, "CardContainer mScrollLength: " + scrollLength);
            }
            float alpha = 0;
            // A newsDistance of 0 (not yet sampled) leaves the ratio at 0 instead of dividing by
            // zero.
            if (newsDistance != 0) {
                alpha = (float) scrollLength / newsDistance;
            }
            if (Logger3.isDebugEnabled()) {
                Logger3.debug(scrollTag, "CardContainer pow: " + (float) Math.pow(1.0f - alpha, 3) + ", mNewsDistance: " + newsDistance);
            }
            Math.pow(1.0f - alpha, 2);
            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                scrollLength = 0;
            } else if (layoutManager.findFirstVisibleItemPosition() >= getNewsFirstPosition()) {
                scrollLength = newsDistance;
            }
        }

    }

    /**
     * Runs on the main looper and holds the container only weakly, so queued timeouts do not keep
     * a detached container alive. Messages that arrive after the container is collected are
     * ignored.
     */
    static class MainHandler extends Handler {
        private static final int MSG_TIME_OUT = 2;
        private static final int MSG_RESET_PULL_STATUS = 3;
        private static final int MSG_EMPTY_STATE = 4;

        private WeakReference<CardContainer> containerRef;

        private MainHandler(CardContainer container) {
            super(Looper.getMainLooper());
            this.containerRef = new WeakReference<CardContainer>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            CardContainer container = containerRef.get();
            if (container == null) {
                return;
            }
            switch (msg.what) {
                // When the 10-second refresh timeout fires, it shows a failure if news is enabled
                // and completion otherwise. It then reports result 2 and re-checks the empty
                // state.
                case MSG_TIME_OUT:
                    if (SystemUtils.isNewsEnabled(container.getContext())) {
                        container.refreshController.finishLoading(R.string.tips_refresh_bad_request, 2);
                    } else {
                        container.refreshController.finishLoading(R.string.tips_refresh_complete, 1);
                    }
                    container.refreshController.reportRefreshResult(2);
                    container.refreshEmptyState();
                    break;
                // Fires 1 s after finishLoading to collapse the header and allow a new pull, and
                // then re-checks the empty state.
                case MSG_RESET_PULL_STATUS:
                    container.refreshController.resetPullState();
                    container.refreshEmptyState();
                    break;
                case MSG_EMPTY_STATE:
                    container.refreshEmptyState();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Drives the pull-to-refresh header. pullOffset tracks the drag, and pullingDownOnLoading
     * blocks new pulls and refreshes until resetPullState. Indicator status 0, 1, 2 and 3 select
     * the refresh, complete, fail and without-net icons.
     */
    class RefreshController implements CardStateListener, OverScrollStateListener, OverScrollListener {

        private boolean pullingDownOnLoading = false;
        private int pullOffset = 0;
        private int pullThreshold;

        private SharedPreferences prefs = null;

        private LoadingAdapter loadingAdapter;
        private RefreshView loadingHolder;

        private RefreshController(LoadingAdapter adapter, RefreshView holder) {
            this.loadingAdapter = adapter;
            this.loadingHolder = holder;
            // 20 dp in pixels; releasing a drag shorter than this hides the header without
            // refreshing. For example, density 3.0 gives 60 px.
            this.pullThreshold = (int) (getResources().getDisplayMetrics().density * 20f);
        }

        /**
         * The preferences are opened lazily and cached. A missing key yields the default value.
         */
        public String getRefreshToNewsConfig() {
            if (null == prefs) {
                prefs = getContext().getSharedPreferences("getConfig", Context.MODE_PRIVATE);
            }
            return prefs.getString("refresh_to_news", getDefaultValueForRefreshToNews());
        }

        /**
         * While dragging, the header height follows pullOffset; on release (shrinkToBounds) it
         * wraps its content. This method only ever turns visibility on, and only for a positive
         * offset.
         */
        private void showLoadingStatus(boolean shrinkToBounds) {
            if (pullOffset > 0) {
                loadingAdapter.setVisible(true);
            }
            if (shrinkToBounds) {
                loadingAdapter.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                loadingAdapter.setHeight(pullOffset);
            }
        }

        /**
         * Does nothing while a refresh is running or when there is no network. Old timeout and
         * reset messages are removed before the new 10 s timeout is queued, so at most one timeout
         * is pending; onRefresh or the timeout then ends the loading.
         */
        private void startLoading() {
            if (!pullingDownOnLoading && HostUtils.isNetworkConnected(HostUtils.getAppContext())) {
                pullingDownOnLoading = true;
                mainHandler.removeMessages(MainHandler.MSG_TIME_OUT);
                mainHandler.removeMessages(MainHandler.MSG_RESET_PULL_STATUS);
                //超时时间为10秒
                final int timeOutMsgTime = 10000;
                mainHandler.sendEmptyMessageDelayed(MainHandler.MSG_TIME_OUT, timeOutMsgTime);
                loadingHolder.setRefreshText(R.string.tips_on_loading);
                loadingHolder.startRotation();
                CardModel.getInstance().requestManualRefresh();
            }
        }

        /**
         * Shows the final text and icon, cancels the timeout, and schedules MSG_RESET_PULL_STATUS
         * 1 s later. pullingDownOnLoading stays true until that reset runs, so pulls in the
         * meantime neither move the header nor start another refresh.
         */
        private void finishLoading(int tipsRes, int status) {
            loadingHolder.setRefreshText(tipsRes);
            loadingHolder.stopRotation();
            updateIndicator(status);
            mainHandler.removeMessages(MainHandler.MSG_TIME_OUT);
            mainHandler.removeMessages(MainHandler.MSG_RESET_PULL_STATUS);
            final int removeMsgTime = 1000;
            mainHandler.sendEmptyMessageDelayed(MainHandler.MSG_RESET_PULL_STATUS, removeMsgTime);
        }

        /**
         * Text colour follows the status bar style: black for light, and white for dark or for any
         * style that is neither. The icon is then reset to status 0.
         */
        private void resetIndicator() {
            if (loadingHolder == null) {
                return;
            }
            if (statusBarStyle.isDark()) {
                loadingHolder.setRefreshTextColor(Color.WHITE);
            } else if (statusBarStyle.isLight()) {
                loadingHolder.setRefreshTextColor(Color.BLACK);
            } else {
                loadingHolder.setRefreshTextColor(Color.WHITE);
            }
            updateIndicator(0);
        }

        /**
         * Uses the same style rule as the text colour: white icons unless the style is light.
         */
        private void updateIndicator(int status) {
            if (statusBarStyle.isDark()) {
                setWhiteIndicator(status);
            } else if (statusBarStyle.isLight()) {
                setBlackIndicator(status);
            } else {
                setWhiteIndicator(status);
            }
        }

        private void setBlackIndicator(int status) {
            switch (status) {
                case 0:
                    loadingHolder.setRefreshIcon(R.mipmap.load_refresh_black);
                    break;
                case 1:
                    loadingHolder.setRefreshIcon(R.mipmap.load_complete_black);
                    break;
                case 2:
                    loadingHolder.setRefreshIcon(R.mipmap.load_fail_black);
                    break;
                case 3:
                    loadingHolder.setRefreshIcon(R.mipmap.load_without_net_black);
                    break;
                default:
                    break;
            }
        }

        private void setWhiteIndicator(int status) {
            switch (status) {
                case 0:
                    loadingHolder.setRefreshIcon(R.mipmap.load_refresh_white);
                    break;
                case 1:
                    loadingHolder.setRefreshIcon(R.mipmap.load_complete_white);
                    break;
                case 2:
                    loadingHolder.setRefreshIcon(R.mipmap.load_fail_white);
                    break;
                case 3:
                    loadingHolder.setRefreshIcon(R.mipmap.load_without_net_white);
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends the analytics event from the card thread pool. The result codes used by callers
         * are 1 for success, 2 for failure or timeout, and 3 for no network.
         */
        private void reportRefreshResult(final int result) {
            CardThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> event = new HashMap<>();
                    event.put("result", String.valueOf(result));
                    Analytics.onEvent(HostUtils.getAppContext(), "refresh", event);
                }
            });
        }

        /**
         * Clears the loading flag so the next pull can refresh, stops the spinner, and hands the
         * loading adapter to animateOffset to move the header back.
         */
        private void resetPullState() {
            pullingDownOnLoading = false;
            loadingHolder.stopRotation();
            loadingHolder.animateOffset(loadingAdapter);
        }

        @Override
        public void onOverScrollUpdate(OverScrollHelper controller, int state, float offset) {
            if (Logger3.isVerboseEnabled()) {
                Logger3.verbose("Ui", "onOverScrollUpdate() offset: " + offset + ", state: " + state + ", " + pullOffset + ", mPullDownOnLoading: " + pullingDownOnLoading);
            }
            if (offset > 0) {
                if (pullingDownOnLoading) {
                    return;
                }
                pullOffset = (int) offset;
                // 根据状态栏风格修改指示器的风格
                updateIndicator(0);
                if (TextUtils.equals(getRefreshToNewsConfig(), getDefaultValueForRefreshToNews()) || PullDownGuard.isActive()) {
                    loadingHolder.setRefreshText(R.string.tips_pull_down_to_refresh);
                } else {
                    loadingHolder.setRefreshText(R.string.tips_pull_down_refresh_to_news);
                }
                loadingHolder.rotateTo(pullOffset);
                showLoadingStatus(false);
            }
        }

        @Override
        public void onOverScrollStateChange(OverScrollHelper controller, int oldStatus, int newStatus) {
            if (Logger3.isDebugEnabled()) {
                Logger3.debug("Ui", "onOverScrollStateChange() oldState: " + oldStatus + ", newState: " + newStatus + ", mPullDownOnLoading: " + pullingDownOnLoading);
            }
            if (oldStatus == OverScrollHelper.STATE_IDLE) {
                // reset indicator
                resetIndicator();
            }
            if (newStatus == OverScrollHelper.STATE_DRAG_START_SIDE && oldStatus == OverScrollHelper.STATE_IDLE) {
                // Nothing to do
            } else if (newStatus == OverScrollHelper.STATE_IDLE && loadingAdapter.isVisible()) {
                if (pullOffset < pullThreshold && !pullingDownOnLoading) {
                    loadingAdapter.setVisible(false);
                    return;
                }
                if (TextUtils.equals(getRefreshToNewsConfig(), "0")) {
                    onPullReleased();
                } else {
                    snapToNews();
                }
            }
        }

        /**
         * pullOffset is zeroed before showLoadingStatus(true), so the header wraps its content.
         * When offline, it sets the loading flag itself, so the no-network result stays until the
         * reset 1 s later, and it reports result 3.
         */
        private void onPullReleased() {
            pullOffset = 0;
            showLoadingStatus(true);
            boolean connected = NetworkUtils.isNetworkConnected(HostUtils.getAppContext());
            if (connected && !pullingDownOnLoading) {
                startLoading();
            } else if (!connected && !pullingDownOnLoading) {
                pullingDownOnLoading = true;
                finishLoading(R.string.network_unavailable, 3);
                reportRefreshResult(3);
            }
        }

        /**
         * Resets the header at once, smoothly scrolls to the last item after 100 ms and requests a
         * manual refresh after 600 ms, both through the main handler. It then logs a news_snap
         * event on the card thread pool.
         */
        private void snapToNews() {
            if (Logger3.isDebugEnabled()) {
                Logger3.debug("Ui", "onOverScrollStateChange snapToNews");
            }
            resetPullState();
            final int snapTime = 100;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardRecyclerView.smoothScrollToPosition(cardRecyclerView.getAdapter().getItemCount() - 1);
                }
            }, snapTime);
            final int requestTime = 600;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CardModel.getInstance().requestManualRefresh();
                }
            }, requestTime);
            // Report news snap
            CardThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, String> event = new HashMap<>();
                    event.put("type", "1");
                    Analytics.onEvent(HostUtils.getAppContext(), "news_snap", event);
                }
            });
        }

        @Override
        public void onRefresh(final boolean success) {
            mainHandler.removeMessages(MainHandler.MSG_TIME_OUT);
            mainHandler.removeMessages(MainHandler.MSG_RESET_PULL_STATUS);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final String TAG_UI = "Ui";
                    if (Logger3.isDebugEnabled()) {
                        Logger3.debug(TAG_UI, "CardContainer onRefresh(): " + success);
                    }
                    if (success) {
                        finishLoading(R.string.tips_refresh_complete, 1);
                        reportRefreshResult(1);
                    } else {
                        if (SystemUtils.isNewsEnabled(getContext())) {
                            finishLoading(R.string.tips_refresh_bad_request, 2);
                        } else {
                            finishLoading(R.string.tips_refresh_complete, 1);
                        }
                        reportRefreshResult(2);
                    }
                }
            });
        }

    }

    //流量提示弹框
    public void showMobileNetAlertView() {
        // The null check makes this a no-op before initView has looked the view up.
        Logger3.debug(TAG, "showMobileNetAlertView");
        if (mobileNetAlertView != null) {
            mobileNetAlertView.setVisibility(View.VISIBLE);
        }
    }

    public void closeMobileNetAlertView() {
        Logger3.debug(TAG, "closeMobileNetAlertView");
        if (mobileNetAlertView != null) {
            mobileNetAlertView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier download listener; before initView the call is ignored.
     */
    public void setMobileNetAlertDownloadListener(OnClickListener listener) {
        if (mobileNetDownloadTv != null) {
            mobileNetDownloadTv.setOnClickListener(listener);
        }
    }

    /**
     * Passes the half-screen flag to the search bar controller, if it has been created.
     */
    public void setSearchBackBtnBackground(boolean haveBackground) {
        if (searchBarController != null) {
            searchBarController.onHalfScreenChanged(haveBackground);
        }
    }

    /**
     * Passes both flags to the floating button controller, if it has been created.
     */
    public void switchDrawable(boolean isHalfOn, boolean needSwitch) {
        if (floatActionController != null) {
            floatActionController.setHalfScreen(isHalfOn, needSwitch);
        }
    }

    /**
     * Reads the root view's system UI flags and toggles only LIGHT_STATUS_BAR, keeping the other
     * flags. The flag is set for a light style, which gives dark status icons, and cleared for
     * dark or any other style.
     */
    public void updateStatusBar() {
        StatusBarStyle statusBarStyle = StatusBarStyle.getInstance(HostUtils.getAppContext());
        View view = getRootView();
        int sysUiVis = view.getSystemUiVisibility();

        if (statusBarStyle.isDark()) {
            sysUiVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (statusBarStyle.isLight()) {
            sysUiVis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            sysUiVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        view.setSystemUiVisibility(sysUiVis);
    }

    /**
     * Does nothing until the floating button controller exists.
     */
    public void updateFloatActionBtnMargin() {
        if (floatActionController == null) {
            return;
        }
        floatActionController.updateMargins();
    }

    /**
     * The two compared literals differ, so this returns "1".
     */
    private String getDefaultValueForRefreshToNews() {
        if (TextUtils.equals("legacy", "cherry")) {
            return "0";
        } else {
            return "1";
        }
    }

    /**
     * True only when the update alert is visible and its isShowMonetAlert check also passes.
     */
    public boolean isShowMonetAlert() {
        return updateAlertView != null && updateAlertView.getVisibility() == View.VISIBLE
                && updateAlertView.isShowMonetAlert();
    }

    /**
     * Visibility is set before updateUpdateAlertMargin, because that method ignores a hidden
     * alert. The status view is switched before the data is applied.
     */
    public void showUpdateAlertView(UpdateAlertView.AlertData data, int alertStatus) {
        Logger3.debug("Ui", "showUpdateAlertView: " + alertStatus);
        if (updateAlertView != null) {
            updateAlertView.setVisibility(View.VISIBLE);
            updateUpdateAlertMargin();
            updateAlertView.switchStatusView(alertStatus);
            updateAlertView.setUpdateAlertData(data);
        }
    }

    /**
     * Hides the alert without resetting its margin; the next show applies the margin again.
     */
    public void closeUpdateAlertView() {
        Logger3.debug("Ui", "closeUpdateAlertView");
        if (updateAlertView != null) {
            updateAlertView.setVisibility(View.GONE);
        }
    }
}
