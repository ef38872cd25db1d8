// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the AIDL
// interface through which WagPrintService reports upload progress, as the Java the AIDL tool makes of
// it (Stub, Proxy, transaction codes), trimmed to what is used.
package com.calberel.quickprint.sdk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUploadProgressListener extends IInterface {
    void onProgress(double percentage, String imagePath) throws RemoteException;

    abstract class Stub extends Binder implements IUploadProgressListener {
        private static final String DESCRIPTOR = "com.calberel.quickprint.sdk.core.IUploadProgressListener";
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IUploadProgressListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUploadProgressListener ? (IUploadProgressListener) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onProgress) {
                data.enforceInterface(DESCRIPTOR);
                onProgress(data.readDouble(), data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUploadProgressListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onProgress(double percentage, String imagePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeDouble(percentage);
                    data.writeString(imagePath);
                    mRemote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
