package unnamed;

import java.lang.reflect.Method;

/**
 * One subscriber method of the EventBus, with the thread it wants its events on.
 */
final class Event {
    static final int POSTING = 0;
    static final int MAIN = 1;
    static final int BACKGROUND = 2;
    static final int ASYNC = 3;

    final Object subscriber;
    final Method method;
    final int threadMode;

    Event(Object subscriber, Method method, int threadMode) {
        this.subscriber = subscriber;
        this.method = method;
        this.threadMode = threadMode;
    }

    static int threadModeOf(String methodName) {
        switch (methodName) {
            case "onEvent":
                return POSTING;
            case "onEventMainThread":
                return MAIN;
            case "onEventBackgroundThread":
                return BACKGROUND;
            case "onEventAsync":
                return ASYNC;
            default:
                return -1;
        }
    }
}
