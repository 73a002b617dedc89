/*
 * A card holder that stores one touch record with start and end coordinates and can link itself to
 * a DownloadInfo. Its hook methods are empty here.
 */
package unnamed;

import android.view.View;

public class TouchableHolder extends BaseCardHolder2 {

    private TouchPoint touchPoint;

    protected TouchableHolder(View root, Object item) {
        super(root, item);
        // Called from the constructor, so an override runs before the subclass's own field
        // initializers.
        onAttachView(root);
    }

    public void onPositionChanged(int position) {

    }

    public void onAttachView(View root) {

    }

    public void bind(DownloadInfo item) {
        // A null item calls onUnbind; otherwise the item is given a reference to this holder.
        if (item == null) {
            onUnbind();
        } else {
            item.setDownloadHolder(this);
        }
    }

    public void onUnbind() {

    }

    public TouchPoint getTouchPoint() {
        return touchPoint;
    }

    public TouchableHolder setTouchPoint(TouchPoint touchPoint) {
        this.touchPoint = touchPoint;
        return this;
    }

    public static class TouchPoint {
        float startX;
        float startY;
        /**
         * The end coordinates stay 0 until setEndX and setEndY are called, for example when no UP
         * arrives.
         */
        float endX;
        float endY;

        public TouchPoint(float startX, float startY) {
            this.startX = startX;
            this.startY = startY;
        }

        public TouchPoint setEndX(float endX) {
            this.endX = endX;
            return this;
        }

        public TouchPoint setEndY(float endY) {
            this.endY = endY;
            return this;
        }
    }

}
