/*
 * Presents a found update and forwards the user's choice to an UpdateDialogController. start picks
 * the view from the context. An Activity gets the styled UpdateDialog, or a plain AlertDialog if
 * that throws, and any other context gets a SuspensionView in the constructor's ViewGroup. Forced
 * updates show only a confirm button and an extra notice line. Otherwise a cancel button is
 * offered, plus an ignore button when the update is ignorable. Both dialog paths call
 * controller.dismiss just before show, and cancel closes whatever is still open.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.core.update.lib.R;

public class DefaultUpdatePrompter implements UpdateFlowStarter {
    private SuspensionView windowPrompter;
    private UpdateDialog dialog;
    private AlertDialog fallbackDialog;
    private ViewGroup parent;

    public DefaultUpdatePrompter(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public void start(Context context, UpdateDialogController controller) {
        // A null context or a finishing Activity returns without any controller callback.
        if (context == null) {
            return;
        }
        UpdateInfo2 info = controller.getUpdateInfo();
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                UpdateLogger.trace("DefaultUpdatePrompter","prompt,activity finish");

                return;
            }
            try {
                // If anything in the styled path throws, the same update is shown with the plain
                // fallback dialog instead.
                showDialog(context, controller);
            } catch (Throwable t) {
                t.printStackTrace();
                showFallbackDialog(context, info, controller);
            }
        } else {

            windowPrompter =  new SuspensionView(parent);
            windowPrompter.showUpdateView(context,controller);

        }

    }

    private void showDialog(final Context context, final UpdateDialogController controller) {
        UpdateLogger.trace("DefaultUpdatePrompter","showDialog");
        showCustomDialog(context, controller);
    }

    private void showCustomDialog(final Context context, final UpdateDialogController controller) {
        UpdateLogger.trace("DefaultUpdatePrompter","showCustomDialog");
        UpdateInfo2 info = controller.getUpdateInfo();
        // The update content becomes the body text, while the dialog title is always the fixed
        // update label.
        String title = info.updateContent;
        dialog = new UpdateDialog(context);
        dialog.setTitleText(context.getString(R.string.update_lable));
        String    buttonText;
        // The confirm label depends on whether the update file is already present: update_now if
        // it is, download_now if not.
        if (UpdateHelper.isDownloaded(context, info)) {
            buttonText = context.getString(R.string.update_now);
        } else {
            buttonText = context.getString(R.string.download_now);
        }
        // A forced update puts the update_tips_1 line above the content and sets no cancel or
        // ignore text.
        if (info.isForce) {
            dialog.setContentText(context.getString(R.string.update_tips_1)+"\n"+title);
        } else {
            //更新内容
            dialog.setContentText(title);
            dialog.setCancelText(context.getString(android.R.string.cancel));
            //忽略此版本
            if(info.isIgnorable)
                dialog.setIgnoreText(context.getString(R.string.update_ignore));
            // setShowIgnore is only set for non-forced updates. For forced ones, setHideButtons
            // below hides cancel and ignore anyway.
            dialog.setShowIgnore(info.isIgnorable);
        }


        dialog.setHideButtons(info.isForce);

        dialog.setSubmitText(buttonText);
        dialog.setListener(new UpdateDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(int type) {
                // Positive maps to onConfirm, neutral (ignore) to onIgnore and negative to
                // onCancel. UpdateDialog dismisses itself after any of these.
                if (DialogInterface.BUTTON_POSITIVE == type) {
                    controller.onConfirm();

                } else if (UpdateDialog.BUTTON_NEUTRAL == type) {


                    controller.onIgnore();


                } else if (DialogInterface.BUTTON_NEGATIVE == type) {

                    controller.onCancel();

                }
            }
        });
        // The controller is dismissed just before the dialog appears, matching the fallback path.
        controller.dismiss();
        dialog.show();
    }


    private void showFallbackDialog(Context context, UpdateInfo2 info, final UpdateDialogController controller) {
        UpdateLogger.trace("DefaultUpdatePrompter","showDefaultDialog");
        String title = info.updateContent;
        try {
            fallbackDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        } catch (Throwable t) {

            fallbackDialog = new AlertDialog.Builder(context).create();
        }


        fallbackDialog.setTitle(context.getString(R.string.update_lable));


        fallbackDialog.setCancelable(false);
        fallbackDialog.setCanceledOnTouchOutside(false);
        fallbackDialog.getWindow().setGravity(Gravity.BOTTOM);


        //这里以代码的方式动态为AlertDialog添加内容，当然也可以通过在XML中编写代码
        float density = context.getResources().getDisplayMetrics().density;
        TextView contentView = new TextView(context);
        contentView.setMovementMethod(new ScrollingMovementMethod());
        contentView.setVerticalScrollBarEnabled(true);
        contentView.setTextSize(14);
        contentView.setLineSpacing(10F, 1.0F);



        contentView.setMaxHeight((int)(250 * density));
        contentView.setTextColor(Color.parseColor("#FF333333"));


        fallbackDialog.setView(
                contentView,
                (int) (25 * density),
                (int) (15 * density),
                (int) (25 * density),
                0);

        // One listener instance handles every button of the fallback dialog.
        UpdateDialogClickListener noticeListener = new UpdateDialogClickListener(controller, true);
        if (info.isForce) {
            contentView.setText(context.getString(R.string.update_tips_1)+"\n"+title);
            // For a forced update only the positive button with the system OK label is added.
            // Because the dialog is not cancelable, that button is the only way out.
            fallbackDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), noticeListener);
        } else {
            contentView.setText(title);
            String    buttonText;
            if (UpdateHelper.isDownloaded(context, info)) {
                buttonText = context.getString(R.string.update_now);
            } else {
                buttonText = context.getString(R.string.download_now);
            }
            fallbackDialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, noticeListener);
            fallbackDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), noticeListener);
            // The ignore button is added only for ignorable updates, mirroring the styled dialog.
            if (info.isIgnorable) {
                fallbackDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.update_ignore), noticeListener);
            }
        }
        controller.dismiss();
        fallbackDialog.show();
    }


    @Override
    public void cancel() {
        // Each view is closed independently, since start may have created any one of them.
        if (windowPrompter!=null ){
            windowPrompter.dismiss();
        }

        if (fallbackDialog != null && fallbackDialog.isShowing()) {
            fallbackDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
