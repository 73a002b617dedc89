/*
 * Runs posted events one after another on one executor task. post queues a pending post and
 * schedules the task only when none is scheduled, and the task drains the queue until it stays
 * empty. The scheduled flag is checked and set under the poster's monitor, so posts that arrive
 * during a drain join it instead of starting another task.
 */
package unnamed;

import android.util.Log;

final class BackgroundPoster implements Runnable {

    private final PendingPostQueue queue;
    private final EventBus dispatcher;

    private volatile boolean scheduled;

    BackgroundPoster(EventBus dispatcher) {
        this.dispatcher = dispatcher;
        queue = new PendingPostQueue();
    }

    public void post(Event event,Object o) {

        PendingPost pendingPost = PendingPost.obtain(event,o);
        synchronized (this) {
            queue.enqueue(pendingPost);
            if(!scheduled) {
                scheduled = true;
                dispatcher.getExecutor().execute(this); // 通过 executor 执行当前的 PendingPost。这里会调用 run 方法
            }
        }
    }

    @Override
    public void run() {
        try {
            try {
                while(true) {
                    // Waits up to one second for a post. On timeout the queue is checked again
                    // under the monitor, so a post enqueued meanwhile is either picked up here or,
                    // once scheduled is cleared, schedules a fresh run.
                    PendingPost pendingPost = queue.poll(1000);
                    if(pendingPost == null) {
                        synchronized (this) {
                            // recheck
                            pendingPost = queue.poll();
                            if(pendingPost == null) {
                                scheduled = false;
                                return;
                            }
                        }
                    }
                    dispatcher.dispatch(pendingPost); // 调用 EventBus 的这个方法，完成工作
                }
            } catch (InterruptedException e) {
                Log.w("Event", Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            scheduled = false;
        }
    }
}
