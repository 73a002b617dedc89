package unnamed;

import android.content.DialogInterface;

public class UpdateDialogClickListener implements DialogInterface.OnClickListener {

    private final UpdateDialogController controller;
    private final boolean dismissOnClick;

    public UpdateDialogClickListener(UpdateDialogController controller, boolean dismissOnClick) {
        this.controller = controller;
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive confirms, negative (Cancel) cancels and neutral (Ignore) ignores, as the
        // prompter labels them; any other button value calls nothing on the controller.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                controller.onConfirm();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                controller.onCancel();
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                controller.onIgnore();
                break;
        }
        // Dismissal runs after the controller call, whichever button was pressed.
        if (dismissOnClick) {
            dialog.dismiss();
        }
    }
}
