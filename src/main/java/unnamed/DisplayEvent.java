package unnamed;

/**
 * An ad was shown.
 */
public class DisplayEvent {
    public int count = 1;
    public int appId;
    public String packageName;
    public String selectedReason;
    public String selectedWinner;
    public String adManufacturer;
    public String adSlotId;
    public String adId;
    public String adToken;
    public String adType;
    public String adSource;
}
