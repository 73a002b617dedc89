package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Memory snapshot of the toolkit card, in bytes, sent inside DeviceStatus under "memory".
 */
public class MemoryInfo {
    @SerializedName("total")
    private long total;

    @SerializedName("available")
    private long available;

    public long getTotal() {
        return total;
    }

    public void setTotalMemory(long total) {
        this.total = total;
    }

    public long getAvailable() {
        return available;
    }

    public void setAvailableMemory(long available) {
        this.available = available;
    }
}
