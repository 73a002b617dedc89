package com.tengfei.modun.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the binder contract of the other app's clean-up service (bound by ModunManagerImpl
 * as com.tengfei.modun/.core.CleanupService), written by hand from its calls: clean up at a level,
 * optionally sparing a list of packages, and answer through the callback.
 */
public interface ICleanupSession extends IInterface {

    void cleanup(int type, ICleanupCallback callback) throws RemoteException;

    void cleanupWithList(int type, List<String> keepRuns, ICleanupCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ICleanupSession {
        private static final String DESCRIPTOR = "com.tengfei.modun.common.ICleanupSession";
        static final int TRANSACTION_cleanup = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_cleanupWithList = FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICleanupSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICleanupSession) {
                return (ICleanupSession) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_cleanup:
                    data.enforceInterface(DESCRIPTOR);
                    cleanup(data.readInt(), ICleanupCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cleanupWithList:
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    List<String> keepRuns = data.createStringArrayList();
                    cleanupWithList(type, keepRuns, ICleanupCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICleanupSession {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void cleanup(int type, ICleanupCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_cleanup, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cleanupWithList(int type, List<String> keepRuns, ICleanupCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeStringList(keepRuns);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_cleanupWithList, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
