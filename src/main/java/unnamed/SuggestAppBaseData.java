/*
 * Base for rotating suggestion cards: it holds the pending download task and sets up the shared
 * holder state that lets a SuggestHolder rotate inside this card's container.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public abstract class SuggestAppBaseData extends RotatingCardData {
    /**
     * Download task cached for this card; subclasses bind its info to the holder and run it when
     * the card's data is cleared.
     */
    protected DownloadInfo.DownloadTask dataCache;

    public SuggestAppBaseData(CardDataSet ds) {
        super(ds);
    }

    /**
     * Only SuggestHolder instances get rotation switched on and the container attached; other
     * holder types are left unchanged.
     */
    protected void bindCommonView(BaseCardHolder2 holder) {
        super.onRelease();
        if (holder instanceof SuggestHolder) {
            SuggestHolder h = (SuggestHolder) holder;
            h.setRotateEnabled(true);
            h.setContainer(container);
        }
    }

    /**
     * Empty hook that subclasses override to react to a tap.
     */
    protected void onItemClicked(Context c, View v, TouchableHolder ch) {
    }

}
