package unnamed;

import java.util.List;

/**
 * The search behind an app that the cloud folder app is asked to show, sent to it as JSON.
 */
public class BehaviorData {
    private String sessionId;
    private String query;
    private int position;
    private List<String> exposureUrls;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setExposureUrls(List<String> exposureUrls) {
        this.exposureUrls = exposureUrls;
    }
}
