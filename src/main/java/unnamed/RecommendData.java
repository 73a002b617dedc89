package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended-apps card's data, as the partner API answers it:
 * {"apps":[AppItem2, ...],"moreUrl":"..."}.
 */
public class RecommendData extends DataItem {
    private List<AppItem2> apps = new ArrayList<>();
    private String moreUrl;

    public List<AppItem2> getApps() {
        return apps;
    }

    public String getMoreUrl() {
        return moreUrl;
    }
}
