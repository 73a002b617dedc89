/*
 * Declares a Binder interface with three calls (register, sos and kos) together with the Stub and
 * proxy that carry them between processes. Callers obtain an ISOSBinder through Stub.asInterface.
 * In the same process they get the Stub itself; otherwise they get a proxy that writes the
 * interface token and the argument into a Parcel and blocks on transact. On the service side,
 * onTransact checks the token, reads the argument in the same order and calls the concrete
 * subclass's method. It then writes a no-exception marker, which the proxy reads back.
 */
package com.dalrira.cardmanager.sos;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISOSBinder extends IInterface {
    void register(ISOSCallback cb) throws RemoteException;
    void sos(String s) throws RemoteException;
    void kos(String s) throws RemoteException;

    public static abstract class Stub extends Binder implements ISOSBinder {
        private static final String DESCRIPTOR = "com.dalrira.cardmanager.sos.ISOSBinder";
        /**
         * These transaction codes are shared by the proxy and onTransact. Changing one side alone
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_sos = 2;
        static final int TRANSACTION_kos = 3;

        public Stub() {
            // Attaching this object under the descriptor lets queryLocalInterface in asInterface
            // return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISOSBinder asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process, the local object is returned and calls skip parceling entirely.
            if (iin != null && iin instanceof ISOSBinder) return (ISOSBinder) iin;
            return new SOSBinderProxy(binder);
        }

        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply, int flags
        ) throws RemoteException {
            switch (code) {
                // Answers Binder's interface query with the descriptor so the other side can check
                // which interface it has reached.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here is wrapped as an ISOSCallback so the service can call
                    // back into the registering process. A null binder becomes a null callback.
                    this.register(
                            ISOSCallback.Stub.asInterface(data.readStrongBinder())
                    );
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sos: {
                    data.enforceInterface(DESCRIPTOR);
                    this.sos(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_kos: {
                    data.enforceInterface(DESCRIPTOR);
                    this.kos(data.readString());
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

        static class SOSBinderProxy implements ISOSBinder {
            private IBinder remote;

            SOSBinderProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void register(ISOSCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub side turns back
                    // into null.
                    data.writeStrongBinder((null != cb) ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_register, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sos(String s) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(s);
                    remote.transact(TRANSACTION_sos, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void kos(String s) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(s);
                    remote.transact(TRANSACTION_kos, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
