package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Pull-down of a list at its top: while the user drags the list down from its first item, the pull
 * offset (half the finger's way) goes to the over-scroll listener, and the state goes 0 to 1 when
 * the pull starts and back to 0 when the finger lifts.
 */
public abstract class DragController extends BaseDragController implements OverScrollHelper, View.OnTouchListener {
    private static final float RESISTANCE = 0.5f;

    private final DragHost host;
    private final DragStartHandler startHandler;
    private final DragTouchHandler touchHandler;
    private final int touchSlop;
    private OverScrollListener overScrollListener;
    private OverScrollStateListener stateListener;
    private int state = STATE_IDLE;
    private float downY;
    private float offset;

    protected DragController(DragHost host) {
        this.host = host;
        startHandler = createStartHandler();
        touchHandler = createTouchHandler();
        if (touchHandler instanceof TouchCallback) {
            ((TouchCallback) touchHandler).controller = this;
        }
        touchSlop = ViewConfiguration.get(host.getView().getContext()).getScaledTouchSlop();
        host.getView().setOnTouchListener(this);
    }

    protected abstract void onViewOffset(View v, float offset);

    protected abstract void onTouchOffset(View contentView, float offset, MotionEvent event);

    @Override
    public void setOverScrollListener(OverScrollListener listener) {
        overScrollListener = listener;
    }

    @Override
    public void setOverScrollStateListener(OverScrollStateListener listener) {
        stateListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (state == STATE_IDLE) {
                    if (dy > touchSlop && startHandler.shouldStart(host, dy)) {
                        downY = event.getY();
                        setState(STATE_DRAG_START_SIDE);
                    }
                    return false;
                }
                offset = Math.max(0f, dy * RESISTANCE);
                return touchHandler.handleTouch(v, event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_IDLE) {
                    return false;
                }
                setState(STATE_IDLE);
                offset = 0f;
                onViewOffset(host.getView(), 0f);
                return true;
            default:
                return state != STATE_IDLE;
        }
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        if (stateListener != null) {
            stateListener.onOverScrollStateChange(this, oldState, newState);
        }
    }

    /** Starts a pull only while the list is at its very top. */
    public static class DragStartCallback implements DragStartHandler {
        @Override
        public boolean shouldStart(DragHost host, float dy) {
            return dy > 0 && host.isInAbsoluteStart();
        }
    }

    /** Moves the pulled view and reports the pull offset. */
    public static class TouchCallback implements DragTouchHandler {
        DragController controller;

        @Override
        public boolean handleTouch(View contentView, MotionEvent event) {
            DragController c = controller;
            c.onViewOffset(contentView, c.offset);
            c.onTouchOffset(contentView, c.offset, event);
            if (c.overScrollListener != null) {
                c.overScrollListener.onOverScrollUpdate(c, c.state, c.offset);
            }
            return true;
        }
    }
}
