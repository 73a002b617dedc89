package unnamed;

import com.norrinix.common.ReaperJSONObject;

/**
 * A step of a request (reportType such as 13_load_timeout), or a page view.
 */
public class ReportEvent {
    public int count = 1;
    public int appId;
    public String packageName;
    public String adManufacturer;
    public String adSlotId;
    public String adToken;
    public String adType;
    public String adSource;
    public String reportType;
    public ReaperJSONObject customData;
}
