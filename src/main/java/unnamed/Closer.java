package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Collects streams as they are opened and closes them all, last opened first, ignoring errors.
 */
class Closer {
    private final Deque<Closeable> tracked = new ArrayDeque<>();

    <C extends Closeable> C track(C closeable) {
        tracked.push(closeable);
        return closeable;
    }

    void close() {
        while (!tracked.isEmpty()) {
            closeQuietly(tracked.pop());
        }
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
