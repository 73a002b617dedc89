/*
 * Base view for search result cards: a vertical layout with a rounded background and a two-part
 * title row, below which subclasses add their own content and bind data through setData. A click
 * on the right title is routed by the left title's text, either straight to an app launch or to
 * one of two optional listeners. Pause and resume are passed on to direct child views that
 * implement Pausable, and a small holder type wraps a card reference.
 */
package com.qihoo.globalsearch.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.globalsearch.R;

import unnamed.CardFlowAdapter;
import unnamed.GlobalSearchConstants;
import unnamed.Pausable;
import unnamed.ClickTracker;
import unnamed.AppLauncher;
import unnamed.DimenUtils;

public abstract class AbstractCard<T> extends LinearLayout implements View.OnClickListener, Pausable {
    /**
     * Shared by every card, and each initView overwrites both with 3 dp in pixels, so the starting
     * value of 9 only holds until the first card is built.
     */
    public static int leftMargin = 9;
    public static int rightMargin = 9;

    protected TextView titleLeft;
    protected TextView titleRight;
    protected int defaultHeight = 30;
    public CardFlowAdapter.CardSupporter supporter;
    private int location;
    private long dataId;
    private OpenInAppListener openInAppListener;
    private HistoryCleanListener historyCleanListener;

    public AbstractCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AbstractCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AbstractCard(Context context) {
        super(context);
        initView();
    }

    /**
     * Runs from every constructor, so an override in a subclass runs before that subclass's field
     * initializers. The base layout is inflated first so the title views exist for findViewById
     * here and for setData later.
     */
    protected void initView() {
        inflate(getContext(), R.layout.g_card_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.container_corner);
        titleLeft = (TextView) findViewById(R.id.tv_left_title);
        titleRight = (TextView) findViewById(R.id.tv_right_title);
        // Sends right-title clicks to onClick below until a subclass or setAction replaces this
        // listener.
        titleRight.setOnClickListener(this);
        leftMargin = DimenUtils.dpToPx(getContext(), 3.0f);
        rightMargin = DimenUtils.dpToPx(getContext(), 3.0f);
    }

    public abstract void setData(int location, T data);


    protected void setLocation(int location) {
        this.location = location;
    }

    public int getLocation() {
        return location;
    }

    protected void setDataId(long id) {
        this.dataId = id;
    }

    public long getDataId() {
        return dataId;
    }

    public void setSupporter(CardFlowAdapter.CardSupporter supporter) {
        this.supporter = supporter;
    }

    public void setTilte(String title) {
        titleLeft.setText(title);
    }

    public void setAction(OnClickListener action) {
        titleRight.setOnClickListener(action);
    }

    /**
     * Picks the action from the left title text. The contact label launches a fixed contacts
     * package and the SMS label launches a messaging app. The search-history and recommended-app
     * strings fire their listeners. Any other title, or an empty one, does nothing.
     */
    @Override
    public void onClick(View v) {
        if (titleLeft == null || TextUtils.isEmpty(titleLeft.getText())) {
            return;
        }
        String label = titleLeft.getText().toString();
        if (label.equals(GlobalSearchConstants.CONTACT_LABEL)) {
            ClickTracker.onContactTitleClick();
            AppLauncher.launchApp(getContext(), "com.dalrira.android.contacts");
        } else if (label.equals(GlobalSearchConstants.SMS_LABEL)) {
            ClickTracker.onSmsTitleClick();
            // Uses the first messaging package when it is installed and otherwise falls back to a
            // second one.
            if (AppLauncher.isAppInstalled(getContext(), "com.android.mms")) {
                AppLauncher.launchApp(getContext(), "com.android.mms");
            } else {
                AppLauncher.launchApp(getContext(), "com.google.android.apps.messaging");
            }
        } else if (label.equals(getResources().getString(R.string.search_history))) {
            // The listener is optional, and when none is set the click is ignored.
            if (historyCleanListener != null) {
                historyCleanListener.onHistoryClean();
            }
        } else if (label.equals(getResources().getString(R.string.recommand_app))){
            if (openInAppListener != null) {
                openInAppListener.onOpenInApp();
            }
        }
    }

    @Override
    public void onResume() {
        // Checks only direct children, so a Pausable nested inside a child that is not Pausable is
        // not reached.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof Pausable) {
                ((Pausable) view).onResume();
            }
        }
    }

    @Override
    public void onPause() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof Pausable) {
                ((Pausable) view).onPause();
            }
        }
    }

    /**
     * These are empty hooks for subclasses to override.
     */
    public void onAttachToWindow() {
    }

    public void onDetachToWindow() {
    }

    public void onDestroy() {
    }

    // Holds a reference to a card.
    public static class CardRef {
        private AbstractCard card;

        /**
         * The constructor is private, so instances come only from wrap.
         */
        private CardRef(AbstractCard card) {
            this.card = card;
        }

        public AbstractCard getCard() {
            return card;
        }

        public static CardRef wrap(AbstractCard card) {
            return new CardRef(card);
        }
    }

    public interface OpenInAppListener {
        void onOpenInApp();
    }

    public interface HistoryCleanListener {
        void onHistoryClean();
    }

    public void setOnOpenInAppListener(OpenInAppListener l) {
        openInAppListener = l;
    }

    public void setOnHistoryCleanListener(HistoryCleanListener l) {
        historyCleanListener = l;
    }
}
