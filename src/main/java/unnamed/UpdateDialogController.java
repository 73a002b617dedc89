package unnamed;

/**
 * Handles the update dialog's confirm, cancel and ignore actions, dismisses it, reports errors and
 * exposes the UpdateInfo2 it shows.
 */
public interface UpdateDialogController extends UpdateErrorListener {
    void onConfirm();

    void onCancel();

    void onIgnore();

    void dismiss();

    UpdateInfo2 getUpdateInfo();
}
