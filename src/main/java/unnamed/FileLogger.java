/*
 * Holds one process-wide file logger. init builds a Logger whose appenders write to a size-limited
 * file under NetworkTypes.getBaseDir(), and also to logcat through LogcatLogger2 when
 * DebugDetector.isDebug is true. info, warn, error and errorWithThrowable tag each line with the
 * module name and the caller's file, line and method. Calls made before a successful init are
 * dropped because logger is still null. A failure inside any method is reported through
 * android.util.Log instead of being thrown.
 */
package unnamed;

import android.util.Log;

import java.io.File;

public class FileLogger {

    /**
     * This is set only after the whole setup has succeeded, so a failed or aborted init is tried
     * again on the next call.
     */
    private static boolean initialized = false;
    private static Logger logger = null;

    private static String tag = "FUAC";

    public static synchronized void init() {
        if (!initialized) {
            String dir = null;
            try {
                // Only the parent of this path is created here. The path itself is handed to
                // FileAppender.
                dir = NetworkTypes.getBaseDir() + "/log/.uac";
                File f = new File(dir);
                File parent = f.getParentFile();
                if (!parent.exists()) {
                    boolean ok = parent.mkdirs();
                    if (!ok) {
                        Log.w("FLOG", "[" + dir + "] mkdirs failed");
                        // This returns without setting initialized, so a later call to init
                        // retries.
                        return;
                    }
                }

                CompositeAppender allAppender = new CompositeAppender();

                if (DebugDetector.isDebug) {
                    allAppender.addAppender(new LogcatLogger2());
                }

                FileAppender fileAppender = new FileAppender(dir);
                // The limits passed to the appender are 1,048,576 bytes per file and a roll count
                // of 5.
                fileAppender.setMaxFileSize(1024 * 1024);
                fileAppender.setMaxRollCount(5);
                allAppender.addAppender(fileAppender);

                logger = new Logger();
                logger.setAppender(allAppender).setLevel(Log.DEBUG);
                initialized = true;
                Log.i("FLOG", "[" + dir + "] init file logger ...");
            } catch (Throwable t) {
                Log.w("FLOG", "[" + dir + "] init file logger failed(" + t.getClass().getSimpleName() + "): " + t.getMessage());
            }
        }
    }

    public static void info(String module, String text) {
        try {
            if (logger != null) {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                // Index 3 is taken as the frame of whoever called this method. Calling it through
                // another wrapper method would shift which frame is reported.
                StackTraceElement stackTraceElement = stackTraceElements[3];
                String fileInfo = stackTraceElement.getFileName() + "(" + stackTraceElement.getLineNumber() + ") " + stackTraceElement.getMethodName();
                logger.info(tag, "[" + module + "] [fileInfo:" + fileInfo + "] " + text);
            }
        } catch (Throwable t) {
            Log.e("FLOG", "info failed(" + t.getClass().getSimpleName() + "): " + t.getMessage());
        }
    }
    public static void warn(String module, String text) {
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            StackTraceElement stackTraceElement = stackTraceElements[3];
            String fileInfo = stackTraceElement.getFileName() + "(" + stackTraceElement.getLineNumber() + ") " + stackTraceElement.getMethodName();
            if (logger != null) {
                logger.warn(tag, "[" + module + "] [fileInfo:" + fileInfo + "] " + text);
            }
        } catch (Throwable t) {
            Log.e("FLOG", "warn failed(" + t.getClass().getSimpleName() + "): " + t.getMessage());
        }
    }

    public static void error(String module, String text) {
        try {
            if (logger != null) {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                StackTraceElement stackTraceElement = stackTraceElements[3];
                String fileInfo = stackTraceElement.getFileName() + "(" + stackTraceElement.getLineNumber() + ") " + stackTraceElement.getMethodName();
                logger.error(tag, "[" + module + "] [fileInfo:" + fileInfo + "] " + text);
            }
        } catch (Throwable t) {
            Log.e("FLOG", "error failed(" + t.getClass().getSimpleName() + "): " + t.getMessage());
        }
    }

    public static void errorWithThrowable(String module, String text, Throwable throwable) {
        // With no logger or a null throwable, nothing is logged, not even the text.
        if(logger != null && throwable != null) {
            try {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                StackTraceElement stackTraceElement = stackTraceElements[3];
                String fileInfo = stackTraceElement.getFileName() + "(" + stackTraceElement.getLineNumber() + ") " + stackTraceElement.getMethodName();
                logger.errorWithThrowable(tag, "[" + module + "] [fileInfo:" + fileInfo + "] " + text, throwable);
            } catch (Throwable t) {
                // This message names the throwable that was being logged, not the one that made
                // logging fail.
                Log.e("FLOG", "error failed(" + throwable.getClass().getSimpleName() + "): " + throwable.getMessage());
            }
        }
    }
}
