package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Gson data holder for one operation entry: name, icon URL, id, position and links. There are no
 * setters, so Gson fills the fields by reflection. Absent string keys stay null and absent ints
 * stay 0.
 */
public class OperateInfo {
    @SerializedName("appName")
    private String appName;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("operateId")
    private int operateId;
    @SerializedName("position")
    private int position;
    @SerializedName("deepLink")
    private String deepLink;
    @SerializedName("redirectLink")
    private String redirectLink;
    @SerializedName("provider")
    private String provider;

    public String getProvider() {
        return provider;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getOperateId() {
        return operateId;
    }

    public int getPosition() {
        return position;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getRedirectLink() {
        return redirectLink;
    }
}
