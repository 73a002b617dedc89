/*
 * Drag controller tied to one target view. Its offset callbacks do nothing, and its touch handler
 * passes the target view, instead of the view it receives, to the base touch handling. Both
 * handlers keep the controller that created them so they can reach it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class DraggableViewController extends DragController {

    private View target;

    public DraggableViewController(DragHost dragHost, View target) {
        super(dragHost);
        // Stored so that TouchHandler can pass it in place of the content view.
        this.target = target;
    }

    @Override
    protected void onViewOffset(View v, float offset) {

    }

    @Override
    protected void onTouchOffset(View contentView, float offset, MotionEvent event) {

    }

    @Override
    protected BaseDragController.DragStartHandler createStartHandler() {
        // The start handler only records its owner and keeps the base start behaviour.
        return new StartHandler(this);
    }

    public static class StartHandler extends DragController.DragStartCallback {
        private DraggableViewController owner;

        /**
         * Constructs a StartHandler.
         */
        public StartHandler(DraggableViewController owner) {
            this.owner = owner;
        }
    }



    @Override
    protected BaseDragController.DragTouchHandler createTouchHandler() {
        return new TouchHandler(this);
    }

    public static class TouchHandler extends DragController.TouchCallback {
        private DraggableViewController owner;

        /**
         * Constructs a TouchHandler.
         */
        public TouchHandler(DraggableViewController owner) {
            this.owner = owner;
        }

        /**
         * Handles the touch against the controller's target view instead of the given one.
         */
        @Override
        public boolean handleTouch(View contentView, MotionEvent event) {
            return super.handleTouch(owner.target, event);
        }
    }

}
