package com.dalrira.cardmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * A binder interface written out by hand: the card registry service calls the card host back through it
 * with card data, enable and disable, commands and position changes. Both sides must agree on
 * DESCRIPTOR and on the transaction codes below.
 */
public interface ICardManagerCallback extends IInterface {
    void updateCardData(int id, String data) throws RemoteException;

    void enableCard(int id) throws RemoteException;

    void disableCard(int id) throws RemoteException;

    void onCommand(String command) throws RemoteException;

    void onCardPositionChanged(Map positions) throws RemoteException;

    public static abstract class Stub extends Binder implements ICardManagerCallback {
        private static final String DESCRIPTOR = "com.dalrira.cardmanager.aidl.ICardManagerCallback";
        static final int TRANSACTION_updateCardData = 1;
        static final int TRANSACTION_enableCard = 2;
        static final int TRANSACTION_disableCard = 3;
        static final int TRANSACTION_onCommand = 4;
        static final int TRANSACTION_onCardPositionChanged = 5;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICardManagerCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICardManagerCallback) return (ICardManagerCallback) iin;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_updateCardData:
                    data.enforceInterface(DESCRIPTOR);
                    this.updateCardData(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_enableCard:
                    data.enforceInterface(DESCRIPTOR);
                    this.enableCard(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disableCard:
                    data.enforceInterface(DESCRIPTOR);
                    this.disableCard(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCommand:
                    data.enforceInterface(DESCRIPTOR);
                    this.onCommand(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCardPositionChanged:
                    data.enforceInterface(DESCRIPTOR);
                    this.onCardPositionChanged(data.readHashMap(getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class Proxy implements ICardManagerCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void updateCardData(int id, String cardData) throws RemoteException {
                Parcel data = start();
                data.writeInt(id);
                data.writeString(cardData);
                call(TRANSACTION_updateCardData, data);
            }

            @Override
            public void enableCard(int id) throws RemoteException {
                Parcel data = start();
                data.writeInt(id);
                call(TRANSACTION_enableCard, data);
            }

            @Override
            public void disableCard(int id) throws RemoteException {
                Parcel data = start();
                data.writeInt(id);
                call(TRANSACTION_disableCard, data);
            }

            @Override
            public void onCommand(String command) throws RemoteException {
                Parcel data = start();
                data.writeString(command);
                call(TRANSACTION_onCommand, data);
            }

            @Override
            public void onCardPositionChanged(Map positions) throws RemoteException {
                Parcel data = start();
                data.writeMap(positions);
                call(TRANSACTION_onCardPositionChanged, data);
            }
        }
    }
}
