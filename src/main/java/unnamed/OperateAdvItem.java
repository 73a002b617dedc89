package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.dalrira.cardhostsdk.exception.CardFormatException;
import com.dalrira.cardhostsdk.model.CardModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as a host listener so that applying data can wait until the host has entered.
 */
class OperateAdvItem extends AdvItemBase implements CardModel.HostListener {

    private final List<String> mids = new ArrayList<>();
    private final List<OperateData> operateItems = new ArrayList<>();
    private final SparseArray<Object> cache = new SparseArray<>();
    private String origin;
    private boolean fresh = false;
    private boolean pending = false;

    protected OperateAdvItem(CardDataSet manager) {
        super(manager);
        CardModel.getInstance().addListener(this);
    }

    @Override
    void applyToView() {
        bindData(cache, origin, mids);
    }

    boolean hasItems() {
        synchronized (operateItems) {
            return !operateItems.isEmpty();
        }
    }

    @Override
    public void updateFromJson(JSONObject json) throws CardFormatException, JSONException {
        Logger3.debug("OperateAdvData", "updateFromJson json = " + json);
        String oldOrigin = json.optString("origin");
        JSONArray mids = json.getJSONArray("mids");
        List<String> oldMids = new ArrayList<>();
        int count = mids.length();
        for (int i = 0; i < count; i++) {
            oldMids.add(mids.optString(i));
        }

        // Cached items are reset only when origin or mids change; an identical config keeps
        // operateItems and cache.
        if (!TextUtils.equals(this.origin, oldOrigin) || !this.mids.equals(oldMids)) {
            clearData();
            this.origin = oldOrigin;
            this.mids.addAll(oldMids);
        }

        // Holds the same lock as onEnter and clearData, so pending cannot be set after onEnter has
        // already checked it.
        synchronized (this) {
            if (CardModel.getInstance().hasEntered()) {
                applyToView();
            } else {
                pending = true;
            }
        }
        // Tells the next bindView that the data is new; bindView clears the flag again.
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
        // Never matches, so lookups by data never return this item.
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
        // Deferred data is applied once, on a posted runnable. The listener is removed there, so
        // later enters do nothing.
        if (pending) {
            pending = false;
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
