/*
 * Trips once the crash count in its sliding window exceeds the threshold. A threshold of zero or
 * less skips counting and trips on every non-null trace.
 */
package unnamed;

/**
 * 基于阈值的滑动窗口熔断器
 */
public final class FailureThreshold implements FailurePolicy {
    private int threshold = 0;
    private SlidingWindowCounter window;

    public FailureThreshold(int threshold, SlidingWindowCounter window) {
        this.threshold = threshold;
        this.window = window;
    }

    private boolean isEnabled() {
        return threshold > 0;
    }

    @Override
    public boolean shouldTrip(String stackTrace) {
        if (stackTrace == null) {
            return false;
        }
        if (isEnabled()) {
            // The current crash is recorded first, so it counts toward its own decision.
            window.record();
            return window.countRecent() > threshold;
        }
        return true;
    }
}
