/*
 * Receives overlay calls over Binder and re-posts each one as a numbered message to a Handler on
 * the main looper, whose callback is built from this binder and the metadata bundle given to the
 * constructor. Binder calls arrive on binder threads, so each method only logs, packs its
 * arguments into the message object and returns, leaving the work to the main thread in the order
 * the messages were queued. The client callback received in onWindowAttached is kept for later
 * reads through getClientCallback, and getHandler exposes the same Handler to other code.
 */
package com.dalrira.cardmanager.cmengraft.bridge;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.WindowManager;

import com.dalrira.cardmanager.overlay.IBridgeOverlay;
import com.dalrira.cardmanager.overlay.IBridgeOverlayCallback;

import java.util.HashMap;
import java.util.Map;

import unnamed.BridgeHandlerCallback;

public class BridgeBinder extends IBridgeOverlay.Stub {

    private final static String TAG = "BridgeBinder";

    /**
     * Bound to the main looper, so messages sent from any binder thread are handled on the main
     * thread by the callback built in the constructor.
     */
    private Handler mHandler;
    /**
     * Null until onWindowAttached runs; each later call to it replaces the stored callback.
     */
    private IBridgeOverlayCallback mBridgeOverlayCallback;
    private final Context mContext;

    public BridgeBinder(Context context, Bundle metaData) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper(), new BridgeHandlerCallback(this,metaData));
    }

    @Override
    public void onCreate() throws RemoteException {
        Log.d(TAG, "onCreate");
        mHandler.obtainMessage(100).sendToTarget();
    }

    @Override
    public void onWindowAttached(WindowManager.LayoutParams params,
                                 IBridgeOverlayCallback callback, int winCuid) throws RemoteException {
        Log.d(TAG, "onWindowAttached");
        // Stored before the winCuid check, so the callback is kept even when winCuid matches
        // neither branch.
        mBridgeOverlayCallback = callback;
        Map<String, Object> map = new HashMap<>();
        map.put("context", mContext);
        map.put("params", params);
        // getCallingUid has to be read here, while the Binder transaction is current; read on the
        // main thread after the hop, it would no longer report the remote caller.
        map.put("cuid",getCallingUid());
        // winCuid 3 posts message 101 and reports status 1 back; winCuid 2 posts message 0 and
        // reports status 0; any other value posts and reports nothing. In both branches the
        // message is queued before the status callback is made.
        if (winCuid == 3) {
            mHandler.obtainMessage(101,map).sendToTarget();
            if (mBridgeOverlayCallback != null) {
                mBridgeOverlayCallback.overlayStatusChanged(1);
            }
        } else if (winCuid == 2) {
            mHandler.obtainMessage(0,map).sendToTarget();
            if (mBridgeOverlayCallback != null) {
                mBridgeOverlayCallback.overlayStatusChanged(0);
            }
        }
    }

    @Override
    public void onAttachedToWindow() throws RemoteException {
        Log.d(TAG, "onAttachedToWindow");
        mHandler.obtainMessage(102).sendToTarget();
    }

    @Override
    public void onDetachedFromWindow() throws RemoteException {
        Log.d(TAG, "onDetachedFromWindow");
        mHandler.obtainMessage(103).sendToTarget();
    }

    @Override
    public void onWindowDetached(boolean autoHide) throws RemoteException {
        Log.d(TAG, "onWindowDetached");
        mHandler.obtainMessage(104,autoHide).sendToTarget();
    }

    @Override
    public void locationChangedOnscreen(int[] location, Rect visibleRect) throws RemoteException {
        // Both values travel in one Bundle under fixed keys because a message carries a single
        // object; unlike the other calls, this one is not logged.
        Bundle bundle = new Bundle();
        bundle.putIntArray("locationOnScreen", location);
        bundle.putParcelable("visibleRect", visibleRect);
        mHandler.obtainMessage(105,bundle).sendToTarget();
    }

    @Override
    public void enter() throws RemoteException {
        Log.d(TAG, "enter");
        mHandler.obtainMessage(106).sendToTarget();
    }

    @Override
    public void leave() throws RemoteException {
        Log.d(TAG, "leave");
        mHandler.obtainMessage(107).sendToTarget();
    }

    @Override
    public void onSliding(boolean isSlide) throws RemoteException {
        Log.d(TAG, "onSliding:" + isSlide);
        mHandler.obtainMessage(108,isSlide).sendToTarget();
    }

    @Override
    public void requestScreenShot() throws RemoteException {
        Log.d(TAG, "requestScreenShot");
        mHandler.obtainMessage(109).sendToTarget();
    }

    @Override
    public void onLayoutChange(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb)
            throws RemoteException {
        Log.d(TAG, "onLayoutChange");
        // Packs the new edges, then the old ones: indexes 0 to 3 hold l, t, r, b and 4 to 7 hold
        // oldl, oldt, oldr, oldb.
        int[] lrtb = new int[]{l,t,r,b,oldl,oldt,oldr,oldb};
        mHandler.obtainMessage(110,lrtb).sendToTarget();
    }

    @Override
    public void destroy() throws RemoteException {
        Log.d(TAG, "destroy");
        mHandler.obtainMessage(111).sendToTarget();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) throws RemoteException {
        Log.d(TAG, "onActivityCreated");
        mHandler.obtainMessage(112,savedInstanceState).sendToTarget();
    }

    @Override
    public void onActivityStarted() throws RemoteException {
        Log.d(TAG, "onActivityStarted");
        mHandler.obtainMessage(113).sendToTarget();
    }

    @Override
    public void onActivityResumed() throws RemoteException {
        Log.d(TAG, "onActivityResumed");
        mHandler.obtainMessage(114).sendToTarget();
    }

    @Override
    public void onActivityPaused() throws RemoteException {
        Log.d(TAG, "onActivityPaused");
        mHandler.obtainMessage(115).sendToTarget();
    }

    @Override
    public void onActivityStopped() throws RemoteException {
        Log.d(TAG, "onActivityStopped");
        mHandler.obtainMessage(116).sendToTarget();
    }

    @Override
    public void onActivitySaveInstanceState(Bundle bundle) throws RemoteException {
        Log.d(TAG, "onActivitySaveInstanceState");
        mHandler.obtainMessage(117,bundle).sendToTarget();
    }

    @Override
    public void onActivityDestroyed() throws RemoteException {
        Log.d(TAG, "onActivityDestroyed");
        mHandler.obtainMessage(118).sendToTarget();
    }

    @Override
    public void onDrawFinished() throws RemoteException {
        Log.d(TAG, "onDrawFinished");
        mHandler.obtainMessage(119).sendToTarget();
    }

    /**
     * Returns null until onWindowAttached has stored a callback.
     */
    public IBridgeOverlayCallback getClientCallback() {
        return mBridgeOverlayCallback;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Hands out this object itself as the Binder given to remote callers.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }
}
