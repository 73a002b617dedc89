/*
 * Carries three callback events across processes through Binder: a result Bundle, an error code
 * with message, or a cancel. Stub is the receiving side; implementers subclass it, and onTransact
 * unpacks each incoming parcel and calls the matching abstract method. asInterface turns a Binder
 * into a callable OnInvokeListener. It hands back the local Stub when the binder lives in this
 * process, and otherwise wraps it in OnInvokeListenerProxy, which writes arguments in exactly the
 * order onTransact reads them. All three proxy calls are one-way, so senders do not wait for the
 * receiver.
 */
package com.dalrira.uac.android.common.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Because the proxy sends every call one-way, a RemoteException here reports a delivery failure,
 * not an exception thrown inside the receiver's handler.
 */
public interface OnInvokeListener extends IInterface {
    public void onResult(Bundle result) throws RemoteException;

    public void onError(int errCode, String errMsg) throws RemoteException;

    public void onCancel() throws RemoteException;

    public static abstract class Stub extends Binder implements OnInvokeListener {
        private static final String DESCRIPTOR = "com.dalrira.uac.android.common.aidl.OnInvokeListener";
        /**
         * Proxy and Stub choose the method by these codes, so both ends of a connection must agree
         * on each number.
         */
        static final int TRANSACTION_onResult = 1;
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onCancel = 3;

        /**
         * Registering under DESCRIPTOR lets queryLocalInterface find this object, so same-process
         * callers of asInterface get it directly and skip parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnInvokeListener asInterface(IBinder binder) {
            // A null binder yields a null listener; SSOInvoker's stub relies on this when the
            // caller sent no listener.
            if ((binder == null)) return null;

            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface != null) && (iInterface instanceof OnInvokeListener)) {
                return (OnInvokeListener) iInterface;
            } else {
                return new OnInvokeListenerProxy(binder);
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
                case TRANSACTION_onResult: {
                    // Rejects, with an exception, any parcel whose leading token was not written
                    // for this descriptor, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _result = null;
                    // The int marker precedes the bundle: 1 means a bundle follows, 0 means null.
                    // For example, onResult(null) sends the token then 0, and this side calls
                    // onResult(null).
                    if (data.readInt() != 0) {
                        _result = Bundle.CREATOR.createFromParcel(data);
                    }
                    // No reply is written because the sender used FLAG_ONEWAY and passed no reply
                    // parcel.
                    onResult(_result);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _errCode = data.readInt();
                    String _errMsg = data.readString();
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

        static class OnInvokeListenerProxy implements OnInvokeListener {
            private IBinder binder;

            OnInvokeListenerProxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public void onResult(Bundle result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply returns once the transaction is queued; the
                    // receiver's onResult runs later on its own binder thread.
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
