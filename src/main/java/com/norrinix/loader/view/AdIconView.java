/*
 * A RelativeLayout subtype with no behavior of its own that gives ad icon content a distinct view
 * type. Each constructor only forwards to its superclass.
 */
package com.norrinix.loader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdIconView extends RelativeLayout {
    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, hence the Lollipop
     * target.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
