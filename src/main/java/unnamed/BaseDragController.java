package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * A drag controller is made of a start handler, which decides when a pull starts, and a touch
 * handler, which follows the pull.
 */
public abstract class BaseDragController {

    public interface DragStartHandler {
        /** A move of dy pixels (down is positive) starts a pull of the host. */
        boolean shouldStart(DragHost host, float dy);
    }

    public interface DragTouchHandler {
        boolean handleTouch(View contentView, MotionEvent event);
    }

    protected abstract DragStartHandler createStartHandler();

    protected abstract DragTouchHandler createTouchHandler();
}
