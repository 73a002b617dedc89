/*
 * A card that wraps a CardDataSet. updateFromJson reads the title, icon, option type, item data
 * and shown count. bindView sets header, footer and divider visibility, title, icon and option
 * label on a CardHelper, then lets the data set fill its container. Option clicks depend on opt: 1
 * asks for new data, 2 toggles between folded and expanded, and 3 forwards the card id to a
 * PositionListener. Each handled click is reported as an "opt" analytics event. Asking for data
 * starts a 5000 ms watchdog; bindView cancels it when data is bound, and otherwise it fires and
 * shows the empty hint.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalrira.cardhostsdk.R;
import com.dalrira.cardhostsdk.exception.CardFormatException;
import com.dalrira.cardhostsdk.model.CardModel;
import com.dalrira.cardmanagerutil.NetworkUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Card2 implements CardContract {
    private String title;
    private String iconUri;
    private int opt = 0; //default not show option.
    private int cardId;
    private boolean showHeader = false;
    private boolean showFooter = true;
    /**
     * 1 means folded (default size) and 2 expanded (max size). The full constructor calls
     * setExpanded(state != 1), so any other state expands the set while option clicks and labels
     * ignore it.
     */
    private int optState = 1;
    private boolean showDivider = true;
    private int iconSize;

    private CardDataSet dataSet;
    private CardContract listener;
    private PositionListener moreHelper;
    /** loading with no data Watchdog*/
    private Handler handler;
    /**
     * The pending watchdog; cancelRefresh sets it back to null together with handler.
     */
    private Runnable refreshTask;

    public Card2(int key, int iconSize, CardDataSet set) {
        this.cardId = key;
        this.iconSize = iconSize;
        this.dataSet = set;
        initHelper();
    }

    /**
     * An iconSize of -1 makes bindView skip setting the icon, because it only sets one when the
     * size is above 0.
     */
    public Card2(int key, CardDataSet set) {
        this(key, -1, set);
        initHelper();
    }

    /**
     * this(key, set) first sets iconSize to -1, then the last argument replaces it.
     */
    public Card2(int key, CardDataSet set, int state, boolean showHeader, boolean showFooter, int iconSize) {
        this(key, set);
        this.optState = state;
        set.setExpanded(optState != 1);
        this.showHeader = showHeader;
        this.showFooter = showFooter;
        this.iconSize = iconSize;
        initHelper();
    }

    public Card2(int key, int iconSize, CardDataSet set, boolean showHeader) {
        this(key, iconSize, set);
        this.showHeader = showHeader;
        initHelper();
    }

    private void initHelper() {
        this.moreHelper = new PositionListener();
    }

    public boolean isEnabled() {
        return dataSet.isValid();
    }

    private void removeCard() {
        CardModel.getInstance().notifyCardService(cardId);
    }

    /**
     * optState has already changed before this runs, so rebinding first updates the option label.
     * unfold then raises the shown count to the max and refills. A CardFormatException from
     * binding is printed and does not stop the unfold.
     */
    private void expandCard(CardHelper helper) {
        try {
            bindView((BaseHolder) helper);
        } catch (CardFormatException e) {
            e.printStackTrace();
        }
        dataSet.unfold(helper.getContainer());
    }

    private void foldCard(CardHelper helper) {
        try {
            bindView((BaseHolder) helper);
        } catch (CardFormatException e) {
            e.printStackTrace();
        }
        dataSet.fold(helper.getContainer());
    }

    /**
     * The hint depends only on the item count, so items that report no data still count as data
     * here.
     */
    private void showNoData(CardHelper helper) {
        helper.showEmptyHint(dataSet.getSize() == 0, R.string.card_without_data);
    }

    /** IMPORTANT: call this after data loaded or timeout.*/
    private synchronized void cancelRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
            refreshTask = null;
            handler = null;
        }
    }

    /** If waiting data load more than 5s, cancel loading state and show no data. */
    private synchronized void scheduleRefresh(final CardHelper helper) {
        if (handler == null) {
            handler = new Handler(Looper.myLooper());
        }
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Cancelling first clears handler and task, so a later bindView has nothing
                    // left to cancel.
                    cancelRefresh();
                    showNoData(helper);
                }
            };
        }
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 5000);
    }

    private void onOptionClick(CardHelper helper) {
        int key = cardId;
        final HashMap<String, String> map = new HashMap<>();
        map.put("card", String.valueOf(key));
        switch (opt) {
            case 1:
                // Connectivity is only checked when CardModel.isEntered() is true. When offline, a
                // toast is shown and the method returns before any analytics report.
                if (CardModel.getInstance().isEntered()
                        && !NetworkUtils.isNetworkConnected(HostUtils.getAppContext())) {
                    ToastHelper.show(HostUtils.getAppContext(), R.string.network_unavailable);
                    return;
                }
                // The card id is passed to notifyCardService, the empty hint is updated at once,
                // and then the watchdog starts.
                removeCard();
                showNoData(helper);
                scheduleRefresh(helper);
                map.put("cmd", "update");
                break;
            case 3:
                moreHelper.onPositionChanged(key);
                map.put("cmd", "viewmore");
                break;
            // An optState other than 1 or 2 changes nothing here and adds no cmd, but the event is
            // still reported with just the card id.
            case 2:
                if (optState == 1) {
                    optState = 2;
                    expandCard(helper);
                    map.put("cmd", "expand");
                } else if (optState == 2) {
                    optState = 1;
                    foldCard(helper);
                    map.put("cmd", "retract");
                }
                break;
        }

        Analytics.report(HostUtils.getAppContext(), "opt", map);
    }

    public void onClick(CardHelper helper) {
        onOptionClick(helper);
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Card", "analyze sample start. ");
        }
        try {
            // Only keys present in the JSON are applied, so missing keys keep their earlier
            // values. For "data", the whole object goes to the set, which reads its own "data"
            // array. A JSONException from any of these, including the set's parsing, is rethrown
            // as a CardFormatException.
            for (Iterator keys = json.keys(); keys.hasNext(); ) {
                switch ((String) keys.next()) {
                    case "iconUri":
                        iconUri = json.getString("iconUri");
                        break;
                    case "title":
                        title = json.getString("title");
                        break;
                    case "opt":
                        opt = json.getInt("opt");
                        break;
                    case "data":
                        dataSet.updateFromJson(json);
                        break;
                    case "showNum":
                        dataSet.setCurrentShownSize(json.getInt("showNum"));
                        break;
                }
            }

        } catch (JSONException e) {
            throw new CardFormatException(e.toString());
        }
    }

    @Override
    public void bindView(BaseHolder holder) throws CardFormatException {
        if (Logger3.isDebugEnabled()) {
            Logger3.debug("Card", "fill view start. title: " + title);
        }
        // Any holder other than a CardHelper is rejected before anything is set.
        if (!(holder instanceof CardHelper)) {
            throw new CardFormatException("unknown holder");
        }

        CardHelper helper = (CardHelper) holder;
        if (showHeader) {
            helper.setHeaderVisibility(View.VISIBLE);
        } else {
            helper.setHeaderVisibility(View.GONE);
        }
        if (showFooter) {
            helper.setFooterVisibility(View.VISIBLE);
        } else {
            helper.setFooterVisibility(View.GONE);
        }
        if (showDivider) {
            helper.setDividerVisibility(View.VISIBLE);
        } else {
            helper.setDividerVisibility(View.GONE);
        }
        helper.setTitle(title);
        if (iconSize > 0) {
            helper.setIcon(iconUri, iconSize);
        }
        // res stays 0 when opt is 2 with an optState other than 1 or 2, and also for unknown opt
        // values; a nonzero opt still passes that 0 to setOptionText.
        int res = 0;
        switch (opt) {
            case 3:
                res = R.string.opt_viewmore;
                break;
            case 1:
                res = R.string.opt_refresh;
                break;
            case 2:
                if (optState == 1) {
                    res = R.string.opt_unfold;
                } else if (optState == 2) {
                    res = R.string.opt_fold;
                }
                break;
        }
        if (opt != 0) {
            helper.setOptionListener(this);
            helper.setOptionText(res);
        }
        // Binding means data has arrived, so the watchdog is stopped and the hint is reevaluated
        // from the current size.
        cancelRefresh();
        showNoData(helper);
        dataSet.bindView(helper.getContainer());
        if (listener != null) {
            listener.bindView(helper.getContentHolder());
        }
    }

    public int getCount() {
        return dataSet.getSize();
    }

    public void setDividerVisible(boolean visible) {
        showDivider = visible;
    }
}
