/*
 * Counts events within a recent time window, keeping their timestamps as a JSON array in the store
 * so the count survives process restarts. record appends the current time and drops the oldest
 * entry once capacity is reached; countRecent reads the stored list and counts entries no older
 * than windowMillis. The timestamps field serves only as a lock, and each call rereads the store.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 滑动窗口计数器
 */
public class SlidingWindowCounter {
    private final LinkedList<Long> timestamps = new LinkedList<>();
    private long windowMillis;
    private final KeyValueStore store;
    private Clock clock;
    private int capacity;

    public SlidingWindowCounter(int capacity, long windowMillis, KeyValueStore sharedPrefsStore, Clock clock) {
        // Capacity and window must be positive, and the store and clock present.
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be greater than 0");
        }
        if (windowMillis <= 0) {
            throw new IllegalArgumentException("mWindowMillis must be greater than 0");
        }
        if (sharedPrefsStore == null || clock == null) {
            throw new IllegalArgumentException();
        }
        this.windowMillis = windowMillis;
        this.store = sharedPrefsStore;
        this.clock = clock;
        this.capacity = capacity;
    }

    public void record() {
        long timestamp = clock.now();
        synchronized (timestamps) {
            // With nothing stored, "[]" gives an empty list.
            String storedJson = store.getString(KEY_WINDOW_COUNTING_QUEUE, "[]");
            LinkedList<Long> timestampList = parseTimestamps(storedJson);
            // Example with capacity 3: a stored [10,20,30] becomes [20,30,40] after recording at
            // time 40.
            if (timestampList.size() == capacity) {
                timestampList.removeFirst();
            }
            timestampList.addLast(timestamp);
            String updatedJson = serializeTimestamps(timestampList);
            store.putString(KEY_WINDOW_COUNTING_QUEUE, updatedJson);
        }
    }

    private LinkedList<Long> parseTimestamps(String json) {
        LinkedList<Long> timeStamps = new LinkedList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                long val = jsonArray.getLong(i);
                timeStamps.add(val);
            }
        } catch (JSONException e) {
            // Malformed JSON is printed, and the method returns the entries read before the error,
            // or none.
            e.printStackTrace();
        }
        return timeStamps;
    }

    private String serializeTimestamps(LinkedList<Long> stamps) {
        StringBuilder builder = new StringBuilder("[");
        for (Long stamp : stamps) {
            builder.append(stamp).append(",");
        }
        if (stamps.size() > 0) {
            // Removes the trailing comma; an empty list serializes as "[]".
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Check how many events occurred recently.
     *
     * @return number of recent events
     */
    public int countRecent() {
        long now = clock.now();
        long start = now - windowMillis;
        String storedJson = store.getString(KEY_WINDOW_COUNTING_QUEUE, "[]");
        LinkedList<Long> timeStamps = parseTimestamps(storedJson);
        synchronized (timeStamps) {
            // Example: window 120000 and now 200000 give start 80000; a stored
            // [50000,90000,150000] drops 50000 and yields 2. Entries equal to start are kept.
            while (!timeStamps.isEmpty() && timeStamps.peek() < start) {
                // Pruning affects only this local copy; the stored list changes only in record.
                timeStamps.removeFirst();
            }
            return timeStamps.size();
        }
    }

    private static final String KEY_WINDOW_COUNTING_QUEUE = "window_counter_queue";
}
