/*
 * Runs background tasks one at a time on a single worker thread fed by a bounded queue.
 */
package com.dalrira.cardmanagerutil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {

    private static final int CORE_POOL_SIZE = 1;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final int KEEP_ALIVE = 1;
    /**
     * Holds up to 128 waiting tasks; with one more running, a further execute call is rejected
     * with RejectedExecutionException under the executor's default policy.
     */
    private static final BlockingQueue<Runnable> mPoolWorkQueue =
            new LinkedBlockingQueue<>(128);
    /**
     * Threads are numbered from 1 in creation order and given maximum priority.
     */
    private static final ThreadFactory mThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread tag = new Thread(r, "Util_ThreadPool #" + mCount.getAndIncrement());
            tag.setPriority(Thread.MAX_PRIORITY);
            return tag;
        }
    };


    /**
     * Core and maximum sizes are both 1, so tasks run serially in submission order and the
     * one-second keep-alive does not apply to the core thread by default.
     */
    private static final ThreadPoolExecutor mThreadpoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.SECONDS, mPoolWorkQueue, mThreadFactory);

    public static void execute(Runnable run) {
            mThreadpoolExecutor.execute(run);
    }


}
