/*
 * Plain model for one operate entry, filled from JSON by Gson through the serialized names and
 * ordered by position. The click and size hooks return false or null here and are meant for
 * subclasses; AdvOperateData overrides getView to supply an ad view.
 */
package unnamed;

import android.view.View;

import com.google.gson.annotations.SerializedName;

public class OperateData {

    /**
     * 标题
     **/
    @SerializedName("title")
    public String title;

    /**
     * 运营的配图
     **/
    @SerializedName("imagelink")
    public String imageLink;


    /**
     * h5页地址的链接
     **/
    @SerializedName("weblink")
    public String webLink;

    @SerializedName("operate_id")
    public int operateId;

    /**
     * 广告提供商
     **/
    @SerializedName("provider")
    public String provider;

    /**
     * 在虚拟列表中第几条位置
     **/
    @SerializedName("position")
    public int position;

    /**
     * deeplink
     **/
    @SerializedName("deeplink")
    public String deepLink;

    /**
     * Mutable holder for x and y plus pivot values; the pivot setters return this so calls can be
     * chained.
     */
    public static class Transform {
        float x, y;
        float pivotX, pivotY;

        public Transform(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Transform setPivotX(float pivotX) {
            this.pivotX = pivotX;
            return this;
        }

        public Transform setPivotY(float pivotY) {
            this.pivotY = pivotY;
            return this;
        }

    }

    /**
     * Default returns false for every position and view.
     */
    public boolean onItemLongClick(int position, View view) {
        return false;
    }


    public boolean onItemClick(int position, View view) {
        return false;
    }


    /**
     * The view that shows this item in place of its image (an ad's), or null for the image.
     */
    public View getView() {
        return null;
    }

    public Transform getSize() {
        return null;
    }


    public void setSize(Transform size) {

    }
}
