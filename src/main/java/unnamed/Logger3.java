package unnamed;

import android.content.Context;
import android.util.Log;

import com.dalrira.lib.xutils.debug.DebugSupervisor;

/**
 * 日志管理工具类。
 *
 */
@SuppressWarnings("SameParameterValue")
public class Logger3 {

    private static LogConfig config = new LogConfig();

    /**
     * 初始化日志配置.
     * @param ctx context
     */
    @SuppressWarnings("UnusedReturnValue")
    public static LogConfig initialize(Context ctx) {
        return config.attach(ctx);
    }

    static String formatMessage(String message, Object... params) {
        if (params == null || params.length == 0)
            return message;
        return String.format(message, params);
    }

    public static boolean isVerbose() {
        return Log.VERBOSE >= config.level;
    }

    public static boolean isVerboseEnabled() {
        return isVerbose();
    }

    public static boolean isLoggable() {
        return isDebugEnabled();
    }

    public static boolean isDebugEnabled() {
        return Log.DEBUG >= config.level;
    }

    public static boolean isInfoEnabled() {
        return Log.INFO >= config.level;
    }

    public static boolean isWarnEnabled() {
        return Log.WARN >= config.level;
    }

    public static boolean isErrorEnabled() {
        return Log.ERROR >= config.level;
    }

    /**
     * This is a verbose message.
     *
     * @param tag    tag
     * @param format text
     * @param params parameters
     */
    public static void verbose(String tag, String format, Object... params) {
        if (!isVerbose())
            return;
        if (params == null || params.length == 0)
            Log.v(config.tagPrefix + tag, format);
        else {
            Log.v(config.tagPrefix + tag, formatMessage(format, params));
        }
    }

    /**
     * This is a debug message.
     *
     * @param tag    tag
     * @param format text
     * @param params parameters
     */
    public static void debug(String tag, String format, Object... params) {
        if (!isDebugEnabled())
            return;
        if (params == null || params.length == 0)
            Log.d(config.tagPrefix + tag, format);
        else {
            Log.d(config.tagPrefix + tag, formatMessage(format, params));
        }
    }

    /**
     * This is a information message.
     *
     * @param tag    tag
     * @param format text
     * @param params parameters
     */
    public static void info(String tag, String format, Object... params) {
        if (!isInfoEnabled())
            return;
        if (params == null || params.length == 0)
            Log.i(config.tagPrefix + tag, format);
        else {
            Log.i(config.tagPrefix + tag, formatMessage(format, params));
        }
    }

    /**
     * This is a warning message.
     *
     * @param tag    tag
     * @param format text
     * @param params parameters
     */
    public static void warn(String tag, String format, Object... params) {
        if (!isWarnEnabled())
            return;
        if (params == null || params.length == 0)
            Log.w(config.tagPrefix + tag, format);
        else {
            Log.w(config.tagPrefix + tag, formatMessage(format, params));
        }
    }

    /**
     * This is an error message.
     *
     * @param tag    tag
     * @param format text
     * @param params parameters
     */
    public static void error(String tag, String format, Object... params) {
        if (!isErrorEnabled())
            return;
        if (params == null || params.length == 0)
            Log.e(config.tagPrefix + tag, format);
        else {
            Log.e(config.tagPrefix + tag, formatMessage(format, params));
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void d(String tag, String format, Object... params) {
        debug(tag, format, params);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static final class LogConfig {

        String tagPrefix = "QK-";
        int level = Log.VERBOSE;

        LogConfig attach(Context ctx) {
            DebugSupervisor.a(ctx.getApplicationContext());
            return this;
        }

        /**
         * 设置日志前缀，最终的tag为：前缀 + "-" + tag
         *
         * @param tag 前缀
         * @return LogConfig
         */
        public LogConfig setTag(String tag) {
            return setTagPrefix(tag);
        }

        public LogConfig setTagPrefix(String tag) {
            this.tagPrefix = tag + "-";
            return this;
        }

        /**
         * 设置日志级别
         *
         * @param level 值<br/>
         *              <b>{@link Log#VERBOSE}</b>：2<br/>
         *              <b>{@link Log#DEBUG}</b>：3<br/>
         *              <b>{@link Log#INFO}</b>：4<br/>
         *              <b>{@link Log#WARN}</b>：5<br/>
         *              <b>{@link Log#ERROR}</b>：6<br/>
         * @return LogConfig
         */
        public LogConfig setLevel(int level) {
            this.level = level;
            return this;
        }
    }
}
