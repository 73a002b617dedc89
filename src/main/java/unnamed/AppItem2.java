package unnamed;

/**
 * A recommended app (RecommendView): what its row shows, and the details (AppDetail) that the
 * cloud folder app is handed.
 */
public class AppItem2 extends AppItem {
    public String packageName;
    public String name;
    public String iconUrl;
    public String downloadTimes;
    /** In bytes. */
    public long size;
    public float rating;
    /** Whether showing the row pings the detail's exposure URLs. */
    public boolean exposureEnabled;
    public AppDetail detail;
}
