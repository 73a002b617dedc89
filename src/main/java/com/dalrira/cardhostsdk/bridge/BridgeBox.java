/*
 * Shows a card's image in an image view and relays everything around it to an OverlayBridgeClient
 * host: activity lifecycle calls, card enter/leave/slide/destroy, layout changes and the view's
 * on-screen position after scrolls and clicks. The host is created lazily from the current
 * activity and the stored extras, and it reports back through the inner HostEventAdapter, which
 * draws received bitmaps, forwards touch and key events to the activity, and maps state codes to
 * the status listener. The edit-mode check compares the visible rectangle with the measured width,
 * and while in edit mode a global-layout listener on the activity's "hotseat" view refreshes the
 * position.
 */
package com.dalrira.cardhostsdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dalrira.cardmanagerutil.ThreadHandler;

import java.util.Map;

import unnamed.CardLifecycle;
import unnamed.RescueAction;
import unnamed.HostUtils;
import unnamed.DisplayEventListener;
import unnamed.OverlayBridgeClient;
import unnamed.Logger3;

public class BridgeBox extends AppCompatImageView implements View.OnClickListener, View.OnLayoutChangeListener,
        ViewTreeObserver.OnScrollChangedListener, CardLifecycle {

	/**
	 * Static, so every instance writes to and replays the same eight values: the newest left, top,
	 * right, bottom followed by the old ones.
	 */
	private static final int[] layoutValues = new int[8];
	/**
	 * Set once any instance has filled layoutValues, which lets onReset skip the replay before the
	 * first layout.
	 */
	private static boolean layoutReceived = false;
    private OverlayBridgeClient host;
    private Bundle extras;
    private RescueAction.StatusListener statusListener;

    /**
     * Measured width from the last layout change; while it is 0 onScrollChanged does nothing and
     * updateEditMode compares against 0.
     */
    private int boxWidth = 0;
    private final int[] tmpLocation = new int[2];
    private final int[] screenLocation = new int[2];
    // -100 invalid, 100 entered, 101 left, 102 destroyed
    private int editState = -100;
    private boolean screenShotRequested = false;
    private View editLayout;

    public BridgeBox(Context context) {
        super(context);
    }

    public BridgeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
	
    /**
     * Call after setExtras, because the host is built once with whatever extras are set at that
     * moment; it also resets editState to invalid.
     */
    public void init() {
        Logger3.debug("BridgeBox", "init");
        setScaleType(ImageView.ScaleType.MATRIX);
        ensureHost();
        addOnLayoutChangeListener(this);
        setOnClickListener(this);
        editState = -100;
    }

    /**
     * Synchronized so two callers cannot both see null and build two hosts; after destroy clears
     * the host, a later onActivityStarted builds a new one here.
     */
    private synchronized void ensureHost() {
        if (host == null) {
            host = new OverlayBridgeClient(HostUtils.getCurrentActivity(), new HostEventAdapter(), extras);
            host.notifyCreate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger3.debug("BridgeBox", "onAttachedToWindow");
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnScrollChangedListener(this);
        findEditLayout();
        // editLayout has just been looked up again, so an entered card re-checks edit mode and
        // re-registers the layout listener on the new view.
        if (editState == 100) updateEditMode();
        if (host != null) host.notifyAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger3.debug("BridgeBox", "onDetachedFromWindow");
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.removeOnScrollChangedListener(this);
        if (editLayout != null) {
            editLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (host != null) {
            host.notifyDetached();
            // The host is disconnected but kept, unlike destroy, which stops it and drops the
            // reference.
            host.disconnect();
        }
    }

    @Override
    public void enter() {
        editState = 100;
        boolean visible = updateEditMode();
        Logger3.debug("BridgeBox", "enter-->editMode:" + visible);
        // In edit mode the host is not told about enter, and screenShotRequested keeps its value;
        // the layout listener armed by updateEditMode takes over.
        if (visible) return;
        if (host != null) host.notifyEnter();
        screenShotRequested = false;
    }

    @Override
    public void leave() {
        editState = 101;
        boolean visible = updateEditMode();
        Logger3.debug("BridgeBox", "leave-->editMode:" + visible);
        // Same early return as enter: leaving while in edit mode sends no leave to the host.
        if (visible) return;
        if (host != null) host.notifyLeave();
        screenShotRequested = false;
    }

    @Override
    public void onSliding(boolean state) {
        Logger3.debug("BridgeBox", "setSlide:" + state);
        if (host != null) host.notifySliding(state);
    }

    @Override
    public void destroy(String reason) {
        editState = 102;
        Logger3.debug("BridgeBox", "destroy and reason is:" + reason);
        if (editLayout != null) {
            editLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        if (host != null) {
            host.notifyDestroy();
            host.handleHostStop();
            host = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger3.debug("BridgeBox", "onActivityCreated");
        if (host != null) host.notifyActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityStarted() {
        Logger3.debug("BridgeBox", "onActivityStarted");
        ensureHost();
        if (host != null) host.notifyActivityStarted();
    }

    @Override
    public void onActivityResumed() {
        Logger3.debug("BridgeBox", "onActivityResumed");
        if (host != null) host.notifyActivityResumed();
    }

    @Override
    public void onActivityPaused() {
        Logger3.debug("BridgeBox", "onActivityPaused");
        if (host != null) host.notifyActivityPaused();
    }

    @Override
    public void onActivityStopped() {
        Logger3.debug("BridgeBox", "onActivityStopped");
        if (host != null) host.notifyActivityStopped();
    }

    @Override
    public void onActivitySaveInstanceState(Bundle outState) {
        Logger3.debug("BridgeBox", "onActivitySaveInstanceState");
        if (host != null) host.notifySaveInstanceState(outState);
    }

    @Override
    public void onActivityDestroyed() {
        Logger3.debug("BridgeBox", "onActivityDestroyed");
        if (host != null) host.notifyActivityDestroyed();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger3.verbose("BridgeBox", "onMeasure");
    }

    /**
     * Only acts while entered and while the edit layout is not fully shown (alpha not 1 or not
     * VISIBLE); it then re-sends the location after 500 ms so the host gets the position once the
     * layout has settled.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (editState != 100 || isEditLayoutVisible()) {
                return;
            }
            Logger3.verbose("BridgeBox", "edit layout onGlobalLayout:");
            ThreadHandler.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    onScrollChanged();
                }
            }, 500);
        }
    };

    /**
     * Edit mode means the visible rectangle starts at x ≥ 0 but its right edge differs from the
     * measured width: with boxWidth 1080, a rect 0..1080 is normal, while 0..900 counts as edit
     * mode. A negative left edge is never edit mode. The listener is removed before it is added so
     * it is never registered twice.
     */
    private boolean updateEditMode() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        Logger3.verbose("BridgeBox", "edit mode adjust:" + rect + " boxWidth:" + boxWidth);
        boolean onEditMode = rect.left >= 0 && rect.right != boxWidth;
        if (onEditMode) {
            if (editLayout != null) {
                editLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                editLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        } else {
            if (editLayout != null) {
                editLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
        return onEditMode;
    }

    private void getScreenShot() {
        if (screenShotRequested) return;
        screenShotRequested = true;
        if (host != null) host.notifyScreenShot();
    }

    @Override
    public void onScrollChanged() {
        Logger3.verbose("BridgeBox", "onScrollChanged");
        // Skipped until onLayoutChange has stored a width of at least 1, so no position is sent
        // before the view has been laid out.
        if (boxWidth < 1) return;
        
        this.getLocationOnScreen(screenLocation);
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        if (host != null) host.notifyLocationChanged(screenLocation, rect);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        Logger3.info("BridgeBox", "onLayoutChange");
        // The measured width of v is stored; v is this view, since init registers only itself as a
        // layout listener.
        this.boxWidth = v.getMeasuredWidth();
		layoutValues[0] = left;
		layoutValues[1] = top;
		layoutValues[2] = right;
		layoutValues[3] = bottom;
		layoutValues[4] = oldLeft;
		layoutValues[5] = oldTop;
		layoutValues[6] = oldRight;
		layoutValues[7] = oldBottom;
		layoutReceived = true;
        if (host != null) {
        	host.notifyLayoutChanged(layoutValues[0], layoutValues[1], layoutValues[2], layoutValues[3], layoutValues[4],
        			layoutValues[5], layoutValues[6], layoutValues[7]);
        }
    }

    @Override
    public void onClick(View v) {
        // A click only re-sends the current position to the host.
        onScrollChanged();
    }

    class HostEventAdapter implements DisplayEventListener {

        /**
         * Last state that was handled, starting at -1 so the first real state is never skipped.
         */
        private int mTempState = -1;

        @Override
        public void onStateChanged(int state) {
            Logger3.verbose("BridgeBox", "onServiceStatusChange:" + state);
            // Returning here leaves mTempState unchanged, so a state that arrives before a
            // listener is set is delivered again if the host repeats it later.
            if (null == statusListener) {
                Logger3.warn("BridgeBox", "onServiceStatusChange:mPray == null;" + state);
                return;
            }
            // Repeats are dropped: the sequence 101, 101, 102 gives one onBegin and then one
            // onEnd. Unknown codes still become the remembered state.
            if (state == mTempState) return;

            switch (state) {
                case 100:
                    statusListener.onClose();
                    break;
                case 101:
                    statusListener.onBegin();
                    break;
                case 102:
                    statusListener.onEnd();
                    break;
                default:
                    break;
            }

            mTempState = state;
        }

        @Override
        public void onTouchEvent(MotionEvent ev) {
            // Host input is injected into whichever activity is current; if there is none, the
            // event is dropped.
            Activity activity= HostUtils.getCurrentActivity();
            if (activity == null) return;
            activity.dispatchTouchEvent(ev);
        }

        @Override
        public void onKeyEvent(KeyEvent ev) {
            Activity activity= HostUtils.getCurrentActivity();
            if (activity == null) return;
            activity.dispatchKeyEvent(ev);
        }

        @Override
        public void onProgress(float v) {
        	// do nothing
        }

        @Override
        public void onImageReceived(Bitmap bmp) {
            if (bmp != null) BridgeBox.this.setImageBitmap(bmp);
            // The host is told the draw finished even when the bitmap was null and nothing was
            // set.
            if (host != null) host.notifyDrawFinished();
        }

        @Override
        public void onDismiss() {
        	BridgeBox.this.getLocationOnScreen(BridgeBox.this.screenLocation);
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            if (host != null) host.notifyLocationChanged(BridgeBox.this.screenLocation, rect);
        }

        @Override
        public void onReset() {
            // Replays the last stored layout, which may come from another instance because
            // layoutValues is static.
            boolean hostLayoutRequest = layoutReceived && host != null;
        	Logger3.verbose("BridgeBox", "hostLayoutRequest:" + hostLayoutRequest);
        	if (hostLayoutRequest) host.notifyLayoutChanged(layoutValues[0], layoutValues[1], layoutValues[2], layoutValues[3], layoutValues[4],
        			layoutValues[5], layoutValues[6], layoutValues[7]);
        }

		@Override
		public void onEvent(String event, Map<String, String> params) {
			if (statusListener != null) statusListener.onEvent(event, params);
		}
    }

    public void setStatusListener(RescueAction.StatusListener listener) {
        statusListener = listener;
    }

    private int findViewId(String id) {
    	Activity activity = HostUtils.getCurrentActivity();
    	if (activity == null) return 0;
    	try {
    		String pkgName = activity.getPackageName();
    		Logger3.verbose("BridgeBox", "get id:" + id + " from " + pkgName);
            // getIdentifier returns 0 when no such id exists, and an exception is also turned into
            // 0, so callers only need to test for 0.
            return activity.getResources().getIdentifier(id, "id", pkgName);
        } catch(Exception e) {
            e.printStackTrace();
        }
    	return 0;
    }
    
    private void findEditLayout() {
    	Activity activity = HostUtils.getCurrentActivity();
        if (activity == null) {
        	Logger3.warn("BridgeBox", "edit mode activity is null");
        	return;
        }
        // Candidate ids are tried in order and the first one found wins; at present the only
        // candidate is "hotseat".
        String[] names = new String[] {"hotseat"};
        int id = 0;
        for (String name : names) {
            id =  findViewId(name);
            if (id != 0) break;
        }
        if (id != 0) {
            Logger3.verbose("BridgeBox", "found edit layout id:" + id);
            // May still be null if the id exists but the view is not in this activity's hierarchy.
            editLayout = activity.findViewById(id);
        } else {
        	Logger3.warn("BridgeBox", "not found edit layout id");
        }
    }
    
    private boolean isEditLayoutVisible() {
    	if (editLayout != null) {
    		float alpha = editLayout.getAlpha();
    		boolean visible = editLayout.getVisibility() == VISIBLE;
    		Logger3.verbose("BridgeBox", "edit mode-->alpha:" + alpha + ",Visibility:" + visible);
			return alpha == 1 && visible;
    	} 
    	// With no edit layout this reports visible, which makes the global-layout listener do
    	// nothing.
    	return true;
    }
}
