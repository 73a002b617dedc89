/*
 * Connects the app to the card host SDK and keeps retrying initialization while it throws. A
 * failed init posts a main-looper message five seconds later, which calls init again with the
 * container held weakly. Success resets the counter and drops the handler. Retries stop once the
 * counter reaches 40, or when the context or container has been collected.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.CardHost;

import java.lang.ref.WeakReference;

public class CardHostProxy {

    /**
     * Any exception from the observer, including a missing observer, is printed and swallowed.
     */
    public static void notifyHost(String notification) {
        try {
            CardHost.getNotificationObserver().onNotify(notification);
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Initializes the card host with the given card container.
     **/
    public static synchronized void registerHost(Context context, View cardContainer) {
        initCardHost(context, cardContainer);
        // After a first failure the counter is already 1 here, so retries go on until it reaches
        // 40; after a success it is set from 0 to 1.
        retryCount = 1;
    }

    /**
     * Initializes the card host; on failure schedules a delayed retry.
     **/
    private static synchronized boolean initCardHost(Context context, View cardContainer) {
        try {
            CardHost.setHostId(1);
            CardHost.setCaller(1000);
            CardHost.init(context, cardContainer.getContext());
            CardHost.setCardContainerParentView((ViewGroup) cardContainer);
            retryCount = 0;
            cancelRetry();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Created lazily; cancelRetry nulls it on success, so a later failure builds a fresh
            // one.
            if (retryHandler == null) {
                retryHandler = new RetryHandler();
            }
            // Targets are refreshed on every failure, so the retry uses the latest context and
            // container.
            retryHandler.setTargets(context, cardContainer);
            if (retryCount < 40) {
                // Removing a pending message first keeps at most one retry queued.
                retryHandler.removeMessages(1);
                retryHandler.sendEmptyMessageDelayed(1, 5*1000);
                retryCount++;
            }
            return false;
        }
        return true;
    }

    private static RetryHandler retryHandler;
    private static int  retryCount = 0;
    private static synchronized void cancelRetry() {
        if (retryHandler != null) {
            retryHandler.removeMessages(1);
            retryHandler = null;
        }
    }

    /**
     * Bound to the main looper, so retried inits run on the UI thread whichever thread
     * registerHost was called on.
     */
    static class RetryHandler extends Handler {

        private WeakReference<Context> contextRef;
        private WeakReference<View> cardContainerRef;

        public RetryHandler() {
            super(Looper.getMainLooper());
        }

        public synchronized void setTargets(Context context, View cardContainer) {
            contextRef = new WeakReference<>(context);
            cardContainerRef = new WeakReference<>(cardContainer);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context;
            View cardContainer;
            // Copies both targets into strong locals and stops quietly if either has been
            // collected, which also ends the retry chain.
            synchronized (RetryHandler.class) {
                if (contextRef == null || contextRef.get() == null
                        || cardContainerRef == null || cardContainerRef.get() == null) {
                            Log.w("CM-CardHostProxy", "couldn't find enough parameters!");
                            return;
                }
                context = contextRef.get();
                cardContainer = cardContainerRef.get();
            }
            Log.i("CM-CardHostProxy", "doHostProxy work. times: " + retryCount);
            if (msg.what == 1) {
                        initCardHost(context, cardContainer);
            }
            super.handleMessage(msg);
        }
    }
}
