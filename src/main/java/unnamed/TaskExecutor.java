/*
 * Runs Task objects in the background on one of two lazily created back ends. execute uses a fixed
 * pool of three threads, while post and postDelayed queue tasks in order on one background
 * HandlerThread. Both are built under sLock. shutdown tears them down and clears a shared
 * submitted flag that every Task.run checks, so running work stops at its next check. Tasks can
 * report onStart and onResult on the main looper, and scheduleCleanup posts a delayed task that
 * calls shutdown only while no TaskListener is registered.
 */
package unnamed;

import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

	/**
	 * sLock serializes setup, submission, cancel and shutdown. sQueueLock guards the submitted
	 * flag and mainHandler, so release cannot run between a check and its use.
	 */
	private static final Object sLock = new Object();
	private static final Object sQueueLock = new Object();

	/**
	 * Listeners matter only by their presence: while any is registered, the delayed cleanup skips
	 * shutdown.
	 */
	private static final List<TaskListener> listeners = new LinkedList<>();

	private static AtomicInteger taskCounter = new AtomicInteger();
	/**
	 * True once either back end has been built since the last shutdown; while it is false,
	 * shutdown does nothing.
	 */
	private static boolean started = false;
	private static boolean submitted = false;

	public static void addListener(TaskListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	public static void removeListener(TaskListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}

	static class ExecutorHolder {

		static ThreadPoolExecutor executor;
		static Handler mainHandler;

		static Handler workHandler;
		static HandlerThread handlerThread;

		static void initExecutor() {
			// Core and maximum size are equal, so at most three threads run and extra tasks wait
			// in the unbounded queue; the keep-alive has no effect.
			executor = new ThreadPoolExecutor(3, 3, 0L,
					TimeUnit.MILLISECONDS,
					new LinkedBlockingQueue<Runnable>(),
					new NamedThreadFactory(3, "TaskExecutor"));

			// Both back ends share mainHandler, so whichever starts first creates it.
			if (mainHandler == null)
				mainHandler = new Handler(Looper.getMainLooper());
		}

		static void initHandler() {
			handlerThread = new HandlerThread("TaskExecutor-q",
					android.os.Process.THREAD_PRIORITY_BACKGROUND);
			handlerThread.start();
			workHandler = new Handler(handlerThread.getLooper());

			if (mainHandler == null)
				mainHandler = new Handler(Looper.getMainLooper());
		}

		static void release() {
			try {
				if (executor != null) {
					// shutdownNow interrupts running pool tasks and drops queued ones; clearing
					// all handler messages also drops pending main-thread onStart and onResult
					// posts.
					executor.shutdownNow();
					executor = null;
				}
				if (mainHandler != null) {
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler = null;
				}
				if (workHandler != null) {
					workHandler.removeCallbacksAndMessages(null);
					workHandler = null;
				}
				if (handlerThread != null) {
					handlerThread.quit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static boolean isExecutorUnavailable() {
		return (ExecutorHolder.executor == null || ExecutorHolder.executor
				.isShutdown());
	}

	private static void ensureExecutor() {
		if (isExecutorUnavailable()) {
			ExecutorHolder.initExecutor();
			started = true;
		}
	}

	private static boolean isHandlerUnavailable() {
		// A quit or dead HandlerThread counts as unavailable, so the next post starts a new one.
		return (ExecutorHolder.workHandler == null
				|| ExecutorHolder.handlerThread == null || !ExecutorHolder.handlerThread
					.isAlive());
	}

	private static void ensureHandler() {
		if (isHandlerUnavailable()) {
			ExecutorHolder.initHandler();
			started = true;
		}
	}

	public static <T> void execute(Task<T> task) {
		synchronized (sLock) {
			ensureExecutor();
			submitted = true;
			// Ids keep rising across shutdowns; the id and start time let run work out how long
			// the task waited.
			final int taskId = taskCounter.getAndIncrement();
			ThreadPoolExecutor pool = ExecutorHolder.executor;
			int activeCount = pool.getActiveCount();
			int poolSize = pool.getPoolSize();
			final long startTime = SystemClock.uptimeMillis();
			task.setTaskId(taskId).setStartTime(startTime);
			log("TaskExecutor_>",
					"submit new task#%d current"
							+ " activeCount =%d poolSize =%d task detail=%s",
					taskId, activeCount, poolSize, task);
			ExecutorHolder.executor.submit(task);
		}
	}

	public static <T> void post(Task<T> task) {
		postDelayed(task, 0);
	}

	public static <T> void postDelayed(Task<T> task, long delay) {
		synchronized (sLock) {
			ensureHandler();
			submitted = true;
			final int taskId = taskCounter.getAndIncrement();
			final long startTime = SystemClock.uptimeMillis();
			task.setTaskId(taskId).setStartTime(startTime);
			log("TaskExecutor_>", "enqueue new task#%d current  task detail=%s", taskId,
					task);
			// A delay of zero or less posts at once; 500 runs the task no sooner than 500 ms
			// later, after tasks queued ahead of it.
			if (delay > 0) {
				ExecutorHolder.workHandler.postDelayed(task, delay);
			} else {
				ExecutorHolder.workHandler.post(task);
			}
		}
	}

	public static <T> void cancel(Task<T> task) {
		synchronized (sLock) {
			// Removes the task only from the handler queue; tasks given to execute, or already
			// running, are not affected.
			if (!isHandlerUnavailable()) {
				ExecutorHolder.workHandler.removeCallbacks(task);
			}
		}
	}

	public static void shutdown() {
		log("TaskExecutor_>", "shutdown");
		synchronized (sLock) {
			if (started) {
				// submitted is cleared under sQueueLock before release, so a task running on
				// another thread sees false at its next check and skips the steps that remain.
				synchronized (sQueueLock) {
					submitted = false;
					started = false;
					ExecutorHolder.release();
				}
			}
		}
	}

	/**
	 * 控制释放，防止过快进行销毁重建
	 */
	public static void scheduleCleanup(long delay) {
		synchronized (sLock) {
			// A new schedule replaces a pending one: scheduleCleanup(3000) at 0 ms and again at
			// 1000 ms shuts down no earlier than 4000 ms.
			if (cleanupTask != null) {
				cancelCleanup();
			}
			cleanupTask = new Task<Void>() {

				@Override
				public Void doInBackground() throws Exception {

					// This runs on the handler thread itself; quitting that thread from inside
					// lets the current message finish.
					synchronized (listeners) {
						if (listeners.isEmpty()) {
							shutdown();
						}
					}

					synchronized (sLock) {
						// Clears the field only if no later schedule has replaced this task.
						if (cleanupTask == this) {
							cleanupTask = null;
						}
					}
					return null;
				}
			};
			postDelayed(cleanupTask, delay);
		}
	}

	public static void cancelCleanup() {
		synchronized (sLock) {
			if (cleanupTask != null) {
				cancel(cleanupTask);
				cleanupTask = null;
			}
		}
	}

	private static Task<Void> cleanupTask;

	public static abstract class BackgroundTask<T> extends Task<T> {

		public BackgroundTask() {
			// needCallback false means onStart and onResult are never called.
			super(false);
		}
	}

	/**
	 * runOnMain decides whether onStart and onResult are posted to the main looper or called on
	 * the worker thread; both flags default to true.
	 */
	public static abstract class Task<T> implements Runnable {
		private boolean needCallback = true;
		private boolean runOnMain = true;

		public Task(boolean needCallback, boolean runOnMainThread) {
			this.needCallback = needCallback;
			this.runOnMain = runOnMainThread;
		}

		public Task() {
			this(true);
		}

		public Task(boolean needCallback) {
			this(needCallback, true);
		}

		@Override
		public final void run() {
			try {
				synchronized (sQueueLock) {
					if (!submitted) {
						return;
					}
				}
				// Sets the priority of whichever thread runs the task, pool or handler, and it
				// stays set for later tasks on that thread.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				final long timeWaiting = SystemClock.uptimeMillis() - startTime;
				log("TaskExecutor_>", "execute task #%d time waiting = %d ms", taskId,
						timeWaiting);
				if (needCallback) {
					if (runOnMain && ExecutorHolder.mainHandler != null) {

						synchronized (sQueueLock) {
							// Checked again under sQueueLock because release may have nulled
							// mainHandler after the unlocked check above; the post only queues
							// onStart, which may run after doInBackground has begun.
							if (ExecutorHolder.mainHandler == null)
								return;
							ExecutorHolder.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										onStart();
									} catch (Exception e) {
										// ignore exception for user task error
										e.printStackTrace();
									}
								}
							});
						}
					} else {
						try {
							onStart();
						} catch (Exception e) {
							// ignore exception for user task error
							e.printStackTrace();
						}
					}
				}

				// shutdownNow interrupts pool threads, so an interrupted task stops here before
				// its background work.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				T result = null;

				synchronized (sQueueLock) {
					if (!submitted) {
						return;
					}
				}

				try {
					// An exception here is swallowed and result stays null, so onResult still
					// runs, with null.
					result = doInBackground();
					Binder.flushPendingCommands();
				} catch (Exception e) {
					// ignore exception for user task error
					e.printStackTrace();
				}

				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				synchronized (sQueueLock) {
					if (!submitted) {
						return;
					}
				}

				if (needCallback) {
					if (runOnMain && ExecutorHolder.mainHandler != null) {
						synchronized (sQueueLock) {
							if (ExecutorHolder.mainHandler == null) {
								return;
							}

							// The anonymous Runnable needs a final copy of the result.
							final T captured = result;
							ExecutorHolder.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									try {
										onResult(captured);
									} catch (Exception e) {
										// ignore exception for user task error
										e.printStackTrace();
									}
								}
							});
						}
					} else {
						try {
							onResult(result);
						} catch (Exception e) {
							// ignore exception for user task error
							e.printStackTrace();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		public abstract T doInBackground() throws Exception;

		public void onStart() {
		}

		public void onResult(T result) {
		}

		private int taskId;
		private long startTime;

		public Task setStartTime(long startTime) {
			this.startTime = startTime;
			return this;
		}

		public Task setTaskId(int taskId) {
			this.taskId = taskId;
			return this;
		}

		@Override
		public String toString() {
			return "Task{id=" + taskId + ", needCallback=" + needCallback
					+ ", startTs=" + startTime + "}";
		}
	}

	public static interface TaskListener {

	}

	// no-op logger
	private static void log(String tag, String message, Object... params) {
	}

	/**
	 * Creates non-daemon threads named with the given prefix.
	 */
	static class NamedThreadFactory implements ThreadFactory {
		private final String namePrefix;
		private final ThreadGroup group;
		private final int priority;
		/**
		 * Numbering starts at 1, giving pool threads names such as TaskExecutor-1 through
		 * TaskExecutor-3.
		 */
		private final AtomicInteger threadCount = new AtomicInteger(1);

		NamedThreadFactory(int priority, String namePrefix) {
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
					.getThreadGroup();
			this.priority = priority;
			this.namePrefix = namePrefix;
		}

		@SuppressWarnings("deprecation")
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + "-"
					+ threadCount.getAndIncrement(), 0);
			// A new thread inherits daemon status from the thread that creates it, so it is reset
			// here.
			if (t.isDaemon())
				t.setDaemon(false);
			return t;
		}
	}
}
