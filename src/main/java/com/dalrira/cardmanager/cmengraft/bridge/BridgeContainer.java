/*
 * Frame layout that mirrors touch gestures to every binder in OverlayService.bridgeBinders by
 * passing events to each binder's client callback, while children still receive touches. A down
 * event is forwarded in dispatchTouchEvent before the children see it; move, pointer-up, up and
 * cancel events are forwarded from onTouchEvent. onInterceptTouchEvent records the down position
 * and, once a move is more horizontal than vertical, takes over the gesture so later events reach
 * onTouchEvent; horizontalScrolling holds that decision until an up, pointer-up or cancel clears
 * it.
 */
package com.dalrira.cardmanager.cmengraft.bridge;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalrira.cardmanager.cmengraft.OverlayService;

import java.util.Map;

public class BridgeContainer extends FrameLayout {

    /**
     * Set to 0 by every constructor, so any horizontal movement larger than the vertical one
     * triggers interception.
     */
    private int touchSlop;
    private boolean horizontalScrolling;
    private float downRawX;
    private float downRawY;

    public BridgeContainer(Context context) {
        super(context);
        resetTouchSlop();
    }

    public BridgeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetTouchSlop();
    }

    public BridgeContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetTouchSlop();
    }

    public BridgeContainer(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        resetTouchSlop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private void resetTouchSlop() {
        touchSlop = 0;
    }

    private void dispatchToBinders(MotionEvent ev) {
        // RemoteException is caught per binder, so one failing remote client does not stop
        // delivery to the rest; null map values are skipped.
        for (Map.Entry iter : OverlayService.bridgeBinders.entrySet()) {
            try {
                BridgeBinder binder = ((BridgeBinder) iter.getValue());
                if (binder != null) {
                    binder.getClientCallback().transferTouchEvent(ev);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        // Events with an action index above 0 belong to a non-primary pointer and go straight to
        // the children without being forwarded.
        if (ev.getActionIndex() > 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dispatchToBinders(ev);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        boolean result = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Once a horizontal scroll has been detected, every later move is intercepted
                // without recomputing distances.
                if (horizontalScrolling) {
                    result = true;
                    break;
                }
                int xDiff = getXDiff(ev);
                int yDiff = getYDiff(ev);
                Log.i("BridgeContainer", "xDiff:" + xDiff);
                int xDiffAbs = Math.abs(xDiff);
                int yDiffAbs = Math.abs(yDiff);
                // Example: a down at raw (100, 200) and a move to (110, 205) give xDiff 10 and
                // yDiff 5, so the gesture is intercepted; a move to (103, 210) gives 3 against 10
                // and is left to the children.
                if (xDiffAbs > touchSlop && xDiffAbs > yDiffAbs) {
                    /*
                     * A noticeable horizontal movement has occurred.
                     * Intercept this event.
                     */
                    result = true;
                    horizontalScrolling = true;
                    Log.d("BridgeContainer", "X scroll>>>");
                }
                break;
            }
        }

        return result || super.onInterceptTouchEvent(ev);
    }

    private int getXDiff(MotionEvent ev) {
        return (int) (ev.getRawX() - downRawX);
    }

    private int getYDiff(MotionEvent ev) {
        return (int) (ev.getRawY() - downRawY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                dispatchToBinders(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                dispatchToBinders(event);
                // Clearing the flag ends the intercepted gesture, so the next one is judged from
                // its own down position.
                horizontalScrolling = false;
                break;
            }
        }
        return false;
    }

}
