package unnamed;

import java.util.List;

/**
 * The search that brought a recommended app: its session, query and position, and the URLs to
 * ping when the app is shown.
 */
public class AppExtraInfo {
    public String sessionId;
    public String query;
    public int position;
    public List<String> exposureUrls;
}
