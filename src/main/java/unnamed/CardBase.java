/*
 * Base for cards that may hold an ad slot, tracked by an id where -1 means none and values above 0
 * are valid. It reports ad shows and clicks, and it opens the ad by clicking the first view in
 * container. When an event callback arrives it asks CardModel to refresh this card, unless the
 * card is marked as working. pendingCallback records that a callback came in and stays set until
 * clearPendingCallback.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalrira.cardhostsdk.model.CardModel;

public abstract class CardBase extends CardData {

    private int mid = -1;
    /**
     * While true, onEventCallback only records the pending callback and does not notify CardModel.
     */
    protected boolean working = false;
    public ViewGroup container;

    private boolean pendingCallback = false;

    public CardBase(CardDataSet dataSet) {
        super(dataSet);
    }

    protected void setMid(int id) {
        mid = id;
    }

    protected int getMid() {
        return mid;
    }

    protected boolean isMidValid() {
        return mid > 0;
    }

    /** The item is an ad slot: its data named an ad id. */
    protected boolean isAdv() {
        // Any value other than -1 counts, so 0 makes isAdv true while isAdvValid stays false.
        return mid != -1;
    }

    protected boolean isAdvValid() {
        return isMidValid();
    }

    protected void setAdvId(int id) {
        setMid(id);
    }

    /** Counts the ad slot as shown. */
    protected void showAdv() {
        AdStatReporter.reportAdShow(HostUtils.getAppContext(), String.valueOf(mid), "5", null);
    }

    /** Opens the ad of this slot, as a tap on its ad view does. */
    protected void open(Context context, View view) {
        // Does nothing, and reports no click, when container is null or has no children.
        if (container != null && container.getChildCount() > 0) {
            container.getChildAt(0).performClick();
            AdStatReporter.reportAdClick(context, String.valueOf(mid), "5", null);
        }
    }

    protected String getAdvInfo() {
        return "mid: " + mid + ", container: " + container;
    }

    protected boolean isPendingCallback() {
        return pendingCallback;
    }

    protected void clearPendingCallback() {
        pendingCallback = false;
    }

    @Override
    protected void clearData() {
        // Only the ad id is reset; container and pendingCallback keep their values.
        mid = -1;
    }

    /**
     * 附加到卡片容器
     *
     * @param context 上下文
     * @param container 容器
     */
    protected void onAttachView(Context context, View container) {}

    protected String getDescription() {
        return "";
    }

    protected void onRelease() {}

    protected synchronized void onEventCallback() {
        pendingCallback = true;
        if (Logger3.isVerbose()) Logger3.verbose("Card", "mid: " + mid);
        if (working) {
            if (Logger3.isInfoEnabled()) Logger3.info("Card", "callback by EventBus but in working");
            return;
        }

        notifyCardModel();
    }

    protected void notifyCardModel() {
        // 通知 CardModel 刷新本卡片
        CardModel.getInstance().refreshCard(getCardId());
    }
}
