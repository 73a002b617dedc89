/*
 * A view styled like an AlertDialog. After inflation it binds the title, message and first two
 * buttons, and hides the custom panel and third button; apply then fills them from AlertParams.
 * The negative button's listener also serves as the cancel action: it runs on cancel(), on a touch
 * release this view handles itself, and on detach from the window.
 */
package com.dalrira.cardhostsdk.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrira.cardhostsdk.R;

import unnamed.Logger3;

/**
 * 仿AlertDialog样式的提示视图
 */
public class PromptView extends RelativeLayout {
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    public PromptView(Context context) {
        super(context);
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must contain every id looked up here, since the results are used without null
        // checks; apply relies on these fields, so it must follow inflation.
        titleView = (TextView) findViewById(R.id.alertTitle);
        messageView = (TextView) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.button1);
        negativeButton = (Button) findViewById(R.id.button2);
        // 自行指定
        findViewById(R.id.customPanel).setVisibility(GONE);

        // 三按钮
        findViewById(R.id.button3).setVisibility(GONE);
        findViewById(R.id.buttonDivider2).setVisibility(GONE);
    }

    public void apply(AlertParams p) {
        // A non-empty string takes priority; otherwise the resource id is used, so AlertParams
        // should supply one of the two.
        if (TextUtils.isEmpty(p.title)) {
            titleView.setText(p.titleResId);
        } else {
            titleView.setText(p.title);
        }

        if (TextUtils.isEmpty(p.message)) {
            messageView.setText(p.messageResId);
        } else {
            messageView.setText(p.message);
        }

        // 在LinearLayout中居中
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                findViewById(R.id.title_template).getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;

        // A button is shown only when its label id is positive; otherwise it is hidden and keeps
        // whatever listener it had.
        if (p.positiveButtonResId > 0) {
            positiveButton.setText(p.positiveButtonResId);
            positiveButton.setOnClickListener(p.positiveListener);
            positiveButton.setVisibility(VISIBLE);
        } else {
            positiveButton.setVisibility(GONE);
        }

        if (p.negativeButtonResId > 0) {
            negativeButton.setText(p.negativeButtonResId);
            negativeButton.setOnClickListener(p.negativeListener);
            negativeButton.setVisibility(VISIBLE);
        } else {
            negativeButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "on prompt view detached from window.");
        }
        super.onDetachedFromWindow();
        // Removing the view acts as a cancel; if the negative listener itself removes the view, it
        // runs a second time from here.
        negativeButton.callOnClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch reaching this view, so views behind it get none; a
        // release on any part not handled by a child cancels.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            negativeButton.callOnClick();
        }
        return true;
    }

    /**
     * 取消提示框，执行negative按钮行为
     */
    public void cancel() {
        negativeButton.callOnClick();
    }

    public static class AlertParams {
        public int titleResId;
        public String title;
        public int messageResId;
        public String message;

        public int positiveButtonResId;
        public View.OnClickListener positiveListener;
        public int negativeButtonResId;
        public View.OnClickListener negativeListener;
    }
}
