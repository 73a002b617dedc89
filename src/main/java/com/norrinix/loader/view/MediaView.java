/*
 * Extends the Google Mobile Ads MediaView. It records the layout_width given in XML attributes and
 * can stop touches from reaching child views. The three attribute constructors share one pattern:
 * obtain the styled attributes, read the width, then recycle the array. The context-only
 * constructor leaves the width at 0. Touch blocking needs both setNeedIntercept(true) and
 * setChildClickable(false).
 */
package com.norrinix.loader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.norrinix.common.log.Logger2;
import com.norrinix.loader.R;

public class MediaView extends com.google.android.gms.ads.formats.MediaView{
    private String TAG = "MediaView";
    /**
     * Holds a pixel size, MATCH_PARENT (-1), WRAP_CONTENT (-2), DEFAULT_VALUE when the attribute
     * is absent, or 0 when it was never read.
     */
    private int mWidth;
    /**
     * Value returned by getLayoutDimension when layout_width is missing from the attributes.
     */
    private final int DEFAULT_VALUE = -999;

    // 设置控件是否可以被点击
    private boolean childClickable = true;
    private boolean needIntercept = false;

    public MediaView(Context context) {
        super(context);
    }

    public int getMediaViewWidth() {
        return mWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture away from children. With the defaults (clickable true,
        // intercept false), this always returns false.
        if (needIntercept && !childClickable) {
            return true;
        }
        return false;
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }

    @Deprecated
    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = null;
        try {
            typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.reaper_media_view, 0, 0);
            mWidth = typedArray.getLayoutDimension(
                    R.styleable.reaper_media_view_android_layout_width, DEFAULT_VALUE);
            Logger2.debug(TAG, "MediaView width: " + mWidth);
        } catch (Exception e) {
            Logger2.error(TAG, "getLayoutDimension Exception: " + e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = null;
        try {
            // Passing defStyleAttr lets a theme attribute supply layout_width when the XML does
            // not.
            typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.reaper_media_view, defStyleAttr, 0);
            mWidth = typedArray.getLayoutDimension(
                    R.styleable.reaper_media_view_android_layout_width, DEFAULT_VALUE);
            Logger2.debug(TAG, "MediaView width: " + mWidth);
        } catch (Exception e) {
            Logger2.error(TAG, "getLayoutDimension Exception: " + e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray typedArray = null;
        try {
            // Passing defStyleRes as well lets a style resource supply the width as a last
            // fallback.
            typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.reaper_media_view, defStyleAttr, defStyleRes);
            mWidth = typedArray.getLayoutDimension(
                    R.styleable.reaper_media_view_android_layout_width, DEFAULT_VALUE);
            Logger2.debug(TAG, "MediaView width: " + mWidth);
        } catch (Exception e) {
            Logger2.error(TAG, "getLayoutDimension Exception: " + e);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }
}
