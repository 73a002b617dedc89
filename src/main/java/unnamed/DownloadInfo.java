/*
 * Holds a download's URL, target path, checksum and progress, and forwards progress to at most one
 * attached TouchableHolder. State, schedule and holder are guarded by the instance lock. Progress
 * reaches the holder only in state 102; an update in any other state detaches it.
 */
package unnamed;

public class DownloadInfo {
    public String url;
    public String filePath;
    public String md5;
    private int state;
    private TouchableHolder holder;
    private int schedule;

    public abstract static class DownloadTask {
        private DownloadInfo info;
        private long offset;

        public DownloadInfo getInfo() {
            return info;
        }

        public abstract void execute();

        public synchronized long getOffset() {
            return offset;
        }
    }

    public synchronized void setDownloadHolder(TouchableHolder holder) {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Ui", "setDownloadHolder start.");
        }
        attachHolder(holder);
    }

    public void reset() {
        // Only the state changes to 1; the stored schedule and any holder stay.
        setState(1);
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Sets the state only if the current state equals {@code old}.
     */
    public synchronized void setStateIf(int state, int old) {
        if (this.state == old) {
            // Example: setStateIf(102, 1) moves state 1 to 102 and leaves every other state
            // unchanged.
            this.state = state;
        }
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void attachHolder(TouchableHolder holder) {
        this.holder = holder;
        // Attaching in state 102 replays the last stored schedule, so a newly bound holder shows
        // current progress at once.
        if (state == 102) {
            onScheduleUpdate(schedule);
        }
    }

    /**
     * Stores the schedule; forwards it to the holder while downloading, otherwise unbinds and drops the holder.
     */
    public synchronized void onScheduleUpdate(int schedule) {
        if (Logger3.isVerbose()) {
            Logger3.formatMessage("DownloadInfo", "onDownload() ongoing. state: " + state + ", schedule: " +
                    schedule + ", Holder: " + holder);
        }
        this.schedule = schedule;
        // Outside state 102 the value is still stored, but the holder is unbound and dropped; only
        // a later attachHolder restores updates.
        if (state != 102) {
            if (holder != null) {
                holder.onUnbind();
                holder = null;
            }
            return;
        }
        if (holder != null) {
            holder.onPositionChanged(schedule);
        }
    }
}
