package unnamed;

public abstract class RotatingCardData extends CardBase {

    /**
     * Cursor that stays in the range [0, max).
     */
    private short mIndex = 0;

    public RotatingCardData(CardDataSet dataSet) {
        super(dataSet);
    }

    // 数据游标，到达 max 时归零
    protected void advance(final int max) {
        mIndex++;
        if (mIndex >= max) {
            mIndex = 0;
        }
    }

    protected int getIndex() {
        return mIndex;
    }

}
