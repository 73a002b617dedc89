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
 * Binder interface written out by hand, like ISOSBinder: the overlay service calls it back on the bridge host
 * (OverlayBridgeClient.OverlayCallback).
 */
public interface IBridgeOverlayCallback extends IInterface {
    void overlayScrollChanged(float progress) throws RemoteException;
    void overlayStatusChanged(int status) throws RemoteException;
    void transferTouchEvent(MotionEvent event) throws RemoteException;
    void transferScreenShot(Bitmap bitmap) throws RemoteException;
    void hostLocationRequest() throws RemoteException;
    void hostLayoutRequest() throws RemoteException;
    void transferKeyEvent(KeyEvent keyEvent) throws RemoteException;

    public static abstract class Stub extends Binder implements IBridgeOverlayCallback {
        private static final String DESCRIPTOR = "com.dalrira.cardmanager.overlay.IBridgeOverlayCallback";
        /**
         * These codes go over the wire; both sides must use the same values.
         */
        static final int TRANSACTION_overlayScrollChanged = 1;
        static final int TRANSACTION_overlayStatusChanged = 2;
        static final int TRANSACTION_transferTouchEvent = 3;
        static final int TRANSACTION_transferScreenShot = 4;
        static final int TRANSACTION_hostLocationRequest = 5;
        static final int TRANSACTION_hostLayoutRequest = 6;
        static final int TRANSACTION_transferKeyEvent = 7;

        public Stub() {
            // In the same process asInterface returns this object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBridgeOverlayCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IBridgeOverlayCallback) return (IBridgeOverlayCallback) iin;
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
                case TRANSACTION_overlayScrollChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    float arg0 = data.readFloat();
                    this.overlayScrollChanged(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_overlayStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    this.overlayStatusChanged(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transferTouchEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    MotionEvent arg0 = data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null;
                    this.transferTouchEvent(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transferScreenShot: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap arg0 = data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null;
                    this.transferScreenShot(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hostLocationRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.hostLocationRequest();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hostLayoutRequest: {
                    data.enforceInterface(DESCRIPTOR);
                    this.hostLayoutRequest();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_transferKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    KeyEvent arg0 = data.readInt() != 0 ? KeyEvent.CREATOR.createFromParcel(data) : null;
                    this.transferKeyEvent(arg0);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements IBridgeOverlayCallback {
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
                    remote.transact(TRANSACTION_overlayScrollChanged, data, reply, 0);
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
                    remote.transact(TRANSACTION_overlayStatusChanged, data, reply, 0);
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
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_transferTouchEvent, data, reply, 0);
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
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_transferScreenShot, data, reply, 0);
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
                    remote.transact(TRANSACTION_hostLocationRequest, data, reply, 0);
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
                    remote.transact(TRANSACTION_hostLayoutRequest, data, reply, 0);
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
                    if (keyEvent != null) {
                        data.writeInt(1);
                        keyEvent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_transferKeyEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
