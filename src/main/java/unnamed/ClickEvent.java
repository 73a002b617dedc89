package unnamed;

/**
 * An ad was clicked.
 */
public class ClickEvent {
    public int count = 1;
    public int appId;
    public String packageName;
    public String adManufacturer;
    public String adSlotId;
    public String adId;
    public String adToken;
    public String adType;
    public String adSource;
}
