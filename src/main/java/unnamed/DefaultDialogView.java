/*
 * Shows a two-button confirmation dialog and routes the clicks to a DialogCallback. launch first
 * tries the styled UpdateDialog. If building or showing it throws, launch builds a plain
 * AlertDialog anchored at the bottom of the screen with a scrollable text body and the same two
 * callbacks. cancel dismisses whichever of the two dialogs is still showing.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultDialogView implements AppStoreLauncher {

    private UpdateDialog dialog;
    private AlertDialog fallbackDialog;


    @Override
    public void launch(Context context, String title, String content, String submit, String cancel, final DialogCallback  callback) {
        try {

            UpdateLogger.trace("DefaultDialogView","showConfirmDialog");
            dialog = new UpdateDialog(context);
            dialog.setTitleText(title);
            dialog.setContentText(content);
            // An empty or null label leaves the dialog's built-in button text in place.
            if (!TextUtils.isEmpty(submit)) {
                dialog.setSubmitText(submit);
            }
            if (!TextUtils.isEmpty(cancel)) {
                dialog.setCancelText(cancel);
            }
            dialog.setListener(new UpdateDialog.ButtonClickListener() {
                @Override
                public void onButtonClick(int type) {
                    // Only the positive and negative buttons are mapped. UpdateDialog's ignore
                    // button stays hidden here because setShowIgnore is never called.
                    if (DialogInterface.BUTTON_POSITIVE == type) {
                        callback.onPositive();

                    } else if (DialogInterface.BUTTON_NEGATIVE == type) {
                        callback.onNegative();


                    }
                }
            });
            dialog.show();
            // Returning here means the fallback below is built only when the styled dialog failed.
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The light device theme is tried first, and the default theme is used if that builder
        // throws.
        try {
            fallbackDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        } catch (Throwable t) {

            fallbackDialog = new AlertDialog.Builder(context).create();
        }

        if (!TextUtils.isEmpty(title)) {
            fallbackDialog.setTitle(title);
        }

        // With back and outside-touch dismissal off, the dialog closes only through one of its
        // buttons, so one callback always fires.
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



        // The body height is capped at 250 dp, e.g. 750 px at density 3. Longer text scrolls
        // through the ScrollingMovementMethod set above.
        contentView.setMaxHeight((int)(250 * density));
        contentView.setTextColor(Color.parseColor("#FF333333"));


        // The padding is 25 dp left, 15 dp top, 25 dp right and none at the bottom, converted to
        // pixels with the screen density.
        fallbackDialog.setView(
                contentView,
                (int) (25 * density),
                (int) (15 * density),
                (int) (25 * density),
                0);
        contentView.setText(content);
        // The system OK and Cancel strings are used unless the caller passed non-empty labels.
        String okayText = context.getString(android.R.string.ok);
        String cancelText = context.getString(android.R.string.cancel);
        if (!TextUtils.isEmpty(submit)) {
            okayText = submit;
        }
        if (!TextUtils.isEmpty(cancel)) {
            cancelText = cancel;
        }
        fallbackDialog.setButton(AlertDialog.BUTTON_POSITIVE, okayText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onPositive();
            }
        });

        fallbackDialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNegative();
            }
        });

        fallbackDialog.show();
    }

    @Override
    public void cancel() {
        if (fallbackDialog != null && fallbackDialog.isShowing()) {
            fallbackDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
