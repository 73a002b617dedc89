/*
 * Starts a new thread running the given task and returns it.
 */
package unnamed;

public class ThreadUtils {
	public static Thread startThread(Runnable task) {
		Thread thread = new Thread(task);
		thread.start();
		return thread;
	}
}
