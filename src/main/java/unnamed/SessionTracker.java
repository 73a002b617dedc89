package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;

/**
 * Measures how long the host is shown: a session runs from startSession or resume to pause or stop
 * and is reported as a "session" event.
 */
public final class SessionTracker {
    private static final SessionTracker INSTANCE = new SessionTracker();

    private Context context;
    private long sessionStart = -1L;

    private SessionTracker() {
    }

    public static SessionTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        this.context = context;
    }

    public synchronized void startSession() {
        sessionStart = SystemClock.elapsedRealtime();
    }

    public synchronized void resume() {
        if (sessionStart < 0) {
            sessionStart = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void pause() {
        endSession();
    }

    public synchronized void stop() {
        endSession();
    }

    private void endSession() {
        if (sessionStart < 0) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("duration", String.valueOf((SystemClock.elapsedRealtime() - sessionStart) / 1000L));
        Analytics.onEvent(context, "session", map);
        sessionStart = -1L;
    }
}
