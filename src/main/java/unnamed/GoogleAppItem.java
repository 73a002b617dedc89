package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * One app of the offers API ("GoogleApp" group): the name and icon shown on the apps-press card and
 * the link opened on a tap.
 */
public class GoogleAppItem {
    @SerializedName("app_name")
    private String appName;

    @SerializedName("icon_url")
    private String iconUrl;

    @SerializedName("redirect_link")
    private String redirectLink;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getRedirectLink() {
        return redirectLink;
    }
}
