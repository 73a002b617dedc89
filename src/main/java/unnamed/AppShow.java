/*
 * Gson-mapped entry describing one app to show, with its name, icon, provider, operation id,
 * position and several link forms. Apart from toString, the class only gets and sets these values.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class AppShow {

    @SerializedName("provider")
    private String provider;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("appName")
    private String appName;
    @SerializedName("redirectLink")
    private String redirectLink;
    @SerializedName("deepLink")
    private String deepLink;
    /**
     * webUrl has a getter but no setter, so its value comes only from the "webUrl" JSON key.
     */
    @SerializedName("webUrl")
    private String webUrl;
    @SerializedName("operateId")
    private String operateId;
    /**
     * Stays 0 when the JSON has no "position" key.
     */
    @SerializedName("position")
    private int position;

    private String dataSource = "Unknown";

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRedirectLink() {
        return redirectLink;
    }

    public void setRedirectLink(String redirectLink) {
        this.redirectLink = redirectLink;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getOperateId() {
        return operateId;
    }

    public void setOperateId(String operateId) {
        this.operateId = operateId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The labels here (icon, name, redirectUrl, deepLinkUrl, index) differ from the JSON keys, so
     * this text is for logging only and cannot be parsed back.
     */
    @Override
    public String toString() {
        return "AppShow{" +
                "icon='" + iconUrl + '\'' +
                ", name='" + appName + '\'' +
                ", redirectUrl='" + redirectLink + '\'' +
                ", deepLinkUrl='" + deepLink + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", dataSource='" + dataSource + '\'' +
                ", operateId='" + operateId + '\'' +
                ", index=" + position +
                ", provider='" + provider + '\'' +
                '}';
    }
}
