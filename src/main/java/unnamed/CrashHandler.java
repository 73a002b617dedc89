/*
 * Installs itself as the default uncaught-exception handler and feeds each crash's stack traces
 * into a circuit breaker kept in shared preferences. init wires the breaker once: its trip policy
 * fires on the third crash within two minutes, and an open breaker cools down for a day. On a
 * crash, one specific Google Play services error on a background thread is ignored; any other
 * crash is recorded by the breaker, whose onFailure ends the process.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private CircuitBreaker circuitBreaker;

    private boolean initialized = false;

    public void init(Context context) {
        // Repeat calls are ignored; otherwise the handler would save itself as the previous
        // handler.
        if (initialized) return;

        this.context = context;
        // The previous default handler is saved before replacing it, so crashes can be passed on
        // to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        KeyValueStore sharedPrefsStore = new SharedPrefsStore(context);
        SlidingWindowCounter slidingWindowCounter
                = new SlidingWindowCounter(3, 12 * 10 * 1000, sharedPrefsStore, new SystemClock2());
        // Threshold 2 trips when the window holds more than two entries, that is, on the third
        // crash within two minutes.
        FailureThreshold tripPolicy = new FailureThreshold(2, slidingWindowCounter);
        // A threshold of 0 turns counting off, so no window is passed.
        FailureThreshold closePolicy = new FailureThreshold(0, null);
        circuitBreaker = new CircuitBreaker(sharedPrefsStore, tripPolicy, closePolicy,
                24 * 60 * 60 * 1000, new SystemClock2(), new LogcatLogger());
        initialized = true;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger3.debug("CrashHandler", "uncaughtException: " + getStackTraceString(e));
        // Such errors return early: neither the breaker nor the previous handler sees them.
        if (isGmsResultsError(t, e)) {
            return;
        }
        recordCrash(e);
        if (defaultHandler != null) {
            Logger3.debug("CrashHandler", "mDefaultHanlder not null");
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Recognizes the Google Play services "Results have already been set" error on a background thread.
     */
    private static boolean isGmsResultsError(Thread t, Throwable e) {
        // A) main thread dont need to check
        return e != null && t != null && t.getId() != Looper.getMainLooper().getThread().getId()
                && e.getStackTrace() != null && e.getStackTrace().length > 0
                && e.getStackTrace()[0].toString().contains("com.google.android.gms")
                && e.getMessage() != null
                && e.getMessage().contains("Results have already been set");
    }

    public CircuitBreaker getCircuitBreaker() {
        return circuitBreaker;
    }

    private void recordCrash(Throwable e) {
        String[] fullStackTraces = getStackTraces(e);
        circuitBreaker.onFailure(fullStackTraces);
    }

    private String[] getStackTraces(Throwable e) {
        List<String> stackTraces = new LinkedList<>();
        // Walks the cause chain, so a wrapped exception contributes one full trace per level,
        // outermost first.
        while (e != null) {
            stackTraces.add(getStackTraceString(e));
            e = e.getCause();
        }
        String[] array = stackTraces.toArray(new String[stackTraces.size()]);
        Logger3.debug("CrashHandler", "getFullStackTraceArray: " + Arrays.toString(array));
        return array;
    }

    private String getStackTraceString(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
