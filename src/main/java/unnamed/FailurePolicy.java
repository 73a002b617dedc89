/*
 * Decides from one crash stack trace whether a breaker should trip.
 */
package unnamed;

/**
 * 错误策略
 */
public interface FailurePolicy {
    boolean shouldTrip(String stackTrace);
}
