package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the account part's requests off the calling thread, on one shared pool.
 */
public class TaskExecutor2 {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * A task with a name for the log. Subclasses put their work in runTask() or execute().
     */
    public static abstract class NamedTask implements Runnable {
        protected final String name;

        public NamedTask() {
            this("");
        }

        public NamedTask(String name) {
            this.name = name;
        }

        public void runTask() {
        }

        public void execute() {
            runTask();
        }

        @Override
        public void run() {
            UacLog.debug("TaskExecutor", "[task:" + name + "] run ...");
            execute();
        }
    }
}
