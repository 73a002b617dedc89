// Stand-in for the launcher-overlay binder interface that a launcher calls (launcher client library, not served): the calls OverlayBinder implements.
package com.google.android.libraries.launcherclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowManager;

public interface ILauncherOverlay extends IInterface {
    void closeOverlay(int i) throws RemoteException;

    void endScroll() throws RemoteException;

    String getVoiceSearchLanguage() throws RemoteException;

    boolean isVoiceDetectionRunning() throws RemoteException;

    void enableScroll(boolean enableLeftEdge, boolean enableRightEdge) throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onScroll(float progress) throws RemoteException;

    void openOverlay(int flag) throws RemoteException;

    void requestVoiceDetection(boolean start) throws RemoteException;

    void startScroll() throws RemoteException;

    void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayCallback callback, int flag) throws RemoteException;

    void windowDetached(boolean isChangingConfigurations) throws RemoteException;

    void enableTransparentWallpaper(boolean isTransparent) throws RemoteException;

    abstract class Stub extends Binder implements ILauncherOverlay {
        static final String DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherOverlay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILauncherOverlay) {
                return (ILauncherOverlay) local;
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 13) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    closeOverlay(data.readInt());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 1: {
                    endScroll();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 2: {
                    String result = getVoiceSearchLanguage();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case 3: {
                    boolean result = isVoiceDetectionRunning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 4: {
                    enableScroll(data.readInt() != 0, data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 5: {
                    onPause();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 6: {
                    onResume();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 7: {
                    onScroll(data.readFloat());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 8: {
                    openOverlay(data.readInt());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 9: {
                    requestVoiceDetection(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 10: {
                    startScroll();
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 11: {
                    windowAttached(data.readInt() != 0 ? WindowManager.LayoutParams.CREATOR.createFromParcel(data) : null, ILauncherOverlayCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 12: {
                    windowDetached(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 13: {
                    enableTransparentWallpaper(data.readInt() != 0);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILauncherOverlay {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void closeOverlay(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(i);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void endScroll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVoiceSearchLanguage() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isVoiceDetectionRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 3, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableScroll(boolean enableLeftEdge, boolean enableRightEdge) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enableLeftEdge ? 1 : 0);
                    data.writeInt(enableRightEdge ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPause() throws RemoteException {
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
            public void onResume() throws RemoteException {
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
            public void onScroll(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(progress);
                    remote.transact(FIRST_CALL_TRANSACTION + 7, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openOverlay(int flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(flag);
                    remote.transact(FIRST_CALL_TRANSACTION + 8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void requestVoiceDetection(boolean start) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(start ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startScroll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(FIRST_CALL_TRANSACTION + 10, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayCallback callback, int flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (attrs != null) { data.writeInt(1); attrs.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(flag);
                    remote.transact(FIRST_CALL_TRANSACTION + 11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void windowDetached(boolean isChangingConfigurations) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isChangingConfigurations ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableTransparentWallpaper(boolean isTransparent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isTransparent ? 1 : 0);
                    remote.transact(FIRST_CALL_TRANSACTION + 13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
