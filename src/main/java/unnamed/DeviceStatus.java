package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model holding memory and battery snapshots under the keys "memory" and "battery". Either is
 * null when its key is absent.
 */
public class DeviceStatus {
    @SerializedName("memory")
    private MemoryInfo memoryInfo;

    @SerializedName("battery")
    private BatteryInfo batteryInfo;

    public MemoryInfo getMemoryInfo() {
        return memoryInfo;
    }

    public void setMemoryInfo(MemoryInfo memoryInfo) {
        this.memoryInfo = memoryInfo;
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }
}
