package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BatteryInfo {
    /**
     * 电池百分比
     */
    @SerializedName("percent")
    @Expose
    private float percent;

    /**
     * 剩余电量
     */
    @SerializedName("remainBattery")
    @Expose
    private long remainBattery;

    /**
     * 电池容量
     */
    @SerializedName("totalBattery")
    @Expose
    private long totalBattery;

    /**
     * 剩余使用时间
     */
    @SerializedName("remainTime")
    @Expose
    private long remainTime;

    /**
     * 是否正在充电
     */
    @SerializedName("isCharge")
    @Expose
    private boolean charging;

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    /**
     * totalBattery has a setter but no getter. remainBattery has neither, so only Gson fills it.
     */
    public void setTotalBattery(long totalBattery) {
        this.totalBattery = totalBattery;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(long remainTime) {
        this.remainTime = remainTime;
    }

    /**
     * Serialized under the key isCharge, not the field name.
     */
    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    @Override
    public String toString() {
        return "Battery{" +
                "percent=" + percent +
                ", remainBattery=" + remainBattery +
                ", totalBattery=" + totalBattery +
                ", remainTime=" + remainTime +
                ", isCharge=" + charging +
                '}';
    }
}
