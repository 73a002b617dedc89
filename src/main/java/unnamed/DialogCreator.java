/*
 * Abstract factory that builds a Dialog for a numeric id, given the positive and negative button
 * listeners.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class DialogCreator {
    public abstract Dialog createDialog(Context context, int dialogId, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener);
}
