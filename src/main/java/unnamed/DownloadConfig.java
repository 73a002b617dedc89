/*
 * Cache settings: initial map capacity 3 and a six-hour entry lifetime (21,600,000 ms).
 */
package unnamed;

public class DownloadConfig {
    private int capacity = 3;
    private long expireMillis = 6 * 60 * 60 * 1000;

    public int getCapacity() {
        return capacity;
    }

    public long getExpireMillis() {
        return expireMillis;
    }
}
