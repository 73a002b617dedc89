/*
 * Reports an outcome over Binder as three one-way notifications: a result Bundle, an error code
 * with message, or a cancel. Stub is subclassed by the receiver, and its onTransact decodes each
 * parcel and calls the matching method. ActivityResponseProxy is what asInterface returns for a
 * binder in another process; it encodes the arguments in the order onTransact decodes them. The
 * methods mirror OnInvokeListener, but the separate descriptor makes this a distinct interface. A
 * parcel tokened for one is rejected by the other's enforceInterface, and queryLocalInterface will
 * not match across the two.
 */
package com.dalrira.uac.android.common.callback;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every proxy call is one-way, so a RemoteException signals a failed delivery rather than an
 * exception from the receiver's handler.
 */
public interface IActivityResponse extends IInterface {
    public void onResult(Bundle resultData) throws RemoteException;

    public void onError(int errCode, String errMsg) throws RemoteException;

    public void onCancel() throws RemoteException;

    public static abstract class Stub extends Binder implements IActivityResponse {
        private static final String DESCRIPTOR = "com.dalrira.uac.android.common.callback.IActivityResponse";
        /**
         * Proxy and Stub choose the method by these codes, so both ends must share each number.
         */
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onCancel = 3;

        /**
         * Registering under DESCRIPTOR is what lets asInterface return this object directly to
         * callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IActivityResponse asInterface(IBinder binder) {
            // A null binder gives a null response object rather than a proxy.
            if ((binder == null)) return null;

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof IActivityResponse)) {
                return (IActivityResponse) iInterface;
            } else {
                return new ActivityResponseProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a remote query for this binder's interface name with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult: {
                    // Throws before reading any field if the sender's token does not match this
                    // interface's descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _resultData = null;
                    // A leading 1 means a bundle follows and 0 means null, so onResult(null) on
                    // the proxy reaches here as onResult(null).
                    if (data.readInt() != 0) {
                        _resultData = Bundle.CREATOR.createFromParcel(data);
                    }
                    onResult(_resultData);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _errCode = data.readInt();
                    String _errMsg = data.readString();
                    // Arguments are read in write order, int then string, and no reply follows
                    // because the call arrives one-way.
                    onError(_errCode, _errMsg);
                    return true;
                }
                case TRANSACTION_onCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    onCancel();
                    return true;
                }
            }
            // Codes not handled above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class ActivityResponseProxy implements IActivityResponse {
            private IBinder binder;

            ActivityResponseProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onResult(Bundle resultData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((resultData != null)) {
                        _data.writeInt(1);
                        resultData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and a null reply, transact returns once the call is queued,
                    // without waiting for onResult to run remotely.
                    binder.transact(Stub.TRANSACTION_onResult, _data, null, FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    _data.recycle();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errCode);
                    _data.writeString(errMsg);
                    // The errCode and errMsg order here must match the stub's reads, or the
                    // message would be decoded as the wrong type.
                    binder.transact(Stub.TRANSACTION_onError, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(Stub.TRANSACTION_onCancel, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
