/*
 * Base data for a card: an int type, plus a long dataId that ties a card to the item it shows.
 */
package unnamed;

/**
 * 解耦各种不同类型的卡片的基类
 */
public abstract class DataItem {

    private int type;
    /**
     * 数据标识，用于校验卡片与数据是否对应
     */
    private long dataId;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    /**
     * 用hashCode刷新dataId
     */
    public void refreshDataId() {
        // Uses the same int hashCode that CardFlowAdapter.addItem assigns.
        this.dataId = hashCode();
    }
}
