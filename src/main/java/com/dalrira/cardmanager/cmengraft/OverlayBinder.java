/*
 * Serves the launcher's overlay binder interface and moves most incoming calls off the binder
 * thread. Each lifecycle, scroll and window call is logged and turned into a numbered Message on a
 * main-looper Handler, whose callback is an OverlayCallback holding this binder. windowAttached
 * also stores the launcher's callback, which getClientCallback hands out and which decides whether
 * the posted attach map asks for initialisation. The voice calls, openOverlay and
 * getVoiceSearchLanguage only log and return fixed values. enableTransparentWallpaper writes
 * straight to CardModel on the calling thread.
 */
package com.dalrira.cardmanager.cmengraft;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.android.libraries.launcherclient.ILauncherOverlay;
import com.google.android.libraries.launcherclient.ILauncherOverlayCallback;
import com.dalrira.cardhostsdk.model.CardModel;

import java.util.HashMap;

import unnamed.Logger3;
import unnamed.OverlayCallback;
import unnamed.OverlayScrollController;

public class OverlayBinder extends ILauncherOverlay.Stub {
    private static final String TAG = "OverlayBinder";
    /**
     * Bound to the main looper, so OverlayCallback handles every posted message on the main
     * thread, in the order the messages were sent.
     */
    Handler mHandler;
    private ILauncherOverlayCallback mILauncherOverlayCallback;
    private final Context mContext;

    public OverlayBinder(Context context) {
        Log.d(TAG, TAG + " ctor");
        mHandler = new Handler(Looper.getMainLooper(), new OverlayCallback(this));
        this.mContext = context;
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void closeOverlay(int i) throws RemoteException {
        Log.d(TAG, "closeOverlay");
        // The int argument travels boxed as the message object, not as arg1.
        mHandler.obtainMessage(7, Integer.valueOf(i)).sendToTarget();
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void endScroll() throws RemoteException {
        Log.d(TAG, "endScroll");
        mHandler.obtainMessage(5).sendToTarget();
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public String getVoiceSearchLanguage() throws RemoteException {
        Log.d(TAG, "getVoiceSearchLanguage");
        return null;
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public boolean isVoiceDetectionRunning() throws RemoteException {
        Log.d(TAG, "isVoiceDetectionRunning");
        return false;
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void enableScroll(boolean enableLeftEdge, boolean enableRightEdge) throws RemoteException {
        Logger3.debug(TAG, "enableScroll --- > left = " + enableLeftEdge + ", right = " + enableRightEdge);
        // Both edge flags are packed into arg1 and arg2, with 1 for true and 0 for false;
        // enableScroll(true, false) sends code 1 with arg1 = 1 and arg2 = 0.
        mHandler.obtainMessage(1, enableLeftEdge ? 1 : 0, enableRightEdge ? 1 : 0).sendToTarget();
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void onPause() throws RemoteException {
        Log.d(TAG, "onPause");
        mHandler.obtainMessage(11).sendToTarget();
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void onResume() throws RemoteException {
        Log.d(TAG, "onResume");
        mHandler.obtainMessage(2).sendToTarget();
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void onScroll(float progress) throws RemoteException {
        Log.d(TAG, "onScroll progress = " + progress);
        // Progress updates are dropped while the decor view is missing or not VISIBLE, so no
        // scroll message reaches the handler then.
        if (OverlayScrollController.getInstance().getDecorView() != null
                && OverlayScrollController.getInstance().getDecorView().getVisibility() == View.VISIBLE) {
            mHandler.obtainMessage(4, Float.valueOf(progress)).sendToTarget();
        }
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void openOverlay(int flag) throws RemoteException {
        Log.d(TAG, "openOverlay");
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void requestVoiceDetection(boolean start) throws RemoteException {
        Log.d(TAG, "requestVoiceDetection");
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void startScroll() throws RemoteException {
        Log.d(TAG, "startScroll");
        mHandler.obtainMessage(3).sendToTarget();
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayCallback callback, int flag) throws RemoteException {
        Log.d(TAG, TAG + " windowAttached options = " + flag + "; getCallingUid is " + getCallingUid());
        // The map carries the service context, the window params, the uid of the binder caller
        // (read while this transaction is running) and needInit.
        HashMap<String, Object> map = new HashMap<>();
        map.put("context", mContext);
        map.put("params", attrs);
        map.put("cuid", Integer.valueOf(getCallingUid()));
        // needInit is false only when the very same callback object arrives again, null included.
        // A first attach with a non-null callback, or a different launcher callback, asks for
        // initialisation.
        if (this.mILauncherOverlayCallback == callback) {
            map.put("needInit", false);
        } else {
            map.put("needInit", true);
        }
        this.mILauncherOverlayCallback = callback;
        // Only flags 3 and 2 post a message. For flag 3 the launcher is also told status 1 at
        // once, before the handler runs the attach. Any other flag only stores the callback.
        if (flag == 3) {
            mHandler.obtainMessage(0, map).sendToTarget();
            if (this.mILauncherOverlayCallback != null) {
                this.mILauncherOverlayCallback.overlayStatusChanged(1);
            }
        } else if (flag == 2) {
            mHandler.obtainMessage(13, map).sendToTarget();
        }
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void windowDetached(boolean z) throws RemoteException {
        Log.d(TAG, "windowDetached");
        mHandler.obtainMessage(12).sendToTarget();
    }

    public ILauncherOverlayCallback getClientCallback() {
        Log.d(TAG, "getClientCallback");
        if (this.mILauncherOverlayCallback != null) {
            return this.mILauncherOverlayCallback;
        }
        return null;
    }

    @Override // com.google.android.libraries.launcherclient.ILauncherOverlay
    public void enableTransparentWallpaper(boolean isTransparent) {
        Log.d(TAG, "enableTransparentWallpaper isTransparent = " + isTransparent);
        // Runs on the binder thread rather than through mHandler, so it is not ordered with the
        // queued messages.
        CardModel.getInstance().setHalfScreen(isTransparent);
    }

    @Override
    public IBinder asBinder() {
        return OverlayBinder.this;
    }
}
