package com.dalrira.cardmanager.overlay;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowManager;

/**
 * Binder interface written out by hand, like ISOSBinder: a bridge host (OverlayBridgeClient) calls it on the
 * overlay service's BridgeBinder. Caller and service must agree on DESCRIPTOR and the transaction codes.
 */
public interface IBridgeOverlay extends IInterface {
    void onCreate() throws RemoteException;
    void onWindowAttached(WindowManager.LayoutParams params, IBridgeOverlayCallback callback, int winCuid) throws RemoteException;
    void onAttachedToWindow() throws RemoteException;
    void onDetachedFromWindow() throws RemoteException;
    void onWindowDetached(boolean autoHide) throws RemoteException;
    void locationChangedOnscreen(int[] location, Rect visibleRect) throws RemoteException;
    void enter() throws RemoteException;
    void leave() throws RemoteException;
    void onSliding(boolean isSlide) throws RemoteException;
    void requestScreenShot() throws RemoteException;
    void onLayoutChange(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) throws RemoteException;
    void destroy() throws RemoteException;
    void onActivityCreated(Bundle savedInstanceState) throws RemoteException;
    void onActivityStarted() throws RemoteException;
    void onActivityResumed() throws RemoteException;
    void onActivityPaused() throws RemoteException;
    void onActivityStopped() throws RemoteException;
    void onActivitySaveInstanceState(Bundle bundle) throws RemoteException;
    void onActivityDestroyed() throws RemoteException;
    void onDrawFinished() throws RemoteException;

    public static abstract class Stub extends Binder implements IBridgeOverlay {
        private static final String DESCRIPTOR = "com.dalrira.cardmanager.overlay.IBridgeOverlay";
        /**
         * These codes go over the wire; both sides must use the same values.
         */
        static final int TRANSACTION_onCreate = 1;
        static final int TRANSACTION_onWindowAttached = 2;
        static final int TRANSACTION_onAttachedToWindow = 3;
        static final int TRANSACTION_onDetachedFromWindow = 4;
        static final int TRANSACTION_onWindowDetached = 5;
        static final int TRANSACTION_locationChangedOnscreen = 6;
        static final int TRANSACTION_enter = 7;
        static final int TRANSACTION_leave = 8;
        static final int TRANSACTION_onSliding = 9;
        static final int TRANSACTION_requestScreenShot = 10;
        static final int TRANSACTION_onLayoutChange = 11;
        static final int TRANSACTION_destroy = 12;
        static final int TRANSACTION_onActivityCreated = 13;
        static final int TRANSACTION_onActivityStarted = 14;
        static final int TRANSACTION_onActivityResumed = 15;
        static final int TRANSACTION_onActivityPaused = 16;
        static final int TRANSACTION_onActivityStopped = 17;
        static final int TRANSACTION_onActivitySaveInstanceState = 18;
        static final int TRANSACTION_onActivityDestroyed = 19;
        static final int TRANSACTION_onDrawFinished = 20;

        public Stub() {
            // In the same process asInterface returns this object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBridgeOverlay asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBridgeOverlay) return (IBridgeOverlay) iin;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCreate: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCreate();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWindowAttached: {
                    data.enforceInterface(DESCRIPTOR);
                    WindowManager.LayoutParams arg0 = data.readInt() != 0 ? WindowManager.LayoutParams.CREATOR.createFromParcel(data) : null;
                    IBridgeOverlayCallback arg1 = IBridgeOverlayCallback.Stub.asInterface(data.readStrongBinder());
                    int arg2 = data.readInt();
                    this.onWindowAttached(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAttachedToWindow: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onAttachedToWindow();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDetachedFromWindow: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDetachedFromWindow();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onWindowDetached: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    this.onWindowDetached(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_locationChangedOnscreen: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] arg0 = data.createIntArray();
                    Rect arg1 = data.readInt() != 0 ? Rect.CREATOR.createFromParcel(data) : null;
                    this.locationChangedOnscreen(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enter: {
                    data.enforceInterface(DESCRIPTOR);
                    this.enter();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_leave: {
                    data.enforceInterface(DESCRIPTOR);
                    this.leave();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSliding: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    this.onSliding(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestScreenShot: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestScreenShot();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onLayoutChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    int arg1 = data.readInt();
                    int arg2 = data.readInt();
                    int arg3 = data.readInt();
                    int arg4 = data.readInt();
                    int arg5 = data.readInt();
                    int arg6 = data.readInt();
                    int arg7 = data.readInt();
                    this.onLayoutChange(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroy: {
                    data.enforceInterface(DESCRIPTOR);
                    this.destroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onActivityCreated(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onActivityStarted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityResumed: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onActivityResumed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityPaused: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onActivityPaused();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onActivityStopped();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivitySaveInstanceState: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onActivitySaveInstanceState(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityDestroyed: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onActivityDestroyed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDrawFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onDrawFinished();
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IBridgeOverlay {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCreate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onCreate, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onWindowAttached(WindowManager.LayoutParams params, IBridgeOverlayCallback callback, int winCuid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder((null != callback) ? callback.asBinder() : null);
                    data.writeInt(winCuid);
                    remote.transact(TRANSACTION_onWindowAttached, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAttachedToWindow() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onAttachedToWindow, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDetachedFromWindow() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onDetachedFromWindow, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onWindowDetached(boolean autoHide) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(autoHide ? 1 : 0);
                    remote.transact(TRANSACTION_onWindowDetached, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void locationChangedOnscreen(int[] location, Rect visibleRect) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeIntArray(location);
                    if (visibleRect != null) {
                        data.writeInt(1);
                        visibleRect.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_locationChangedOnscreen, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enter() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_enter, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void leave() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_leave, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSliding(boolean isSlide) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isSlide ? 1 : 0);
                    remote.transact(TRANSACTION_onSliding, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestScreenShot() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_requestScreenShot, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLayoutChange(int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(l);
                    data.writeInt(t);
                    data.writeInt(r);
                    data.writeInt(b);
                    data.writeInt(oldl);
                    data.writeInt(oldt);
                    data.writeInt(oldr);
                    data.writeInt(oldb);
                    remote.transact(TRANSACTION_onLayoutChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_destroy, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onActivityCreated(Bundle savedInstanceState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (savedInstanceState != null) {
                        data.writeInt(1);
                        savedInstanceState.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onActivityCreated, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onActivityStarted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onActivityStarted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onActivityResumed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onActivityResumed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onActivityPaused() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onActivityPaused, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onActivityStopped() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onActivityStopped, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_onActivitySaveInstanceState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onActivityDestroyed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onActivityDestroyed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDrawFinished() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onDrawFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
