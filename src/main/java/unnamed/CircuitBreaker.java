/*
 * Crash-driven circuit breaker whose state, last failure time and half-close start are persisted
 * in the store, so they survive the process restarts that crashes cause. onFailure takes the stack
 * traces of one crash chain, may change the state, and then kills the process. allowRequest is
 * asked before protected work: while open it refuses until resetTimeoutMillis has passed since the
 * trip, then moves to half-close. In half-close, a crash with a non-null trace within ten minutes
 * trips again, while a crash after that closes the breaker.
 */
package unnamed;

public class CircuitBreaker {

    public static final int CIRCUIT_CLOSED = 2;
    public static final int CIRCUIT_HALF_CLOSE = 1;
    public static final int CIRCUIT_OPEN = 0;

    public static final String KEY_STATE = "circuit_breaker_state_key";
    public static final String KEY_LAST_FAILURE_TIME = "last_failure_time_key";
    private static final String KEY_OPENED_AT = "circuit_breaker_opened_at_key";

    private final CrashLogger logger;
    private FailurePolicy tripPolicy;
    private FailurePolicy closePolicy;
    private long resetTimeoutMillis;
    private KeyValueStore store;
    private Clock clock;
    private int state;
    private long lastFailureTime;
    private long openedAt;

    public CircuitBreaker(KeyValueStore store, FailurePolicy tripPolicy, FailurePolicy closePolicy,
                          long resetTimeoutMillis, Clock clock, CrashLogger logger) {
        this.store = store;
        // A state never stored defaults to closed.
        state = store.getInt(KEY_STATE, CIRCUIT_CLOSED);
        this.tripPolicy = tripPolicy;
        this.closePolicy = closePolicy;
        this.resetTimeoutMillis = resetTimeoutMillis;
        this.clock = clock;
        this.logger = logger;
        lastFailureTime = store.getLong(KEY_LAST_FAILURE_TIME, 0);
        // openedAt defaults to the construction time when nothing was stored.
        openedAt = store.getLong(KEY_OPENED_AT, clock.now());
    }

    public void onFailure(String[] fullStackTrace) {
        // Traces are checked in order, outermost first; the first one that changes the state ends
        // the loop, so one crash causes at most one transition.
        for (String stackTrace : fullStackTrace) {
            logger.log("CircuitBreaker", String.format(
                    "onFailure: stackTrace: %s, mState: %d, mLastFailureTime: %d, now: %d",
                    stackTrace, state, lastFailureTime, clock.now()));
            // 600000 ms is ten minutes: a crash more than ten minutes after entering half-close
            // counts as a passed trial and closes the breaker.
            if (state == CIRCUIT_HALF_CLOSE
                    && clock.now() - openedAt > 600000) {
                logger.log("CircuitBreaker", "onFailure: half close success, set to close");
                state = CIRCUIT_CLOSED;
                store.putInt(KEY_STATE, state);
                break;
            }
            // In closed state the trip policy decides; a FailureThreshold policy also records the
            // crash in its window during this call.
            if (state == CIRCUIT_CLOSED && tripPolicy.shouldTrip(stackTrace)) {
                logger.log("CircuitBreaker", "onFailure: close into trip");
                trip();
                break;
            }
            if (state == CIRCUIT_HALF_CLOSE && stackTrace != null) {//进入休眠状态又来了异常崩溃直接跳闸(先不管是否是同一个)
                logger.log("CircuitBreaker", "onFailure: half close into trip");
                trip();
                break;
            }
        }
        // The process is killed on every call, whether or not the state changed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void trip() {
        logger.log("CircuitBreaker", "trip");
        state = CIRCUIT_OPEN;
        store.putInt(KEY_STATE, state);
        // This time starts the cool-down that allowRequest measures against resetTimeoutMillis.
        lastFailureTime = clock.now();
        store.putLong(KEY_LAST_FAILURE_TIME, lastFailureTime);
    }

    public boolean allowRequest() {
        boolean allow = true;
        logger.log("CircuitBreaker", String.format("allow: state: %d, last failure time: %d, reset time: %d",
                state, lastFailureTime, resetTimeoutMillis));
        // Closed and half-close both allow the request.
        if (state == CIRCUIT_CLOSED) {
        } else if (state == CIRCUIT_OPEN) {
            // Example: with a 24-hour timeout and a trip at time T, requests are refused until
            // just after T + 24 h; the first call after that moves to half-close and is allowed.
            if (clock.now() - lastFailureTime > resetTimeoutMillis) {
                logger.log("CircuitBreaker", "allow: cool down");
                state = CIRCUIT_HALF_CLOSE;
                openedAt = clock.now();
                store.putLong(KEY_OPENED_AT, openedAt);
                store.putInt(KEY_STATE, state);
            } else {
                allow = false;
            }
        }
        logger.log("CircuitBreaker", "allow: " + allow);
        return allow;
    }

}
