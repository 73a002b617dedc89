/*
 * Builds one of two download alert dialogs chosen by numeric id, using localized strings for the
 * titles, messages and buttons.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalrira.news.R;

public class DownloadDialogFactory extends DialogCreator {
    @Override
    public Dialog createDialog(Context context, int dialogId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        // Id 1 is a no-network notice with a single OK button whose listener is null, so the
        // button only dismisses the dialog. Both passed listeners go unused.
        if (dialogId == 1) {
            return new AlertDialog.Builder(context)
                    .setTitle(ResUtils.getString(context, R.string.tips_download_title))
                    .setMessage(ResUtils.getString(context, R.string.tips_download_no_net))
                    .setPositiveButton(ResUtils.getString(context, R.string.tips_download_ok),
                            null
                    ).create();

        } else if (dialogId == 2) {
            // Id 2 is a no-Wi-Fi prompt. The system "no" label goes with negativeListener, and the
            // continue label goes with positiveListener.
            return new AlertDialog.Builder(context)
                    .setTitle(ResUtils.getString(context, R.string.tips_download_title))
                    .setMessage(ResUtils.getString(context, R.string.tips_download_no_wifi))
                    .setNegativeButton(
                            ResUtils.getString(context, android.R.string.no),
                            negativeListener
                    )
                    .setPositiveButton(ResUtils.getString(context, R.string.tips_download_continue), positiveListener
                    ).create();
        }

        // Any other id returns null, so callers must handle a missing dialog.
        return null;
    }
}
