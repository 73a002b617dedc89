/*
 * Logcat wrappers under the tag "UAC" that print only when DebugDetector.isDebug is true. Each
 * message is prefixed with the given class label and with the file, line and method of the code
 * that called the wrapper.
 */
package unnamed;

/**
 * LOG 类 赋予了TAG
 */

public class UacLog {
    private static String tag = "UAC";

    public static void debug(String fromClass, String message) {
        // The check comes first, so when debug is off no stack trace is taken and nothing is
        // built.
        if (!DebugDetector.isDebug) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 3 is taken as the direct caller of this wrapper. Calling through another helper
        // would report that helper's frame instead.
        StackTraceElement stackTraceElement = stackTraceElements[3];
        String fileInfo = stackTraceElement.getFileName()
                + "(" + stackTraceElement.getLineNumber() + ") "
                + stackTraceElement.getMethodName();

        android.util.Log.d(
                tag,
                "[" + fromClass + "][fileInfo:" + fileInfo + "]: "
                        + message);
    }

    public static void info(String fromClass, String message) {
        if (!DebugDetector.isDebug) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement stackTraceElement = stackTraceElements[3];
        String fileInfo = stackTraceElement.getFileName()
                + "(" + stackTraceElement.getLineNumber() + ") "
                + stackTraceElement.getMethodName();

        android.util.Log.i(
                tag,
                "[" + fromClass + "][fileInfo:" + fileInfo + "]: "
                        + message);
    }

    public static void warn(String fromClass, String message) {
        if (!DebugDetector.isDebug) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement stackTraceElement = stackTraceElements[3];
        String fileInfo = stackTraceElement.getFileName()
                + "(" + stackTraceElement.getLineNumber() + ") "
                + stackTraceElement.getMethodName();

        android.util.Log.w(
                tag,
                "[" + fromClass + "][fileInfo:" + fileInfo + "]: "
                        + message);
    }

    public static void warnWithThrowable(String fromClass, String message, Throwable throwable) {
        if (!DebugDetector.isDebug) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement stackTraceElement = stackTraceElements[3];
        String fileInfo = stackTraceElement.getFileName()
                + "(" + stackTraceElement.getLineNumber() + ") "
                + stackTraceElement.getMethodName();

        // The throwable goes to Log.w, which appends its stack trace after the message.
        android.util.Log.w(
                tag,
                "[" + fromClass + "][fileInfo:" + fileInfo + "]: "
                        + message, throwable);
    }

    public static void error(String fromClass, String message) {
        if (!DebugDetector.isDebug) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement stackTraceElement = stackTraceElements[3];
        String fileInfo = stackTraceElement.getFileName()
                + "(" + stackTraceElement.getLineNumber() + ") "
                + stackTraceElement.getMethodName();

        android.util.Log.e(
                tag,
                "[" + fromClass + "][fileInfo:" + fileInfo + "]: "
                        + message);
    }

    public static void errorWithThrowable(String fromClass, String message, Throwable throwable) {
        if (!DebugDetector.isDebug) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StackTraceElement stackTraceElement = stackTraceElements[3];
        String fileInfo = stackTraceElement.getFileName()
                + "(" + stackTraceElement.getLineNumber() + ") "
                + stackTraceElement.getMethodName();

        // As with warnWithThrowable, the throwable's stack trace is written after the prefixed
        // message.
        android.util.Log.e(
                tag,
                "[" + fromClass + "][fileInfo:" + fileInfo + "]: "
                        + message, throwable);
    }
}
