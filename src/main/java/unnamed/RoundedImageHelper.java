/*
 * Exposes start, bindView, stop and release calls for a rounded image view, but every body, the
 * constructor's included, is empty.
 */
package unnamed;

import android.content.Context;

import com.dalrira.cardhostsdk.ui.widget.RoundedImageView;

public class RoundedImageHelper {

    public RoundedImageHelper(Context context) {
    }

    public void start() {
    }

    public void bindView(RoundedImageView imageView) {
    }

    public void stop() {
    }

    public void release() {
    }
}
