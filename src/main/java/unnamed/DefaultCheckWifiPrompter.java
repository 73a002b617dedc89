/*
 * Shows the to_download_in_wifi_tips message under the update label and reports the user's answer
 * to an UpdateStateListener. An Activity context gets a DefaultDialogView mapping positive to
 * onReady and negative to onFailed. Other contexts get a SuspensionView in the constructor's
 * ViewGroup. cancel closes whichever view exists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.android.core.update.lib.R;

public class DefaultCheckWifiPrompter implements UpdateTrigger {

    private SuspensionView windowPrompter;
    private AppStoreLauncher dialogView;
    private ViewGroup parent;
    public DefaultCheckWifiPrompter(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public void check(Context context, UpdateStateListener listener) {
        // A null context or a finishing Activity returns without any listener callback.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                UpdateLogger.trace("DefaultCheckWifiPrompter","prompt,activity finish");

                return;
            }
            dialogView = new DefaultDialogView();
                // Both the submit and cancel labels are null, so both buttons keep their default
                // texts.
                dialogView.launch(context,context.getString(R.string.update_lable),context.getString(R.string.to_download_in_wifi_tips),null,null,new DialogCallback(){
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

            // A non-Activity context uses the floating view hosted by parent, which gets the
            // listener itself.
            windowPrompter =  new SuspensionView(parent);
            windowPrompter.showCustomView(context,context.getString(R.string.update_lable),context.getString(R.string.to_download_in_wifi_tips),null,listener);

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
