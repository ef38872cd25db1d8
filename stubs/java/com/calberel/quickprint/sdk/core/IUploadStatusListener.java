// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the AIDL
// interface through which WagPrintService reports how uploads end, as the Java the AIDL tool makes of it
// (Stub, Proxy, transaction codes), trimmed to what is used.
package com.calberel.quickprint.sdk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUploadStatusListener extends IInterface {
    void onSuccess(String remoteUrl, String filePath) throws RemoteException;

    /** A null imagePath means the error concerns the whole batch. */
    void onError(int errorCode, String imagePath) throws RemoteException;

    void onComplete() throws RemoteException;

    void onCanceled() throws RemoteException;

    abstract class Stub extends Binder implements IUploadStatusListener {
        private static final String DESCRIPTOR = "com.calberel.quickprint.sdk.core.IUploadStatusListener";
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onComplete = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCanceled = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUploadStatusListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUploadStatusListener ? (IUploadStatusListener) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess(data.readString(), data.readString());
                    break;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readInt(), data.readString());
                    break;
                case TRANSACTION_onComplete:
                    data.enforceInterface(DESCRIPTOR);
                    onComplete();
                    break;
                case TRANSACTION_onCanceled:
                    data.enforceInterface(DESCRIPTOR);
                    onCanceled();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IUploadStatusListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSuccess(String remoteUrl, String filePath) throws RemoteException {
                Parcel data = start();
                data.writeString(remoteUrl);
                data.writeString(filePath);
                call(TRANSACTION_onSuccess, data);
            }

            @Override
            public void onError(int errorCode, String imagePath) throws RemoteException {
                Parcel data = start();
                data.writeInt(errorCode);
                data.writeString(imagePath);
                call(TRANSACTION_onError, data);
            }

            @Override
            public void onComplete() throws RemoteException {
                call(TRANSACTION_onComplete, start());
            }

            @Override
            public void onCanceled() throws RemoteException {
                call(TRANSACTION_onCanceled, start());
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
