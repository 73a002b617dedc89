/*
 * Writes log lines to Android logcat, choosing the Log priority from the level name; setLevel does
 * nothing, so every line is passed through.
 */
package unnamed;

import android.util.Log;

public class LogcatLogger2 implements LogAppender {


    /**
     * Override. Nothing to do
     */
    @Override
    public void setLevel(int level) {
    }

    /**
     * print log to logcat.
     *
     * @param classModuleTag module
     * @param levelName      level
     * @param logMessage     log message
     */
    @Override
    public void log(String classModuleTag, String levelName, String logMessage) {
        // Only the exact upper-case names ERROR, INFO, DEBUG and WARN are matched; any other name,
        // such as "error", goes to verbose, and a null levelName throws NullPointerException.
        if (levelName.equals("ERROR"))
            Log.e(classModuleTag, logMessage);
        else if (levelName.equals("INFO"))
            Log.i(classModuleTag, logMessage);
        else if (levelName.equals("DEBUG"))
            Log.d(classModuleTag, logMessage);
        else if (levelName.equals("WARN"))
            Log.w(classModuleTag, logMessage);
        else
            Log.v(classModuleTag, logMessage);
    }

    /**
     * Same mapping as the three-argument log, with each Log call also printing the throwable's
     * stack trace.
     */
    @Override
    public void log(String classModuleTag, String levelName, String logMessage, Throwable throwable) {
        if (levelName.equals("ERROR"))
            Log.e(classModuleTag, logMessage, throwable);
        else if (levelName.equals("INFO"))
            Log.i(classModuleTag, logMessage, throwable);
        else if (levelName.equals("DEBUG"))
            Log.d(classModuleTag, logMessage, throwable);
        else if (levelName.equals("WARN"))
            Log.w(classModuleTag, logMessage, throwable);
        else
            Log.v(classModuleTag, logMessage, throwable);
    }

}
