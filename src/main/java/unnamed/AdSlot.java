package unnamed;

/**
 * One ad slot (the app's mid) as the server config fills it: the platform that serves it, the
 * platform's ad id, and the token of the request it is used in.
 */
public class AdSlot {
    private String adSlotId;
    private String adId;
    private String adToken;
    private String adType;
    private String adSource;
    private String adManufacturer;
    private String appAdId;

    public AdSlot() {
    }

    public AdSlot(String adSlotId, String adId, String adType, String adSource) {
        this.adSlotId = adSlotId;
        this.adId = adId;
        this.adType = adType;
        this.adSource = adSource;
        this.adManufacturer = adSource;
    }

    public String getAdSlotId() {
        return adSlotId;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdToken() {
        return adToken;
    }

    public void setAdToken(String adToken) {
        this.adToken = adToken;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdManufacturer(String adManufacturer) {
        this.adManufacturer = adManufacturer;
    }

    /** The id the app gives the place it shows the ad in. */
    public void setAppAdId(String appAdId) {
        this.appAdId = appAdId;
    }
}
