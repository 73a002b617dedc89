/*
 * Asks, on the main thread, whether to download without Wi-Fi, using the inline Wi-Fi prompter
 * when an Activity is attached or the dialog activity otherwise, and starts the controller's
 * download on confirmation.
 */
package unnamed;

import com.android.core.update.lib.UpdateError;

final class WifiPromptRunnable implements Runnable{

    final DefaultUpdateController controller;
    WifiPromptRunnable(DefaultUpdateController controller){
        this.controller = controller;
    }
    @Override
    public void run() {
        // Context is null after onDestroy, so nothing is shown for a torn-down controller.
        if (controller.context == null) return;
        if (controller.isActivityGone()) {
            controller.showDialogActivity("DIALOG_TYPE_WIFI_TYPE");
            return;
        }
        if (controller.wifiDialog == null) {
            controller.wifiDialog = new DefaultCheckWifiPrompter(controller.dialogContainer);
        }
        controller.wifiDialog.check(controller.context, new UpdateStateListener() {
            @Override
            public void onReady() {
                controller.doDownload();
            }

            @Override
            public void onFailed() {
                UpdateLogger.info("UpdateController", "cancel");
                // Declining reaches the dialog listener as a failure, the same as a cancel click.
                if (controller.dialogController != null) controller.dialogController.onFailure();
            }

            @Override
            public void onError(UpdateError error) {
                controller.onError(error);
            }
        });
    }
}
