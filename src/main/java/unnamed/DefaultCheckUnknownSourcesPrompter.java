/*
 * Tells the user the app lacks permission to install packages and reports the user's answer to an
 * UpdateStateListener. For an Activity context it shows a DefaultDialogView, whose positive button
 * calls onReady and negative button calls onFailed. For any other context it shows a
 * SuspensionView inside the ViewGroup given to the constructor. cancel closes whichever of the two
 * was created.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.core.update.lib.R;

public class DefaultCheckUnknownSourcesPrompter implements UpdateTrigger {

    private SuspensionView windowPrompter;
    private AppStoreLauncher dialogView;
    private ViewGroup parent;


    public DefaultCheckUnknownSourcesPrompter(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public void check(Context context, UpdateStateListener listener) {
        // A null context, or a finishing Activity below, returns without calling the listener, so
        // the caller gets no callback in those cases.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                UpdateLogger.trace("DefaultCheckUnknownSourcesPrompter","prompt,activity finish");

                return;
            }
            dialogView = new DefaultDialogView();
            // The cancel label is passed as null, so the dialog keeps its own default negative
            // label.
            dialogView.launch(context,context.getString(R.string.update_lable) , context.getString(R.string.has_no_install_permission), context.getString(R.string.to_setting), null,new DialogCallback(){

                @Override
                public void onPositive() {
                    listener.onReady();
                }

                @Override
                public void onNegative() {
                    listener.onFailed();
                }
            });
        } else {

            // Outside an Activity no dialog can be attached, so the floating view hosted by parent
            // is used and receives the listener directly.
            windowPrompter =  new SuspensionView(parent);
            windowPrompter.showCustomView(context,context.getString(R.string.update_lable),context.getString(R.string.has_no_install_permission),context.getString(R.string.to_setting),listener);

        }

    }

    @Override
    public void cancel() {
        if(windowPrompter!=null)
        windowPrompter.dismiss();
        if(dialogView!=null)
        dialogView.cancel();
    }
}
