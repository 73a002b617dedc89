/*
 * Hands each posted event to the bus's executor: post wraps the event and its target in a pending
 * post, queues it and schedules one run, and that run takes one queued post and dispatches it.
 */
package unnamed;

/**
 * 异步的 Poster
 */
class AsyncPoster implements Runnable {

    private final PendingPostQueue queue;
    private final EventBus dispatcher;

    AsyncPoster(EventBus dispatcher) {
        this.dispatcher = dispatcher;
        queue = new PendingPostQueue();
    }

    public void post(Event event,Object o) {
        PendingPost pendingPost = PendingPost.obtain(event,o);
        queue.enqueue(pendingPost); // 加入队列
        dispatcher.getExecutor().execute(this); // 通过 executor 执行当前的 PendingPost。这里会调用 run 方法
    }

    @Override
    public void run() {
        // Each execute call in post is paired with exactly one run, so one post is expected to be
        // waiting here; an empty queue throws.
        PendingPost pendingPost = queue.poll();
        if (pendingPost == null) {
            throw new IllegalStateException("No pending post available");
        }
        dispatcher.dispatch(pendingPost); // 调用 EventBus 的这个方法，完成工作
    }
}
