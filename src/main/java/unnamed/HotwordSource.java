package unnamed;

import java.util.List;

/**
 * Contract for refreshing, reading and replacing the cached list of commercial links.
 */
public interface HotwordSource {
    /**
     * This method allow you fetch data from remote server.
     */
    void fetchRemoteData(boolean force);

    /**
     * It will return commercial link data which is in cache
     */
    List<CommercialLinkData> getDatas();

    /**
     * Update commercial link data
     */
    void saveDatas(List<CommercialLinkData> datas);
}
