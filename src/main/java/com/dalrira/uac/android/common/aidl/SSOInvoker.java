/*
 * Defines a Binder interface with two blocking calls that each return an int: a version query, and
 * an invoke carrying a token, an optional Bundle of parameters and an OnInvokeListener.
 * SSOInvokerProxy writes the arguments into a parcel, waits in transact, then rethrows any
 * exception the server recorded and reads the int. On the serving side, Stub.onTransact reads the
 * same fields in the same order and calls the subclass's implementation. It then writes a
 * no-exception header followed by the int. The listener travels as a binder, so the server can
 * report back through OnInvokeListener's one-way calls.
 */
package com.dalrira.uac.android.common.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SSOInvoker extends IInterface {
    public int version() throws RemoteException;

    public int invoke(String token, Bundle params, OnInvokeListener listener)
            throws RemoteException;

    public static abstract class Stub extends Binder implements SSOInvoker {
        private static final String DESCRIPTOR = "com.dalrira.uac.android.common.aidl.SSOInvoker";
        /**
         * Both ends select the operation by these numbers, so they must match on each side of a
         * connection.
         */
        static final int TRANSACTION_version = 1;
        static final int TRANSACTION_invoke = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder belongs to this process,
         * and otherwise a proxy that marshals each call.
         */
        public static SSOInvoker asInterface(IBinder binder) {
            if ((binder == null)) return null;

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof SSOInvoker)) {
                return (SSOInvoker) iInterface;
            } else {
                return new SSOInvokerProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_version: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = version();
                    // The header must come before the int because the proxy's readException
                    // consumes it first; writing them in the other order would make the proxy
                    // misread the reply.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);
                    // Fields are read in the order the proxy writes them: token, bundle marker
                    // with optional bundle, then listener binder.
                    String _token = data.readString();
                    Bundle _params = null;
                    if (data.readInt() != 0) {
                        _params = Bundle.CREATOR.createFromParcel(data);
                    }
                    // asInterface yields null when the caller sent no listener, the caller's own
                    // Stub if both ends share a process, and otherwise a proxy whose calls travel
                    // back to the caller.
                    OnInvokeListener _listener = OnInvokeListener.Stub
                            .asInterface(data.readStrongBinder());
                    int _result = invoke(_token, _params, _listener);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class SSOInvokerProxy implements SSOInvoker {
            private IBinder binder;

            SSOInvokerProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public int version() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call, so the calling thread blocks until the
                    // server's version() has returned and the reply is filled.
                    binder.transact(Stub.TRANSACTION_version, _data, _reply, 0);
                    // Rethrows here any exception the server wrote into the reply. Otherwise it
                    // consumes the no-exception header so that the next read gets the int.
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    // Both parcels are recycled in finally, whether transact succeeds, throws, or
                    // readException rethrows.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int invoke(String token, Bundle params, OnInvokeListener listener)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    // A 1 or 0 marker tells the stub whether a bundle follows. For example,
                    // invoke("t", null, l) writes the token, 0, then l's binder, and the stub
                    // passes params as null.
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Only the listener's binder crosses, so callbacks reach the caller's object;
                    // null is written for a missing listener and read back as null.
                    _data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    binder.transact(Stub.TRANSACTION_invoke, _data, _reply, 0);
                    _reply.readException();
                    int result = _reply.readInt();
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
