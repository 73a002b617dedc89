/*
 * Operate card item whose entries are native ads: the config gives a provider origin and a list of
 * ad unit ids, and each id is loaded asynchronously into its own view and inserted into a list
 * sorted by position. updateFromJson resets state only when origin or ids change, then loads at
 * once if the card model has been entered, or marks the load pending until onEnter. A generation
 * counter, bumped by clearData, lets callbacks from a superseded load drop their result. bindView
 * hands the sorted list to the holder and flags the first bind after an update as fresh.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrira.cardhostsdk.exception.CardFormatException;
import com.dalrira.cardhostsdk.model.CardModel;
import com.norrinix.loader.listener.NativeAdCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OperateAdvItem extends AdvItemBase implements CardModel.HostListener {

    private final List<String> mids = new ArrayList<>();
    private final List<OperateData> operateItems = new ArrayList<>();
    /**
     * Load state per mid index: absent means not requested, the binders object means loading, and
     * the ad callback means loaded.
     */
    private final SparseArray<Object> cache = new SparseArray<>();
    private String origin;
    /**
     * Set by each update and cleared by the next bind, so the holder is told only once that its
     * data is new.
     */
    private boolean fresh = false;
    /**
     * True when an update arrived before the card model was entered; onEnter then runs the
     * deferred load.
     */
    private boolean pending = false;
    /**
     * Volatile so that a callback comparing against it sees the latest value written by clearData.
     */
    private volatile int generation = 0;

    protected OperateAdvItem(CardDataSet manager) {
        super(manager);
        CardModel.getInstance().addListener(this);
    }

    @Override
    void applyToView() {
        bindData(cache, origin, mids);
    }

    /**
     * Asks the reaper for one native ad per mid. A loaded ad is drawn into its own view, kept in
     * cache under the mid's index (so an unchanged config does not ask again) and becomes the
     * operate item at that position; the card list is then sorted again. A mid with no fill adds nothing, so
     * with no ad at all the card stays hidden (OperateAdvFactory.isValid).
     */
    @Override
    void bindData(final SparseArray<Object> cache, final String origin, List<String> mids) {
        final NativeAdBinders binders = new NativeAdBinders();
        final int gen = generation;
        for (int i = 0; i < mids.size(); i++) {
            final int index = i;
            final String mid = mids.get(i);
            if (cache.get(index) != null) {
                continue;
            }
            // Marked as loading before the request, so a second bindData pass skips this index
            // instead of asking again.
            cache.put(index, binders);
            binders.loadNativeAd(null, binders.getNativeAdLayoutBinder(), mid, false, 15000L, new EmptyNativeAdListener() {
                @Override
                public void onAdLoadedNative(NativeAdCallBack callBack) {
                    if (gen != generation) {
                        return;
                    }
                    if (!callBack.isNativeAdLoaded()) {
                        cache.remove(index);
                        return;
                    }
                    AdStatReporter.reportAdFill(HostUtils.getAppContext(), mid, "5", null);
                    AdvOperateData item = new AdvOperateData(new FrameLayout(HostUtils.getAppContext()));
                    callBack.showNativeAd(item.container, binders.getNativeAdLayoutBinder());
                    // Positions are 1-based: the mid at index 0 becomes position 1.
                    item.position = index + 1;
                    item.provider = origin;
                    cache.put(index, callBack);
                    synchronized (operateItems) {
                        int at = 0;
                        // Insertion keeps the list sorted by position even when ads load out of
                        // order; e.g. with positions 1 and 3 already present, an ad for position 2
                        // lands at index 1.
                        while (at < operateItems.size() && operateItems.get(at).position < item.position) {
                            at++;
                        }
                        operateItems.add(at, item);
                    }
                    // The card shows once it holds an item: the list is sorted again.
                    CardModel.getInstance().sortCards();
                }

                @Override
                public void onAdFailedToLoad(String code) {
                    // A failure clears the index only within the current generation, so a later
                    // pass may request that mid again.
                    if (gen == generation) {
                        cache.remove(index);
                    }
                }

                @Override
                public void onAdClicked() {
                    AdStatReporter.reportAdClick(HostUtils.getAppContext(), mid, "5", null);
                }
            });
        }
    }

    /** An operate item that is a native ad: its page is the view the ad was drawn into. */
    static class AdvOperateData extends OperateData {
        final ViewGroup container;

        AdvOperateData(ViewGroup container) {
            this.container = container;
        }

        @Override
        public View getView() {
            return container;
        }
    }

    boolean hasItems() {
        synchronized (operateItems) {
            return !operateItems.isEmpty();
        }
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        Logger3.debug("OperateAdvData", "updateFromJson json = " + json);
        // The incoming origin and mids: a missing origin key gives an empty string, while a
        // missing mids array throws.
        String oldOrigin = json.optString("origin");
        JSONArray mids = json.getJSONArray("mids");
        List<String> oldMids = new ArrayList<>();
        int count = mids.length();
        for (int i = 0; i < count; i++) {
            oldMids.add(mids.optString(i));
        }

        // State is reset only when the config changes, so an identical update keeps loaded ads and
        // cached indexes and bindData requests nothing new.
        if (!TextUtils.equals(this.origin, oldOrigin) || !this.mids.equals(oldMids)) {
            clearData();
            this.origin = oldOrigin;
            this.mids.addAll(oldMids);
        }

        // Locked against onEnter, so pending cannot be set after onEnter has already checked it.
        synchronized (this) {
            if (CardModel.getInstance().hasEntered()) {
                applyToView();
            } else {
                pending = true;
            }
        }
        fresh = true;
    }

    @Override
    public void bindView(BaseHolder viewHolder) throws CardFormatException {
        if (viewHolder instanceof OperateHolder) {
            OperateHolder hotHolder = (OperateHolder) viewHolder;
            synchronized (operateItems) {
                hotHolder.setDataWithAdvance(operateItems, fresh);
            }
            Logger3.debug("OperateAdvData", "OperateAdvData set ViewPager data");
        }
        fresh = false;
    }

    @Override
    public boolean matchesData(Object data) {
        return false;
    }

    @Override
    public boolean hasData() {
        synchronized (operateItems) {
            return !operateItems.isEmpty();
        }
    }

    @Override
    protected synchronized void clearData() {
        // Bumping the generation first makes load callbacks from earlier requests ignore their
        // result instead of refilling the cleared lists.
        generation++;
        mids.clear();
        synchronized (operateItems) {
            operateItems.clear();
        }
        cache.clear();
    }

    @Override
    public void onLeave() {
    }

    @Override
    public synchronized void onEnter() {
        if (pending) {
            pending = false;
            // The deferred load runs as a runnable posted to the card model, and that runnable
            // also removes this listener, so later enters trigger nothing.
            CardModel.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    CardModel.getInstance().removeListener(OperateAdvItem.this);
                    applyToView();
                }
            });
        }
    }
}
