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


    /** Only an item with a valid ad id asks for an ad. */
    public boolean isAvailable() {
        return isMidValid();
    }

    /** Drops the ad view and any pending redraw of an item that has no ad to show. */
    public void reset() {
        container = null;
        clearPendingCallback();
    }

    /** The ad was drawn into container: redraw the card. */
    public void onAdShown() {
        onEventCallback();
    }
}
