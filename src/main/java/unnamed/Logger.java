/*
 * Filters messages by numeric severity and forwards them to one configurable appender, prefixed
 * with the process and thread ids. Lower numbers are more severe, with names from 0 ERROR to 4
 * TRACE. A message is passed on only when its severity is at most the configured level. That level
 * defaults to 3, so error, warn and info all pass by default. Setting either the appender or the
 * level pushes the current level to the appender. Failures inside the appender are caught and
 * reported through Android's Log.e instead of reaching the caller.
 */
package unnamed;

import android.util.Log;

public class Logger {

    private LogAppender appender = null;
    private int level = 3;

    /**
     * Returns this for chaining. Passing null detaches output, after which log calls only check
     * the level and return.
     */
    public synchronized Logger setAppender(LogAppender appender) {
        this.appender = appender;
        if (this.appender != null) {
            this.appender.setLevel(this.level);
        }
        return this;
    }

    public synchronized Logger setLevel(int level) {
        this.level = level;
        if (this.appender != null) {
            this.appender.setLevel(this.level);
        }
        return this;
    }

    /** 输出错误信息，只要存在appender的实例*/
    public void error(String className, String message) {
        log(className, 0, message);
    }

    public void errorWithThrowable(String className, String message, Throwable aThrowable) {
        logWithThrowable(className, 0, message, aThrowable);
    }

    /** 输出警告信息，只要当前的log:level大于定义的log:level*/
    public void warn(String className, String message) {
        log(className, 1, message);
    }

    /** 输出信息信息，只要当前的log:level大于定义的log:level*/
    public void info(String className, String message) {
        log(className, 2, message);
    }

    /** 如果配置参数允许，则写入日志记录信息 */
    private void log(String className, int level, String message) {
        // With level 1, error (0) and warn (1) pass and info (2) is dropped. A negative level
        // drops even errors.
        if (level <= this.level) {
            try {
                if (this.appender != null) {
                    int pid = android.os.Process.myPid();// 获取进程ID
                    int uid = android.os.Process.myTid();// 获取线程ID
                    // The prefix holds the process id and then the thread id, for example "[1234
                    // 1240] " ahead of the message text.
                    String ext = "[" + pid + " " + uid + "] ";
                    String line = ext + message;
                    this.appender.log(className, levelName(level), line);
                }
            }
            catch (Throwable e) {
                // The Throwable is created inside this method, so its element 0 is log and element
                // 1 is the public method that called it. That gives a tag such as
                // unnamed.Logger$info.
                String caller = callerName(new Throwable());
                Log.e(caller, "[" + className + "][" + level + "][" + message + "] log failed(" + e.getClass().getSimpleName() + "): " + e.getMessage());
            }
        }
    }

    /** 如果配置参数允许，则写入日志记录信息 */
    private void logWithThrowable(String className, int level, String message, Throwable aThrowable) {
        if (level <= this.level) {
            try {
                if (this.appender != null) {
                    int pid = android.os.Process.myPid();// 获取进程ID
                    int uid = android.os.Process.myTid();// 获取线程ID
                    String ext = "[" + pid + " " + uid + "] ";
                    String line = ext + message;
                    // This follows the same path as log, but the throwable is handed to the
                    // appender, which formats its stack trace.
                    this.appender.log(className, levelName(level), line, aThrowable);
                }
            }
            catch (Throwable e) {
                String caller = callerName(new Throwable());
                Log.e(caller, "[" + className + "][" + level + "][" + message + "] log failed(" + e.getClass().getSimpleName() + "): " + e.getMessage());
            }
        }
    }

    private String callerName(Throwable aThrowable) {
        StackTraceElement[] aElements = aThrowable.getStackTrace();
        // Falls back to a fixed tag when the trace has fewer than two frames.
        if (aElements != null && aElements.length > 1) {
            return aElements[1].getClassName() + "$" + aElements[1].getMethodName();// 确定是谁调用
        }
        return "Unknown Caller";
    }

    private String levelName(int level) {
        String levelName = null;
        switch (level) {
            case 0:
                levelName = "ERROR";
                break;
            case 1:
                levelName = "WARN";
                break;
            case 2:
                levelName = "INFO";
                break;
            case 3:
                levelName = "DEBUG";
                break;
            case 4:
                levelName = "TRACE";
                break;
            // Any value outside 0 to 4 is named UNKNOWN. The public methods here only use 0 to 2.
            default:
                levelName = "UNKNOWN";
                break;
        }
        return levelName;
    }
}
