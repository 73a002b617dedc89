/*
 * A vertical LinearLayout that holds search results; each constructor sets the vertical
 * orientation, which replaces any orientation given in XML.
 */
package com.qihoo.globalsearch.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 搜索结果展示容器
 */
public class SearchResultLayout extends LinearLayout {
    public SearchResultLayout(Context context) {
        super(context);

        initOrientation();
    }

    public SearchResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initOrientation();
    }

    public SearchResultLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initOrientation();
    }

    private void initOrientation() {
        setOrientation(LinearLayout.VERTICAL);
    }
}
