/*
 * Provides a bottom-anchored, non-cancelable AlertDialog built from the update_lib_custom_dialog
 * layout, with a title, scrollable content and up to three text buttons. The chained setters only
 * store values. onCreate looks up the views, and show re-applies the stored values and sizes the
 * window to nearly the full screen width. Each button click reports a DialogInterface button
 * constant to the ButtonClickListener and then dismisses the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.core.update.lib.R;

public final class UpdateDialog extends AlertDialog implements View.OnClickListener {
    private TextView        titleView;
    private TextView        contentView;
    private TextView        submitView;
    private TextView        cancelView;
    private TextView        ignoreView;
    private ButtonClickListener listener;
    private String titleText;
    private String contentText;
    private String submitText;
    private String cancelText;
    private String ignoreText;
    private boolean hideButtons = false;
    private boolean showIgnore = false;

    public UpdateDialog(Context context) {
        super(context, R.style.update_sdk_dialog);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The width is the screen width minus 16 dp, e.g. 1080 px at density 3 gives 1080 - 48 =
        // 1032 px. It is computed once, at construction.
        dialogWidth = width - (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    private int dialogWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_lib_custom_dialog);
        // Back presses and outside touches are ignored, so the dialog closes only through a button
        // click.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.BOTTOM);

        contentView = (TextView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.tittle);
        submitView = (TextView) findViewById(R.id.submit);
        submitView.setOnClickListener(this);
        cancelView = (TextView) findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        ignoreView = (TextView) findViewById(R.id.ignore);
        ignoreView.setOnClickListener(this);

        contentView.setMovementMethod(new ScrollingMovementMethod());
        contentView.setVerticalScrollBarEnabled(true);
        // The first fill of the views happens here, because the setters run before the views
        // exist.
        refreshViews();
    }

    private void refreshViews() {
        contentView.setText(contentText);
        // Empty or null texts leave the layout's default strings on the views.
        if (!TextUtils.isEmpty(submitText))
            submitView.setText(submitText);
        if (!TextUtils.isEmpty(cancelText))
            cancelView.setText(cancelText);
        if (!TextUtils.isEmpty(ignoreText))
            ignoreView.setText(ignoreText);
        if (!TextUtils.isEmpty(titleText))
            titleView.setText(titleText);
        // Cancel and ignore visibility is reapplied on every refresh.
        ignoreView.setVisibility(showIgnore ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(View.VISIBLE);
        // hideButtons overrides showIgnore, leaving the submit button as the only one visible.
        if (hideButtons) {
            cancelView.setVisibility(View.GONE);
            ignoreView.setVisibility(View.GONE);
        }
    }

    /**
     * With no listener set, clicks still dismiss the dialog but report nothing.
     */
    public void setListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public UpdateDialog setTitleText(String titleText) {
        this.titleText = titleText;

        return this;
    }

    public UpdateDialog setContentText(String contentText) {
        this.contentText = contentText;

        return this;
    }

    public UpdateDialog setSubmitText(String submitText) {
        this.submitText = submitText;

        return this;
    }

    public UpdateDialog setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public UpdateDialog setIgnoreText(String ignoreText) {
        this.ignoreText = ignoreText;
        return this;
    }

    public UpdateDialog setHideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
        return this;
    }

    public UpdateDialog setShowIgnore(boolean showIgnore) {
        this.showIgnore = showIgnore;
        return this;
    }

    @Override
    public void show() {
        // super.show must run first because it triggers onCreate, which creates the views
        // refreshViews uses. The second refresh also picks up setter calls made after an earlier
        // show.
        super.show();
        refreshViews();
        // The width is applied after show, and the height wraps its content.
        getWindow().setLayout(dialogWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Cancel maps to BUTTON_NEGATIVE, submit to BUTTON_POSITIVE and ignore to BUTTON_NEUTRAL.
        int viewId = v.getId();
        if (viewId == R.id.cancel) {
            if (listener != null)
                listener.onButtonClick(DialogInterface.BUTTON_NEGATIVE);
        } else if (viewId == R.id.submit) {
            if (listener != null)
                listener.onButtonClick(DialogInterface.BUTTON_POSITIVE);
        } else if (viewId == R.id.ignore) {
            if (listener != null)
                listener.onButtonClick(DialogInterface.BUTTON_NEUTRAL);
        }

        // Dismissal happens after the listener has run, on every click.
        dismiss();
    }

    /**
     * onButtonClick receives one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE or
     * BUTTON_NEUTRAL.
     */
    public interface ButtonClickListener {
        void onButtonClick(int type);
    }
}
