package com.dalrira.news.view.widget.smarttab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrira.news.view.widget.CueTextView;

import unnamed.StyleConfig;

/**
 * A scrolling strip of tabs, one per page of a ViewPager: each tab shows the page title, the
 * selected one in the selected text colour over an indicator line. A tap selects the page; a tab
 * can carry a red cue dot (CueTextView).
 */
public class SmartTabLayout extends HorizontalScrollView {

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private OnTabClickListener onTabClickListener;
    private ColorStateList tabTextColors;
    private boolean smoothScroll = true;
    private final int tabPadding;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabPadding = dp(12);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Builds one tab per page of the pager's adapter and follows its page changes. */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabStrip.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CueTextView tab = new CueTextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            if (tabTextColors != null) {
                tab.setTextColor(tabTextColors);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTabClickListener != null) {
                        onTabClickListener.onTabClicked(position);
                    }
                    SmartTabLayout.this.viewPager.setCurrentItem(position, smoothScroll);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectTab(viewPager.getCurrentItem());
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.onTabClickListener = listener;
    }

    public void setDefaultTabTextColor(ColorStateList colors) {
        this.tabTextColors = colors;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((CueTextView) tabStrip.getChildAt(i)).setTextColor(colors);
        }
    }

    /** The indicator line's colour; with several colours, tab i takes colour i modulo their count. */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    /**
     * Shows or hides the cue dot of a tab.
     *
     * @return true when the dot changed, false when it already was so or there is no such tab
     */
    public boolean notifyTabCue(boolean show, int position) {
        View tab = tabStrip.getChildAt(position);
        if (!(tab instanceof CueTextView) || ((CueTextView) tab).isCueVisible() == show) {
            return false;
        }
        ((CueTextView) tab).setCueVisibility(show);
        return true;
    }

    /** Applies a theme's horizontal paddings (-1 keeps them) to the tabs. */
    public void notifyTabTheme(StyleConfig.ItemStyle style) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setPadding(style.getPaddingLeft() == -1 ? tab.getPaddingLeft() : style.getPaddingLeft(), 0,
                    style.getPaddingRight() == -1 ? tab.getPaddingRight() : style.getPaddingRight(), 0);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.selected = position;
        tabStrip.invalidate();
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public interface OnTabClickListener {
        void onTabClicked(int position);
    }

    /** The row of tabs; draws the indicator line under the selected one. */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private int[] indicatorColors = {0xFF1E88E5};
        private int selected;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            if (tab == null || indicatorColors.length == 0) {
                return;
            }
            paint.setColor(indicatorColors[selected % indicatorColors.length]);
            canvas.drawRect(tab.getLeft() + tabPadding, getHeight() - dp(2), tab.getRight() - tabPadding,
                    getHeight(), paint);
        }
    }
}
