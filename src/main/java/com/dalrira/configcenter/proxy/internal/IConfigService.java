package com.dalrira.configcenter.proxy.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.dalrira.news.configcenter.RequestInfo;

/**
 * The config-center service's binder contract: a client registers what it asks for (RequestInfo) with a listener, updates or withdraws it.
 */
public interface IConfigService extends IInterface {
    void register(RequestInfo requestInfo, IConfigStateListener listener) throws RemoteException;

    void unregister(IConfigStateListener listener) throws RemoteException;

    void updateRequestInfo(RequestInfo requestInfo) throws RemoteException;

    abstract class Stub extends Binder implements IConfigService {
        static final String DESCRIPTOR = "com.dalrira.configcenter.proxy.internal.IConfigService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IConfigService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConfigService) {
                return (IConfigService) local;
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
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0: {
                    register(data.readInt() != 0 ? (RequestInfo) RequestInfo.CREATOR.createFromParcel(data) : null, IConfigStateListener.Stub.asInterface(data.readStrongBinder()));
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 1: {
                    unregister(IConfigStateListener.Stub.asInterface(data.readStrongBinder()));
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                case 2: {
                    updateRequestInfo(data.readInt() != 0 ? (RequestInfo) RequestInfo.CREATOR.createFromParcel(data) : null);
                    if (reply != null) {
                        reply.writeNoException();
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IConfigService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(RequestInfo requestInfo, IConfigStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (requestInfo != null) { data.writeInt(1); requestInfo.writeToParcel(data, 0); } else { data.writeInt(0); }
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 0, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregister(IConfigStateListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(FIRST_CALL_TRANSACTION + 1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updateRequestInfo(RequestInfo requestInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (requestInfo != null) { data.writeInt(1); requestInfo.writeToParcel(data, 0); } else { data.writeInt(0); }
                    remote.transact(FIRST_CALL_TRANSACTION + 2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
