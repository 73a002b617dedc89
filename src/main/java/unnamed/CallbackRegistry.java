/*
 * Maps int handles to ResultListener objects in one static table shared by the whole process. The
 * table and the id counter are only touched under a single lock, so any thread may register, look
 * up or remove a listener.
 */
package unnamed;

import android.util.SparseArray;

public class CallbackRegistry {

    private static final Object lock = new Object();
    private static SparseArray<ResultListener> callbacks = new SparseArray<>();
    private static int nextId = 0;


    /**
     * An existing entry under the same id is replaced.
     */
    public static int register(int id,ResultListener target) {
        // generate next id when id equal INT_MIN
        if (id == Integer.MIN_VALUE) {
            id = generateId();
        }
        synchronized (lock) {
            callbacks.put(id, target);
        }
        return id;
    }


    public static void unregister(int handle) {
        synchronized (lock) {
            callbacks.delete(handle);
        }
    }


    public static ResultListener get(int handle) {
        synchronized (lock) {
            return callbacks.get(handle);
        }
    }


    private static int generateId() {
        synchronized (lock) {
            if (nextId == Integer.MAX_VALUE)    // handle overflow
                nextId = Integer.MIN_VALUE;
            return nextId++;
        }
    }
}
