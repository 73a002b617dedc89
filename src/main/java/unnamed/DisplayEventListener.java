package unnamed;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Map;

/**
 * Callbacks for a display session: received frames, progress, channel state, input events, named
 * events, dismissal and reset.
 */
public interface DisplayEventListener {
    public void onDismiss();

    public void onImageReceived(Bitmap bmp);

    public void onProgress(float progress);

    public void onStateChanged(int channelState);

    public void onKeyEvent(KeyEvent keyEvent);

    public void onTouchEvent(MotionEvent motionEvent);


    public void onEvent(String eventId, Map<String, String> data);

    void onReset();
}
