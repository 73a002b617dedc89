/*
 * Data set of suggestion cards that registers itself with CardModel as a host listener when built.
 * It reloads ads when the host is re-entered more than ten seconds after leaving. Each item is a
 * SuggestAppData, and holders use the suggest layout for three columns and the shortcut layout
 * otherwise.
 */
package unnamed;

import android.view.LayoutInflater;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.model.CardModel;

import java.util.concurrent.TimeUnit;

public class SuggestDataSet extends AsyncAdDataSet implements CardModel.HostListener {

    /**
     * Starts at Long.MAX_VALUE so an onEnter before any onLeave gives a negative gap and loads
     * nothing.
     */
    private long lastLeaveTime = Long.MAX_VALUE;

    @Override
    protected CardData createItem(CardDataSet ds) {
        return newSuggestData(ds);
    }

    protected SuggestDataSet(int columns, int rows, int id) {
        super(columns, rows, id);
        CardModel.getInstance().addListener(this);
    }

    /**
     * Factory hook; subclasses can return a SuggestAppData subclass.
     */
    protected SuggestAppData newSuggestData(CardDataSet ds) {
        return new SuggestAppData(ds);
    }

    @Override
    protected BaseCardHolder2 createHolderView(LayoutInflater inflater, CardContainer2 container, int position) {
        return SuggestHolder.create(inflater,
                getColumns() == 3 ? R.layout.app_suggest : R.layout.shortcut,
                container, position);
    }

    @Override
    public void onEnter() {
        Logger3.debug("SuggestDataSet",
                String.format("onEnter, enter: %d, last leave: %d",
                        System.currentTimeMillis(), lastLeaveTime));
        // E.g. leaving at t and entering at t + 12,000 ms exceeds 10,000 ms and reloads ads;
        // entering at t + 5,000 ms does not.
        if (System.currentTimeMillis() - lastLeaveTime > TimeUnit.SECONDS.toMillis(10)) {
            loadAds();
        }
    }

    @Override
    public void onLeave() {
        Logger3.debug("SuggestDataSet", "on leave");
        lastLeaveTime = System.currentTimeMillis();
    }
}
