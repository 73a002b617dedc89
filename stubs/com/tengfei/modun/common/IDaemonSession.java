package com.tengfei.modun.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Stand-in for the binder contract of the other app's daemon service (bound by ModunManagerImpl as
 * com.tengfei.modun/.core.DaemonService), written by hand from its calls. No stand-in daemon is
 * served: only the client side is here, for a daemon that the phone may have.
 */
public interface IDaemonSession extends IInterface {

    void updateNameList(List<String> names, int type) throws RemoteException;

    void removeNameList(List<String> names) throws RemoteException;

    void boost(long duration) throws RemoteException;

    void setDozeWhiteList(List<String> packageNames, List<String> extraNames) throws RemoteException;

    void registerPackage(IBinder token, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IDaemonSession {
        private static final String DESCRIPTOR = "com.tengfei.modun.common.IDaemonSession";

        public static IDaemonSession asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDaemonSession) {
                return (IDaemonSession) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IDaemonSession {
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
                    remote.transact(FIRST_CALL_TRANSACTION + code, data, reply, 0);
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
            public void updateNameList(List<String> names, int type) throws RemoteException {
                Parcel data = start();
                data.writeStringList(names);
                data.writeInt(type);
                call(0, data);
            }

            @Override
            public void removeNameList(List<String> names) throws RemoteException {
                Parcel data = start();
                data.writeStringList(names);
                call(1, data);
            }

            @Override
            public void boost(long duration) throws RemoteException {
                Parcel data = start();
                data.writeLong(duration);
                call(2, data);
            }

            @Override
            public void setDozeWhiteList(List<String> packageNames, List<String> extraNames) throws RemoteException {
                Parcel data = start();
                data.writeStringList(packageNames);
                data.writeStringList(extraNames);
                call(3, data);
            }

            @Override
            public void registerPackage(IBinder token, String packageName) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(token);
                data.writeString(packageName);
                call(4, data);
            }
        }
    }
}
