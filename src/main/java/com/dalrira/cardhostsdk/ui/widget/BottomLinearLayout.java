/*
 * A LinearLayout that moves itself down until its bottom edge meets its parent's bottom, by laying
 * itself out again from inside onLayout.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import unnamed.Logger3;

/**
 * 贴近底部的线性容器
 */
public class BottomLinearLayout extends LinearLayout {
    public BottomLinearLayout(Context context) {
        super(context);
    }

    public BottomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (Logger3.isVerbose()) {
            Logger3.verbose("Ui", "Bottom layout start., b: " + b + ", t: " + t);
        }

        int dis;
        ViewGroup parent = (ViewGroup) getParent();
        // Example: parent height 1920 and b 1500 give dis 420 and layout(l, t + 420, r, 1920);
        // that call re-enters onLayout with b 1920, dis 0, and the children are laid out there. A
        // missing parent, or a view already reaching past the bottom, gives 0.
        dis = Math.max(0, parent == null ? 0 : parent.getHeight() - b);

        if (dis > 0) {
            layout(l, t + dis, r, b + dis);
        } else {
            super.onLayout(changed, l, t, r, b);
        }
    }
}
