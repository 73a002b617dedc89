/*
 * Creates a Toast that shows the given message for the long duration.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastFactory2 extends BaseToastFactory {
    public Toast makeToast(Context context, String message) {
        return Toast.makeText(context, message, Toast.LENGTH_LONG);
    }
}
