/*
 * Runs queued callbacks after garbage collections. The class holds only a weak reference to a
 * sentinel object; when the collector finalizes the sentinel, its finalizer runs the callbacks and
 * creates a fresh sentinel, so the cycle repeats. The static initializer creates the first
 * sentinel.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GcCallbackRunner {
    private static long lastFinalizedTime;
    private static WeakReference<FinalizerSentinel> sentinel;

    private static final ArrayList<Runnable> pendingCallbacks = new ArrayList<Runnable>();
    private static Runnable[] callbackSnapshot = new Runnable[1];

    final static class FinalizerSentinel {
        private FinalizerSentinel() {}

        @Override
        protected void finalize() throws Throwable {
            synchronized (pendingCallbacks) {
                // The snapshot is taken under the list's lock and the callbacks run outside it.
                // toArray reuses the array when it is large enough and otherwise allocates a
                // larger one that is kept for next time; null slots are skipped.
                callbackSnapshot = pendingCallbacks.toArray(callbackSnapshot);
            }
            for (Runnable callback : callbackSnapshot) {
                if (callback != null) {
                    callback.run();
                }
            }

            // The new sentinel is reachable only through the weak reference, so the next
            // collection can finalize it again.
            sentinel = new WeakReference<FinalizerSentinel>(new FinalizerSentinel());

            lastFinalizedTime = System.currentTimeMillis();

            super.finalize();
        }
    }

    static {
        sentinel = new WeakReference<FinalizerSentinel>(new FinalizerSentinel());
    }

    /**
     * Any static method call initializes the class, which arms the first sentinel.
     */
    public static void ping() {
        return;
    }

    public static void clear() {
        pendingCallbacks.clear();
        sentinel = null;
    }
}
