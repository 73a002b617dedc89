/*
 * Runs submitted tasks one at a time, in submission order, on a single max-priority worker thread
 * shared by every caller.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CardThreadPool {

    /**
     * At most 128 tasks can wait; once the queue is full, execute is refused by the executor's
     * default policy, which throws RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread newThread = new Thread(runnable, "CardManagerThreadPool #" + threadCounter.getAndIncrement());
            newThread.setPriority(Thread.MAX_PRIORITY);
            return newThread;
        }
    };
    /**
     * Core and maximum size are both 1, so the one-second keep-alive never retires the worker.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue, threadFactory);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
