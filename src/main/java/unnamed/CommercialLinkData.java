/*
 * Gson-mapped record of one commercial link entry, with JSON keys set by @SerializedName; the
 * fields are package-private and are read and changed in place by CommercialHotwordProvider.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class CommercialLinkData {
    @SerializedName("tab")
    String tab;
    @SerializedName("title")
    String title;
    @SerializedName("web_link")
    String webLink;
    @SerializedName("deep_link")
    String deepLink;
    @SerializedName("tab_color")
    String tabColor;
    /**
     * 1-based; CommercialHotwordProvider matches it against a zero-based slot index plus one.
     */
    @SerializedName("position")
    int position;
    @SerializedName("id")
    int itemId;
    /**
     * Serialized with the other fields, so the flag set during rotation is part of what Gson
     * writes out.
     */
    @SerializedName("showed")
    boolean showed = false;
    @SerializedName("provider")
    String provider;

    /**
     * jumpLink is stored as webLink and bundleString as deepLink; showed starts false.
     */
    public CommercialLinkData(String tab, String tabColor, String title, String jumpLink, String bundleString, int position, int itemId, String provider) {
        this.tab = tab;
        this.tabColor = tabColor;
        this.title = title;
        this.webLink = jumpLink;
        this.deepLink = bundleString;
        this.position = position;
        this.itemId = itemId;
        this.provider = provider;
    }

    @Override
    public String toString() {
        return "CommercialLinkData{" +
                "mTab='" + tab + '\'' +
                ", mTabColor='" + tabColor + '\'' +
                ", mTitle='" + title + '\'' +
                ", mWebLink='" + webLink + '\'' +
                ", mDeepLink='" + deepLink + '\'' +
                ", mPosition=" + position +
                ", mId=" + itemId +
                ", mShowed=" + showed +
                ", provider=" + provider +
                '}';
    }
}
