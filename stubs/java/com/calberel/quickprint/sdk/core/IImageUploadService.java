// Part of the QuickPrint checkout SDK (com.calberel.quickprint.sdk) that the tree lacks: the AIDL
// interface of WagPrintService's binder, as the Java the AIDL tool makes of it (Stub, Proxy, transaction
// codes), trimmed to what is used.
package com.calberel.quickprint.sdk.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IImageUploadService extends IInterface {
    /** server: 1 for PRODUCTION, 0 for DEVELOPMENT. */
    void uploadImages(List<String> filePaths, int server) throws RemoteException;

    void deleteImages(List<String> filePaths) throws RemoteException;

    void cancelUpload() throws RemoteException;

    void destroy() throws RemoteException;

    void registerUploadProgressListener(IUploadProgressListener listener) throws RemoteException;

    void unRegisterUploadProgressListener(IUploadProgressListener listener) throws RemoteException;

    void registerUploadStatusListener(IUploadStatusListener listener) throws RemoteException;

    void unRegisterUploadStatusListener(IUploadStatusListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IImageUploadService {
        private static final String DESCRIPTOR = "com.calberel.quickprint.sdk.core.IImageUploadService";
        static final int TRANSACTION_uploadImages = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_deleteImages = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_cancelUpload = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_destroy = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerUploadProgressListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unRegisterUploadProgressListener = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_registerUploadStatusListener = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_unRegisterUploadStatusListener = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IImageUploadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IImageUploadService ? (IImageUploadService) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_uploadImages || code > TRANSACTION_unRegisterUploadStatusListener) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_uploadImages:
                    uploadImages(data.createStringArrayList(), data.readInt());
                    break;
                case TRANSACTION_deleteImages:
                    deleteImages(data.createStringArrayList());
                    break;
                case TRANSACTION_cancelUpload:
                    cancelUpload();
                    break;
                case TRANSACTION_destroy:
                    destroy();
                    break;
                case TRANSACTION_registerUploadProgressListener:
                    registerUploadProgressListener(IUploadProgressListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unRegisterUploadProgressListener:
                    unRegisterUploadProgressListener(IUploadProgressListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_registerUploadStatusListener:
                    registerUploadStatusListener(IUploadStatusListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    unRegisterUploadStatusListener(IUploadStatusListener.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IImageUploadService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void uploadImages(List<String> filePaths, int server) throws RemoteException {
                Parcel data = start();
                data.writeStringList(filePaths);
                data.writeInt(server);
                call(TRANSACTION_uploadImages, data);
            }

            @Override
            public void deleteImages(List<String> filePaths) throws RemoteException {
                Parcel data = start();
                data.writeStringList(filePaths);
                call(TRANSACTION_deleteImages, data);
            }

            @Override
            public void cancelUpload() throws RemoteException {
                call(TRANSACTION_cancelUpload, start());
            }

            @Override
            public void destroy() throws RemoteException {
                call(TRANSACTION_destroy, start());
            }

            @Override
            public void registerUploadProgressListener(IUploadProgressListener listener) throws RemoteException {
                call(TRANSACTION_registerUploadProgressListener, start(listener));
            }

            @Override
            public void unRegisterUploadProgressListener(IUploadProgressListener listener) throws RemoteException {
                call(TRANSACTION_unRegisterUploadProgressListener, start(listener));
            }

            @Override
            public void registerUploadStatusListener(IUploadStatusListener listener) throws RemoteException {
                call(TRANSACTION_registerUploadStatusListener, start(listener));
            }

            @Override
            public void unRegisterUploadStatusListener(IUploadStatusListener listener) throws RemoteException {
                call(TRANSACTION_unRegisterUploadStatusListener, start(listener));
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static Parcel start(IInterface listener) {
                Parcel data = start();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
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
