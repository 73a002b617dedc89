package com.tengfei.modun.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the clean-up service's callback interface (the other app's binder contract, written
 * here by hand from the calls of ModunManagerImpl and ProcessCleaner): the service reports the
 * memory freed, in KB, and the packages it stopped.
 */
public interface ICleanupCallback extends IInterface {

    void onRecycled(float freedMemory, List<String> packages) throws RemoteException;

    abstract class Stub extends Binder implements ICleanupCallback {
        private static final String DESCRIPTOR = "com.tengfei.modun.common.ICleanupCallback";
        static final int TRANSACTION_onRecycled = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICleanupCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICleanupCallback) {
                return (ICleanupCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onRecycled) {
                data.enforceInterface(DESCRIPTOR);
                onRecycled(data.readFloat(), data.createStringArrayList());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICleanupCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onRecycled(float freedMemory, List<String> packages) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(freedMemory);
                    data.writeStringList(packages);
                    remote.transact(TRANSACTION_onRecycled, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
