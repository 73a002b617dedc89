package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast util with single instance.
 * Shows toast on the main thread, because it may be called from other threads.
 */
public class ToastUtil {

    private static volatile ToastUtil instance;
    /**
     * One shared Toast lets a new message replace the text of the current one instead of queueing
     * another. It is created and used only on the main thread, so it needs no lock.
     */
    private Toast toast;

    /**
     * volatile + double lock --- save we have and only one instance
     **/
    public static final ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                if (instance == null) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Show toast on the main thread
     *
     * @param context  context
     * @param text     toast text
     * @param duration How long to display the message.  Either {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    private final void showOnMainThread(final Context context, final String text, final int duration) {
        // Calls from other threads are posted to the main looper; calls already on it show at
        // once.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            show(context, text, duration);
        } else {
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, text, duration);
                }
            });
        }

    }

    /**
     * Show toast (with a non-null context)，
     * For sure the context can be nonNull
     */
    private final void show(Context context, String text, int duration) {
        try {
            // Holds applicationContext, so the cached Toast never keeps an Activity alive.
            Toast toast = getToast(context);
            toast.setText(text);
            toast.setDuration(duration);
            toast.show();
        } catch (Exception e) {
            // If the shared toast cannot take the text or be shown, a one-off makeText toast is
            // shown instead.
            Toast.makeText(context, text, duration).show();
        }
    }

    /**
     * Get Toast with applicationContext, this makes single instance Toast at the moment.
     */
    private Toast getToast(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        return toast;
    }

    /**
     * Show toast with parameters.
     *
     * @param context context
     * @param text    tosat text
     */
    public final void showToast(Context context, String text) {
        showOnMainThread(context, text, Toast.LENGTH_SHORT);
    }

}
