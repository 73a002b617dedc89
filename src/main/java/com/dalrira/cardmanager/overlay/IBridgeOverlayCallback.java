package com.dalrira.cardmanager.overlay;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * What the bridge overlay sends back to its remote host: scroll and status, touch and key events, screenshots, location and layout requests.
 */
public interface IBridgeOverlayCallback extends IInterface {
    void overlayScrollChanged(float progress) throws RemoteException;

    void overlayStatusChanged(int status) throws RemoteException;

    void transferTouchEvent(MotionEvent event) throws RemoteException;

    void transferScreenShot(Bitmap bitmap) throws RemoteException;

    void hostLocationRequest() throws RemoteException;

    void hostLayoutRequest() throws RemoteException;

    void transferKeyEvent(KeyEvent keyEvent) throws RemoteException;

    abstract class Stub extends Binder implements IBridgeOverlayCallback {
        static final String DESCRIPTOR = "com.dalrira.cardmanager.overlay.IBridgeOverlayCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBridgeOverlayCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IBridgeOverlayCallback) {
                return (IBridgeOverlayCallback) local;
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 6) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    overlayScrollChanged(data.readFloat());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 1: {
                    overlayStatusChanged(data.readInt());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 2: {
                    transferTouchEvent(data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 3: {
                    transferScreenShot(data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 4: {
                    hostLocationRequest();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 5: {
                    hostLayoutRequest();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 6: {
                    transferKeyEvent(data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IBridgeOverlayCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void overlayScrollChanged(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(progress);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void overlayStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transferTouchEvent(MotionEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) { data.writeInt(1); event.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transferScreenShot(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bitmap != null) { data.writeInt(1); bitmap.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void hostLocationRequest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void hostLayoutRequest() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transferKeyEvent(KeyEvent keyEvent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (keyEvent != null) { data.writeInt(1); keyEvent.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
