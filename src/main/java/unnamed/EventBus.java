package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The host's event bus. A subscriber's public one-argument methods named onEvent, onEventMainThread,
 * onEventBackgroundThread and onEventAsync receive each posted event whose type they accept.
 */
public class EventBus {

    private static volatile EventBus defaultInstance;

    private final List<Event> events = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BackgroundPoster backgroundPoster = new BackgroundPoster(this);
    private final AsyncPoster asyncPoster = new AsyncPoster(this);

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public synchronized void register(Object subscriber) {
        for (Method method : subscriber.getClass().getMethods()) {
            int threadMode = Event.threadModeOf(method.getName());
            if (threadMode >= 0 && method.getParameterTypes().length == 1) {
                events.add(new Event(subscriber, method, threadMode));
            }
        }
    }

    public synchronized boolean isRegistered(Object subscriber) {
        for (Event event : events) {
            if (event.subscriber == subscriber) {
                return true;
            }
        }
        return false;
    }

    public synchronized void unregister(Object subscriber) {
        List<Event> removed = new ArrayList<>();
        for (Event event : events) {
            if (event.subscriber == subscriber) {
                removed.add(event);
            }
        }
        events.removeAll(removed);
    }

    public void post(Object o) {
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        for (final Event event : events) {
            if (!event.method.getParameterTypes()[0].isInstance(o)) {
                continue;
            }
            switch (event.threadMode) {
                case Event.MAIN:
                    if (mainThread) {
                        invoke(event, o);
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                invoke(event, o);
                            }
                        });
                    }
                    break;
                case Event.BACKGROUND:
                    if (mainThread) {
                        backgroundPoster.post(event, o);
                    } else {
                        invoke(event, o);
                    }
                    break;
                case Event.ASYNC:
                    asyncPoster.post(event, o);
                    break;
                default:
                    invoke(event, o);
                    break;
            }
        }
    }

    ExecutorService getExecutor() {
        return executor;
    }

    void dispatch(PendingPost pendingPost) {
        Event event = pendingPost.event;
        Object o = pendingPost.o;
        pendingPost.release();
        invoke(event, o);
    }

    private void invoke(Event event, Object o) {
        // An event that arrives after its subscriber left is dropped.
        if (!events.contains(event)) {
            return;
        }
        try {
            event.method.invoke(event.subscriber, o);
        } catch (InvocationTargetException e) {
            Log.e("Event", "subscriber failed: " + event.method, e.getCause());
        } catch (IllegalAccessException e) {
            Log.e("Event", "subscriber not reachable: " + event.method, e);
        }
    }
}
