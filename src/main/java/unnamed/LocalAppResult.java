package unnamed;

import java.util.List;

/**
 * The apps card's data.
 */
public class LocalAppResult extends TitledDataItem<AppInfo> {
    public List<AppInfo> getApps() {
        return getItems();
    }
}
