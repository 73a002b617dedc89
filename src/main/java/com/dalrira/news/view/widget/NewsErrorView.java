/*
 * Inflates an error-state layout into this frame and offers show methods for an empty result, a
 * network failure and a failed request. Each of them makes the view visible, takes focus and sets
 * its text, and the error variants also set the icon. A click anywhere on the view, not only on
 * the retry label, goes to the registered OnRetryClickListener; with none set, the click is only
 * logged.
 */
package com.dalrira.news.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrira.news.R;

import unnamed.Logger3;
import unnamed.ResUtils;

/**
 * @describe - 错误状态视图
 */
public class NewsErrorView extends FrameLayout {

    private OnRetryClickListener retryListener;
    private ImageView iconView;
    private TextView reasonView;
    private TextView retryView;

    public NewsErrorView(Context context) {
        this(context, null);
    }

    public NewsErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.qk_news_sdk_layout_area_error, this);
        initViews();
    }

    private void initViews() {
        iconView = findViewById(R.id.imgIcon);
        reasonView = findViewById(R.id.txtReason);
        retryView = findViewById(R.id.retryText);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger3.debug("NewsErrorView", "onClick");
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    /**
     * Only makes the view visible and focused; the text, icon and label keep whatever the last
     * show call set.
     */
    public void show() {
        setVisibility(VISIBLE);
        requestFocus();
    }

    public void showNoDataView() {
        setVisibility(VISIBLE);
        iconView.setVisibility(GONE); //空数据不显示图标
        retryView.setVisibility(GONE); //空数据不需要显示重试
        requestFocus();
        reasonView.setText(ResUtils.getString(getContext(), R.string.tips_refresh_no_data, new Object[0]));
    }

    public void showBadNetError() {
        setVisibility(VISIBLE);
        // Both error variants make the icon and retry label visible again, because an earlier
        // showNoDataView may have hidden them.
        iconView.setVisibility(VISIBLE);
        retryView.setVisibility(VISIBLE);
        requestFocus();
        reasonView.setText(ResUtils.getString(getContext(), R.string.tips_error_bad_net, new Object[0]));
        iconView.setImageResource(R.drawable.news_sdk_icon_bad_net);
    }

    public void showBadRequestError() {
        setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
        retryView.setVisibility(VISIBLE);
        requestFocus();
        reasonView.setText(ResUtils.getString(getContext(), R.string.tips_error_bad_request, new Object[0]));
        iconView.setImageResource(R.drawable.news_sdk_icon_request_failed);
    }

    /**
     * Hides the view and frees its layout space; the listener and content stay as they are.
     */
    public void gone() {
        setVisibility(GONE);
    }

    /**
     * Replaces any earlier listener; null turns a click into a log entry only. Returns this for
     * chaining.
     */
    public NewsErrorView setOnRetryClickListener(OnRetryClickListener listener) {
        retryListener = listener;
        return this;
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

}
