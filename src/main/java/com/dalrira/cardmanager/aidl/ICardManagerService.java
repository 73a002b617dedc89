package com.dalrira.cardmanager.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * A binder interface written out by hand: what the card registry service ({@code CardManagerService})
 * offers a card host. Both sides must agree on DESCRIPTOR and on the transaction codes below.
 */
public interface ICardManagerService extends IInterface {
    int[] getCardIds() throws RemoteException;

    int[] getEnabledCardIds() throws RemoteException;

    int[] getAllCardIds() throws RemoteException;

    Map<Integer, Integer> getCardPosition() throws RemoteException;

    String[] getCardDatas(int[] ids) throws RemoteException;

    void requestUpdate(int providerId) throws RemoteException;

    void syncHost(int providerId, String rawData) throws RemoteException;

    void notifyProvider(int providerId, String extraInfo) throws RemoteException;

    void enableProvider(int providerId) throws RemoteException;

    void disableProvider(int providerId) throws RemoteException;

    void notifyCardPostionChanged(Map positions) throws RemoteException;

    void startListening(ICardManagerCallback callback, int hostId) throws RemoteException;

    void stopListening(int hostId) throws RemoteException;

    List<Card> getCardInfos() throws RemoteException;

    public static abstract class Stub extends Binder implements ICardManagerService {
        private static final String DESCRIPTOR = "com.dalrira.cardmanager.aidl.ICardManagerService";
        static final int TRANSACTION_getCardIds = 1;
        static final int TRANSACTION_getEnabledCardIds = 2;
        static final int TRANSACTION_getAllCardIds = 3;
        static final int TRANSACTION_getCardPosition = 4;
        static final int TRANSACTION_getCardDatas = 5;
        static final int TRANSACTION_requestUpdate = 6;
        static final int TRANSACTION_syncHost = 7;
        static final int TRANSACTION_notifyProvider = 8;
        static final int TRANSACTION_enableProvider = 9;
        static final int TRANSACTION_disableProvider = 10;
        static final int TRANSACTION_notifyCardPostionChanged = 11;
        static final int TRANSACTION_startListening = 12;
        static final int TRANSACTION_stopListening = 13;
        static final int TRANSACTION_getCardInfos = 14;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICardManagerService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ICardManagerService) return (ICardManagerService) iin;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getCardIds || code > TRANSACTION_getCardInfos) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            ClassLoader loader = getClass().getClassLoader();
            switch (code) {
                case TRANSACTION_getCardIds: {
                    int[] result = this.getCardIds();
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getEnabledCardIds: {
                    int[] result = this.getEnabledCardIds();
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getAllCardIds: {
                    int[] result = this.getAllCardIds();
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getCardPosition: {
                    Map result = this.getCardPosition();
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_getCardDatas: {
                    String[] result = this.getCardDatas(data.createIntArray());
                    reply.writeNoException();
                    reply.writeStringArray(result);
                    return true;
                }
                case TRANSACTION_requestUpdate:
                    this.requestUpdate(data.readInt());
                    break;
                case TRANSACTION_syncHost:
                    this.syncHost(data.readInt(), data.readString());
                    break;
                case TRANSACTION_notifyProvider:
                    this.notifyProvider(data.readInt(), data.readString());
                    break;
                case TRANSACTION_enableProvider:
                    this.enableProvider(data.readInt());
                    break;
                case TRANSACTION_disableProvider:
                    this.disableProvider(data.readInt());
                    break;
                case TRANSACTION_notifyCardPostionChanged:
                    this.notifyCardPostionChanged(data.readHashMap(loader));
                    break;
                case TRANSACTION_startListening:
                    this.startListening(ICardManagerCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case TRANSACTION_stopListening:
                    this.stopListening(data.readInt());
                    break;
                case TRANSACTION_getCardInfos: {
                    List<Card> result = this.getCardInfos();
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
            }
            reply.writeNoException();
            return true;
        }

        static class Proxy implements ICardManagerService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call and returns the reply, past its exception header; the caller recycles it. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int[] intArray(int code) throws RemoteException {
                Parcel reply = call(code, start());
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int[] getCardIds() throws RemoteException {
                return intArray(TRANSACTION_getCardIds);
            }

            @Override
            public int[] getEnabledCardIds() throws RemoteException {
                return intArray(TRANSACTION_getEnabledCardIds);
            }

            @Override
            public int[] getAllCardIds() throws RemoteException {
                return intArray(TRANSACTION_getAllCardIds);
            }

            @Override
            @SuppressWarnings("unchecked")
            public Map<Integer, Integer> getCardPosition() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCardPosition, start());
                try {
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public String[] getCardDatas(int[] ids) throws RemoteException {
                Parcel data = start();
                data.writeIntArray(ids);
                Parcel reply = call(TRANSACTION_getCardDatas, data);
                try {
                    return reply.createStringArray();
                } finally {
                    reply.recycle();
                }
            }

            private void send(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            @Override
            public void requestUpdate(int providerId) throws RemoteException {
                Parcel data = start();
                data.writeInt(providerId);
                send(TRANSACTION_requestUpdate, data);
            }

            @Override
            public void syncHost(int providerId, String rawData) throws RemoteException {
                Parcel data = start();
                data.writeInt(providerId);
                data.writeString(rawData);
                send(TRANSACTION_syncHost, data);
            }

            @Override
            public void notifyProvider(int providerId, String extraInfo) throws RemoteException {
                Parcel data = start();
                data.writeInt(providerId);
                data.writeString(extraInfo);
                send(TRANSACTION_notifyProvider, data);
            }

            @Override
            public void enableProvider(int providerId) throws RemoteException {
                Parcel data = start();
                data.writeInt(providerId);
                send(TRANSACTION_enableProvider, data);
            }

            @Override
            public void disableProvider(int providerId) throws RemoteException {
                Parcel data = start();
                data.writeInt(providerId);
                send(TRANSACTION_disableProvider, data);
            }

            @Override
            public void notifyCardPostionChanged(Map positions) throws RemoteException {
                Parcel data = start();
                data.writeMap(positions);
                send(TRANSACTION_notifyCardPostionChanged, data);
            }

            @Override
            public void startListening(ICardManagerCallback callback, int hostId) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeInt(hostId);
                send(TRANSACTION_startListening, data);
            }

            @Override
            public void stopListening(int hostId) throws RemoteException {
                Parcel data = start();
                data.writeInt(hostId);
                send(TRANSACTION_stopListening, data);
            }

            @Override
            public List<Card> getCardInfos() throws RemoteException {
                Parcel reply = call(TRANSACTION_getCardInfos, start());
                try {
                    return reply.createTypedArrayList(Card.CREATOR);
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
