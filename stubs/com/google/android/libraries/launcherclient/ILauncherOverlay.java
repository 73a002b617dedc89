package com.google.android.libraries.launcherclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.WindowManager;

/**
 * Stand-in for the launcher client's overlay binder interface (com.google.android.libraries.launcherclient),
 * which no registry serves. Written by hand from OverlayBinder and the launcher-side calls: the launcher
 * calls these methods on the overlay service's binder.
 */
public interface ILauncherOverlay extends IInterface {
    void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayCallback callback, int flag) throws RemoteException;
    void windowDetached(boolean isChangingConfigurations) throws RemoteException;
    void closeOverlay(int options) throws RemoteException;
    void onPause() throws RemoteException;
    void onResume() throws RemoteException;
    void openOverlay(int options) throws RemoteException;
    void startScroll() throws RemoteException;
    void onScroll(float progress) throws RemoteException;
    void endScroll() throws RemoteException;
    void enableScroll(boolean enableLeftEdge, boolean enableRightEdge) throws RemoteException;
    void enableTransparentWallpaper(boolean isTransparent) throws RemoteException;
    void requestVoiceDetection(boolean start) throws RemoteException;
    String getVoiceSearchLanguage() throws RemoteException;
    boolean isVoiceDetectionRunning() throws RemoteException;

    public static abstract class Stub extends Binder implements ILauncherOverlay {
        private static final String DESCRIPTOR = "com.google.android.libraries.launcherclient.ILauncherOverlay";
        /**
         * These codes go over the wire; both sides must use the same values.
         */
        static final int TRANSACTION_windowAttached = 1;
        static final int TRANSACTION_windowDetached = 2;
        static final int TRANSACTION_closeOverlay = 3;
        static final int TRANSACTION_onPause = 4;
        static final int TRANSACTION_onResume = 5;
        static final int TRANSACTION_openOverlay = 6;
        static final int TRANSACTION_startScroll = 7;
        static final int TRANSACTION_onScroll = 8;
        static final int TRANSACTION_endScroll = 9;
        static final int TRANSACTION_enableScroll = 10;
        static final int TRANSACTION_enableTransparentWallpaper = 11;
        static final int TRANSACTION_requestVoiceDetection = 12;
        static final int TRANSACTION_getVoiceSearchLanguage = 13;
        static final int TRANSACTION_isVoiceDetectionRunning = 14;

        public Stub() {
            // In the same process asInterface returns this object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherOverlay asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ILauncherOverlay) return (ILauncherOverlay) iin;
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
                case TRANSACTION_windowAttached: {
                    data.enforceInterface(DESCRIPTOR);
                    WindowManager.LayoutParams arg0 = data.readInt() != 0 ? WindowManager.LayoutParams.CREATOR.createFromParcel(data) : null;
                    ILauncherOverlayCallback arg1 = ILauncherOverlayCallback.Stub.asInterface(data.readStrongBinder());
                    int arg2 = data.readInt();
                    this.windowAttached(arg0, arg1, arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_windowDetached: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    this.windowDetached(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_closeOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    this.closeOverlay(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPause: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResume: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onResume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_openOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int arg0 = data.readInt();
                    this.openOverlay(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startScroll: {
                    data.enforceInterface(DESCRIPTOR);
                    this.startScroll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onScroll: {
                    data.enforceInterface(DESCRIPTOR);
                    float arg0 = data.readFloat();
                    this.onScroll(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_endScroll: {
                    data.enforceInterface(DESCRIPTOR);
                    this.endScroll();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableScroll: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    boolean arg1 = data.readInt() != 0;
                    this.enableScroll(arg0, arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableTransparentWallpaper: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    this.enableTransparentWallpaper(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestVoiceDetection: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean arg0 = data.readInt() != 0;
                    this.requestVoiceDetection(arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVoiceSearchLanguage: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getVoiceSearchLanguage();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_isVoiceDetectionRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isVoiceDetectionRunning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ILauncherOverlay {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayCallback callback, int flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (attrs != null) {
                        data.writeInt(1);
                        attrs.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder((null != callback) ? callback.asBinder() : null);
                    data.writeInt(flag);
                    remote.transact(TRANSACTION_windowAttached, data, reply, 0);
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
                    remote.transact(TRANSACTION_windowDetached, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void closeOverlay(int options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(options);
                    remote.transact(TRANSACTION_closeOverlay, data, reply, 0);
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
                    remote.transact(TRANSACTION_onPause, data, reply, 0);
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
                    remote.transact(TRANSACTION_onResume, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void openOverlay(int options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(options);
                    remote.transact(TRANSACTION_openOverlay, data, reply, 0);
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
                    remote.transact(TRANSACTION_startScroll, data, reply, 0);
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
                    remote.transact(TRANSACTION_onScroll, data, reply, 0);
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
                    remote.transact(TRANSACTION_endScroll, data, reply, 0);
                    reply.readException();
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
                    remote.transact(TRANSACTION_enableScroll, data, reply, 0);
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
                    remote.transact(TRANSACTION_enableTransparentWallpaper, data, reply, 0);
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
                    remote.transact(TRANSACTION_requestVoiceDetection, data, reply, 0);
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
                    remote.transact(TRANSACTION_getVoiceSearchLanguage, data, reply, 0);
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
                    remote.transact(TRANSACTION_isVoiceDetectionRunning, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
