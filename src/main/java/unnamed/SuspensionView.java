/*
 * Shows an update prompt inside a host ViewGroup given at construction, using an inflated layout
 * with a title, content text and cancel, submit and ignore buttons. showUpdateView fills the
 * prompt from an update controller and routes each button to the matching controller callback.
 * showCustomView takes text from the caller and reports to an UpdateStateListener instead. Both
 * replace whatever the container holds and make it visible. Every button first clears and hides
 * the container through removeView, which dismiss also calls, and any failure while building the
 * view is reported as a show error followed by a cancel or failure callback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.core.update.lib.R;
import com.android.core.update.lib.UpdateError;

public final class SuspensionView {
    /**
     * May be null. In that case both show methods log and return without invoking any callback.
     */
    private ViewGroup container;

    public SuspensionView(ViewGroup viewGroup) {
        container = viewGroup;
    }

    public final void showUpdateView(
            Context context, final UpdateDialogController controller) {
        try {
            if (container == null) {
                Logger6.error("SuspensionNotification", "viewGroup is null");
                return;
            }
            Logger6.debug("SuspensionNotification", "show1");
            // Inflated with no parent, so it is attached only when addView runs at the end.
            final View subLayout = LayoutInflater.from(context).inflate(
                    R.layout.update_lib_custom_view, null);
            UpdateInfo2 info = controller.getUpdateInfo();
            String content = info.updateContent;
            final TextView cancel = (TextView) subLayout.findViewById(R.id.cancel);
            final TextView submit = (TextView) subLayout.findViewById(R.id.submit);
            final TextView ignore = (TextView) subLayout.findViewById(R.id.ignore);
            final TextView contentTv = (TextView) subLayout.findViewById(R.id.content);
            final TextView mTittle = (TextView) subLayout.findViewById(R.id.tittle);
            mTittle.setText(context.getString(R.string.update_lable));
            // Uses the update_now string when UpdateHelper reports this info's package as already
            // downloaded, and download_now otherwise.
            submit.setText(UpdateHelper.isDownloaded(context, info) ? context
                    .getString(R.string.update_now) : context.getString(R.string.download_now));
            // A forced update hides both cancel and ignore, leaving submit as the only button. The
            // content is prefixed with the update_tips_1 string on its own line.
            if (info.isForce) {
                cancel.setVisibility(View.GONE);
                ignore.setVisibility(View.GONE);
                contentTv.setText(context.getString(R.string.update_tips_1) + "\n" + content);
            } else {
                // For an optional update, ignore stays visible only when the info is marked
                // ignorable. Cancel is always shown.
                if (!info.isIgnorable) {
                    ignore.setVisibility(View.GONE);
                }
                contentTv.setText(content);
            }
            // Each handler hides the prompt before it notifies the controller, so the callback
            // runs with the container already empty.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    removeView();
                    controller.onCancel();
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    removeView();
                    controller.onConfirm();
                }
            });
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    removeView();
                    controller.onIgnore();
                }
            });
            controller.dismiss();
            Logger6.debug("SuspensionNotification", "initView:" + subLayout);
            // Clearing first keeps at most one prompt in the container when a show method is
            // called again.
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            container.addView(subLayout);
        } catch (Throwable e) {
            e.printStackTrace();
            controller.onError(new UpdateError(UpdateError.SHOW_WINDOWS_MANAGER_ERROR));
            controller.onCancel();
        }
    }

    /**
     * 展示suspension view
     *
     * @param context
     * @param title
     * @param updateInfoText
     * @param options
     * @param listener
     */
    public final void showCustomView(Context context, String title, String updateInfoText,
            String options, final UpdateStateListener listener) {
        try {
            if (container == null) {
                Logger6.error("SuspensionNotification", "viewGroup is null");
                return;
            }
            Logger6.debug("SuspensionNotification", "show2");
            final View subLayout = LayoutInflater.from(context).inflate(
                    R.layout.update_lib_custom_view, null);
            final TextView cancel = (TextView) subLayout.findViewById(R.id.cancel);
            final TextView submit = (TextView) subLayout.findViewById(R.id.submit);
            final TextView ignore = (TextView) subLayout.findViewById(R.id.ignore);
            final TextView contentTv = (TextView) subLayout.findViewById(R.id.content);
            final TextView mTittle = (TextView) subLayout.findViewById(R.id.tittle);
            // In this variant ignore is always hidden, so the user can reach only cancel and
            // submit.
            ignore.setVisibility(View.GONE);
            contentTv.setText(updateInfoText);
            mTittle.setText(title);
            // When options is null or empty, submit keeps the label set in the layout.
            if (!TextUtils.isEmpty(options)) {
                submit.setText(options);
            }
            if (!TextUtils.isEmpty(null)) {
                cancel.setText(null);
            }
            // Cancel maps to onFailed and submit maps to onReady, and each is called after the
            // prompt is removed.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    removeView();
                    listener.onFailed();
                }
            });
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    removeView();
                    listener.onReady();
                }
            });
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    removeView();
                }
            });
            Logger6.debug("SuspensionNotification", "initView:" + subLayout);
            container.removeAllViews();
            container.setVisibility(View.VISIBLE);
            container.addView(subLayout);
        } catch (Throwable e) {
            e.printStackTrace();
            // Failures are reported as SHOW_WINDOWS_MANAGER_ERROR followed by onFailed, the same
            // outcome as pressing cancel.
            listener.onError(new UpdateError(UpdateError.SHOW_WINDOWS_MANAGER_ERROR));
            listener.onFailed();
        }
    }

    /**
     * 取消控件
     */
    public final void dismiss() {
        removeView();
    }

    /**
     * 删除view
     *
     */
    final void removeView() {
        // Errors while detaching are logged and swallowed. This lets a button handler still reach
        // its callback after calling this.
        try {
            if (container != null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            Logger6.error("SuspensionNotification", "removeWndView Throwable " + e.getMessage());
        }
    }
}
