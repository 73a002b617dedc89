/*
 * Chooses, for a list slot, one commercial link entry from a HotwordSource and writes it as JSON
 * into the slot's JSONObject. setEnabled only forwards its flag to source.fetchRemoteData.
 * shouldSkip reads the source's list, picks an entry whose 1-based position equals index + 1, and
 * saves the list back so the showed flags it changed are kept. Entries that share a position
 * rotate, and each is returned once before any repeats.
 */
package unnamed;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommercialHotwordProvider implements HotWordFilter {

    private static final String TAG = "CommercialHotwordProvider";

    private final Gson gson;
    private final HotwordSource source;

    public CommercialHotwordProvider(HotwordSource source, Gson gson) {
        if(source==null || gson==null){
            throw  new IllegalArgumentException();
        }
        this.gson = gson;
        this.source = source;
    }

    @Override
    public void setEnabled(boolean doCheckTime) {
        Logger3.debug(TAG, "updateData: " + doCheckTime);
        source.fetchRemoteData(doCheckTime);
    }

    /**
     * Returns true only when an entry was found and stored under commercial_link_item_data; a
     * failing put is logged and gives false.
     */
    @Override
    public boolean shouldSkip(JSONObject page, int i) {
        Logger3.debug(TAG, "addData() called with: itemDatajson = [" + page + "], index = [" + i + "]");

        List<CommercialLinkData> datas = source.getDatas();

        Logger3.debug(TAG, "source datas: " + datas);

        CommercialLinkData data = pickMatchData(datas, i);

        Logger3.debug(TAG, "getMatchData: " + data);

        if(data != null){
            try {
                page.put("commercial_link_item_data", gson.toJson(data));
                return true;
            } catch (Exception e) {
                Logger3.error(TAG, "", e);
            } finally {
                // Runs whenever an entry was picked, even if put failed, so the entry stays marked
                // as showed.
                source.saveDatas(datas);
            }
        }
        return false;
    }

    /**
     * Example: positions [1, 3, 3] with index 2 give the two position-3 entries as candidates.
     * Successive calls return the first, then the second, then, with both showed, reset both and
     * return the first again.
     */
    private CommercialLinkData pickMatchData(List<CommercialLinkData> datas, int index) {
        Logger3.debug(TAG,
                "getMatchData() called with: datas = [" + datas + "], index = [" + index + "]");
        if (datas == null || datas.size() == 0) {
            return null;
        }
        List<CommercialLinkData> candidateDataList = new ArrayList<>();
        for (CommercialLinkData data : datas) {
            //source data stores the position starting from 1
            if (data.position == index + 1) {
                candidateDataList.add(data);
            }
        }
        if (candidateDataList.size() == 0) {
            return null;
        }
        // Resetting first guarantees pickUnShowed finds an entry, so a non-empty candidate list
        // never yields null.
        if (allShowed(candidateDataList)) {
            //if all candidates has been shown once, reset state
            resetShowed(candidateDataList);
            return pickUnShowed(candidateDataList);
        }else {
            return pickUnShowed(candidateDataList);
        }
    }

    private CommercialLinkData pickUnShowed(List<CommercialLinkData> candidateDataList) {
        Logger3.debug(TAG, "pickUnShowed() called with: candidates = [" + candidateDataList + "]");
        for (CommercialLinkData data : candidateDataList) {
            if (!data.showed) {
                //return this data to card
                data.showed = true;
                return data;
            }
        }
        return null;
    }

    private void resetShowed(List<CommercialLinkData> candidateDataList) {
        Logger3.debug(TAG, "resetShowed() called with: candidates = [" + candidateDataList + "]");
        for (CommercialLinkData data : candidateDataList) {
            data.showed = false;
        }
    }

    private boolean allShowed(List<CommercialLinkData> candidateDataList) {
        Logger3.debug(TAG, "allShowed() called with: candidates = [" + candidateDataList + "]");
        for (CommercialLinkData data : candidateDataList) {
            if (!data.showed) {
                return false;
            }
        }
        return true;
    }
}
