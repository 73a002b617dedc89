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
 * What a remote host (BridgeBox in another app) asks of this app's bridge overlay: attach, enter and leave, the host activity's lifecycle, layout and screenshots.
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

    abstract class Stub extends Binder implements IBridgeOverlay {
        static final String DESCRIPTOR = "com.dalrira.cardmanager.overlay.IBridgeOverlay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBridgeOverlay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBridgeOverlay) {
                return (IBridgeOverlay) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 19) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    onCreate();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 1: {
                    onWindowAttached(data.readInt() != 0 ? WindowManager.LayoutParams.CREATOR.createFromParcel(data) : null, IBridgeOverlayCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 2: {
                    onAttachedToWindow();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 3: {
                    onDetachedFromWindow();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 4: {
                    onWindowDetached(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 5: {
                    locationChangedOnscreen(data.createIntArray(), data.readInt() != 0 ? Rect.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 6: {
                    enter();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 7: {
                    leave();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 8: {
                    onSliding(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 9: {
                    requestScreenShot();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 10: {
                    onLayoutChange(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 11: {
                    destroy();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 12: {
                    onActivityCreated(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 13: {
                    onActivityStarted();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 14: {
                    onActivityResumed();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 15: {
                    onActivityPaused();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 16: {
                    onActivityStopped();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 17: {
                    onActivitySaveInstanceState(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 18: {
                    onActivityDestroyed();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 19: {
                    onDrawFinished();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBridgeOverlay {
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
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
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
                    if (params != null) { data.writeInt(1); params.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(winCuid);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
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
                    if (visibleRect != null) { data.writeInt(1); visibleRect.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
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
                    if (savedInstanceState != null) { data.writeInt(1); savedInstanceState.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 14, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 15, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 16, data, reply, 0);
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
                    if (bundle != null) { data.writeInt(1); bundle.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 17, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 18, data, reply, 0);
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
                    remote.transact(FIRST_CALL_TRANSACTION + 19, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
