/*
 * A plain LinearLayout whose only added behaviour is a debug log entry each time it is attached to
 * a window. The two shorter constructors forward to the three-argument one with null attributes
 * and style 0.
 */
package com.dalrira.news.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.Logger3;

/**
 * @describe - 广告容器
 */
public class AdContainer extends LinearLayout {

    public AdContainer(Context context) {
        this(context, null);
    }

    public AdContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger3.debug("AdContainer", "onAttachedToWindow");
    }
}
