/*
 * Declares the Binder interface a service uses to report back, along with its Stub and proxy.
 * onResult carries a boolean and a message, and onReport carries a Map. Stub.asInterface returns
 * the local Stub in the same process and a proxy otherwise. The proxy parcels the arguments after
 * the interface token and blocks on transact, and onTransact reads them back in the same order
 * before calling the subclass. ISOSBinder.Stub applies asInterface to the binder passed to
 * register.
 */
package com.dalrira.cardmanager.sos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ISOSCallback extends IInterface {
    void onResult(boolean res, String msg) throws RemoteException;
    void onReport(Map rep) throws RemoteException;

    public static abstract class Stub extends Binder implements ISOSCallback {
        private static final String DESCRIPTOR = "com.dalrira.cardmanager.sos.ISOSCallback";
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onReport = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISOSCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISOSCallback) return (ISOSCallback) iin;
            return new CallbackProxy(binder);
        }

        @Override
        public boolean onTransact(
            int code, Parcel data, Parcel reply, int flags
        ) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int: the proxy writes 1 for true and 0 for false,
                    // and any nonzero value reads back as true.
                    this.onResult(data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReport: {
                    data.enforceInterface(DESCRIPTOR);
                    // readHashMap rebuilds the values using this class's loader, so the receiver
                    // gets a HashMap whatever Map type the sender passed.
                    this.onReport(data.readHashMap(this.getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class CallbackProxy implements ISOSCallback {
            private IBinder remote;

            CallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(boolean res, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This must stay before writeString, because onTransact reads the int first
                    // and then the string.
                    data.writeInt(res ? 1 : 0);
                    data.writeString(msg);
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReport(Map rep) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The map's entries are written as a count followed by key/value pairs, which
                    // matches readHashMap on the Stub side.
                    data.writeMap(rep);
                    remote.transact(TRANSACTION_onReport, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
