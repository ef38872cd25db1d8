/*
 * Runs a bound Android service that uploads a caller-supplied list of image files to an S3 bucket
 * one at a time. It reports progress, per-file success or error, cancellation and batch completion
 * to remote listeners. uploadImages fills the queue, loads the bucket and key pairs from
 * GlobalCache and starts AmazonBucketValidationTask, which confirms the bucket exists and calls
 * uploadBatch. uploadBatch starts an ImageUploadTask for the queue head; that task may re-encode
 * the image as a smaller JPEG, uploads it through a shared TransferManager, signs a read URL and
 * checks it with a GET. Its onPostExecute reports the result, removes or retries the head, then
 * calls uploadBatch again until the queue is empty.
 */
package com.calberel.quickprint.sdk.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.calberel.quickprint.sdk.util.AsyncTask;
import com.calberel.quickprint.sdk.util.GlobalCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Lifecycle: onCreate fixes the key prefix, onBind hands out the binder, and onDestroy releases
 * the listeners, the queue and the transfer manager.
 */
public class WagPrintService extends Service {

    /**
     * Server selector values passed to uploadImages, which checks only for the value 1.
     */
    public static final int DEVELOPMENT = 0;
    public static final int PRODUCTION = 1;

    /**
     * Shared by every broadcast helper so only one beginBroadcast/finishBroadcast pair runs at a
     * time. RemoteCallbackList throws if a second broadcast begins before the first finishes, and
     * progress events arrive from transfer threads while status events come from task callbacks.
     */
    private static final Object sBroadcastSyncObj = new Object();
    /**
     * Lifetime of presigned read URLs: 14 * 24 = 336 hours, that is 14 days.
     */
    private static final long UPLOAD_CONTENT_EXPIRY_HOURS = 14 * 24;
    /**
     * Upper bound on the S3 object key length enforced by getAwsUploadFileKey.
     */
    private static final int MAX_AWS_UPLOAD_KEY_LENGHT = 72;

    /**
     * When true, getJPGConvertedImage writes no JPEG and returns null, so the original file is
     * uploaded unchanged.
     */
    public static boolean disableImageCompression;
    /**
     * The bucket name and the write and read key pairs are filled by loadAmazonCrendential before
     * each batch; until then they are empty.
     */
    private static String sAwsBucket = "";
    private static String sAwsWriteAccesskey = "";
    private static String sAwsWriteSecretKey = "";
    private static String sAwsReadAccessKeyId = "";
    private static String sAwsReadSecretKey = "";

    /**
     * RemoteCallbackList drops a callback by itself when its process dies, which is why failed
     * calls are ignored in the broadcast helpers.
     */
    final RemoteCallbackList<IUploadProgressListener> mUploadProgressListeners
            = new RemoteCallbackList<IUploadProgressListener>();

    final RemoteCallbackList<IUploadStatusListener> mUploadStatusListeners
            = new RemoteCallbackList<IUploadStatusListener>();

    /**
     * Files waiting to upload. The head is the file being uploaded and stays in the queue until
     * onPostExecute or onCancelled removes it.
     */
    private ConcurrentLinkedQueue<File> mUploadQueue = new ConcurrentLinkedQueue<File>();

    /**
     * Created lazily from the write credentials and reused across files; shutdownTransferManager
     * nulls it so the next task builds a fresh one.
     */
    private TransferManager mTransferManager;
    /**
     * Client built from the read key pair; used only to sign read URLs.
     */
    private AmazonS3Client mS3ClientRead;

    /**
     * Task for the file at the queue head, or null; deleteImages compares against it.
     */
    private ImageUploadTask mImageUploadTask;
    /**
     * Transfer started by the current task; its progress listener reads the percentage from here.
     */
    private Upload mUpload;

    /**
     * Random per service instance; prefixes every upload key so keys differ between service runs.
     */
    private String mUUID;
    /**
     * Error code and file path of the last failure; uploadBatch sends them before onComplete while
     * the code is non-zero.
     */
    int mErrorCode = 0;
    String mErrorFilePath = null;
    /**
     * Read URL left by a failed first attempt, reported as the success URL if the retry also fails
     * without a URL of its own.
     */
    private String mFirstReadUrl;
    /**
     * True before the first attempt of a file. onPostExecute sets it to false on a first failure
     * so the same file is tried once more, and back to true after the second attempt. It is
     * static, so all service instances share it.
     */
    private static boolean isImageUploadRetry=  true;

    /**
     * Returns an explicit intent for this service, usable to start or bind it.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WagPrintService.class);

        return intent;
    }

    /**
     * Binder returned from onBind; every call on the remote upload interface lands in one of these
     * methods.
     */
    private final IImageUploadService.Stub mBinder = new IImageUploadService.Stub() {

        @Override
        public void deleteImages(List<String> filePaths)
                throws RemoteException {

            // A null or empty list does nothing.
            if (filePaths == null) {
                return;
            }

            if (filePaths.size() == 0) {
                return;
            }

            // Paths are compared as File objects, which match by path string, so a path must be
            // written the same way it was when queued.
            for (String path : filePaths) {
                File image = new File(path);
                // The file being uploaded is cancelled mid-transfer and reported with
                // ERROR_FILE_CANCELED. A file still waiting is only removed and reported with
                // ERROR_FILE_REMOVED_FROM_QUEUE. Paths found in neither place are ignored, with no
                // callback.
                if (mImageUploadTask != null
                        && mImageUploadTask.getUploadingImage().equals(image)) {

                    mImageUploadTask.cancel(true);
                    mImageUploadTask = null;

                    sendUploadErrorStatus(AWSServiceException.ERROR_FILE_CANCELED,
                            image.getAbsolutePath());
                } else if (mUploadQueue.contains(image)) {
                    mUploadQueue.remove(image);

                    sendUploadErrorStatus(AWSServiceException.ERROR_FILE_REMOVED_FROM_QUEUE,
                            image.getAbsolutePath());
                }
            }
        }

        @Override
        public void destroy() throws RemoteException {
            WagPrintService.this.stopSelf();
        }

        @Override
        public void registerUploadProgressListener(IUploadProgressListener listener)
                throws RemoteException {

            // Null listeners are ignored here and in the other register and unregister methods.
            if (listener == null) {
                return;
            }

            mUploadProgressListeners.register(listener);
        }

        @Override
        public void unRegisterUploadProgressListener(IUploadProgressListener listener)
                throws RemoteException {

            if (listener == null) {
                return;
            }

            mUploadProgressListeners.unregister(listener);
        }

        @Override
        public void registerUploadStatusListener(IUploadStatusListener listener)
                throws RemoteException {

            if (listener == null) {
                return;
            }

            mUploadStatusListeners.register(listener);
        }

        @Override
        public void unRegisterUploadStatusListener(IUploadStatusListener listener)
                throws RemoteException {

            if (listener == null) {
                return;
            }

            mUploadStatusListeners.unregister(listener);
        }

        @Override
        public void uploadImages(List<String> filePaths, int server)
                throws RemoteException {

            // Starting a batch replaces any files still queued from a previous one.
            mUploadQueue.clear();
            for (String path : filePaths) {
                mUploadQueue.offer(new File(path));
            }

            // Credentials must be in the static fields before AmazonBucketValidationTask builds
            // its clients from them.
            if (server == 1){
                loadAmazonCrendential(true);
            } else {
                loadAmazonCrendential(false);
            }

            // Validation runs off the calling thread and starts the first upload only when the
            // bucket exists.
            new AmazonBucketValidationTask().execute();
        }

        @Override
        public void cancelUpload() throws RemoteException {
            // Pending files are cleared before the task is cancelled, so its onCancelled finds
            // nothing to continue with. Listeners then get onCanceled and the service stops.
            if (mUploadQueue != null) {
                mUploadQueue.clear();
            }

            if (mImageUploadTask != null) {
                mImageUploadTask.cancel(true);
            }

            sendCancelUploadStatus();

            WagPrintService.this.stopSelf();
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Generated once per service instance; see mUUID.
        mUUID = UUID.randomUUID().toString();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseAllResource();
    }

    /**
     * Kills both listener lists so no further callbacks reach clients, empties the queue, shuts
     * the transfer manager down in the background and drops the references to the task, the
     * transfer and the read client.
     */
    private void releaseAllResource() {
        if (mUploadProgressListeners != null) {
            mUploadProgressListeners.kill();
        }

        if (mUploadStatusListeners != null) {
            mUploadStatusListeners.kill();
        }

        if (mUploadQueue != null) {
            mUploadQueue.clear();
        }

        shutdownTransferManager();

        if (mImageUploadTask != null) {
            mImageUploadTask = null;
        }

        if (mUpload != null) {
            mUpload = null;
        }

        if (mS3ClientRead != null) {
            mS3ClientRead = null;
        }

    }

    private void shutdownTransferManager() {
        // The field is cleared before the shutdown, so a task starting afterwards builds a new
        // manager instead of using the one being shut down. shutdownNow runs on its own thread so
        // the caller, such as onDestroy or onCancelled on the main thread, does not wait for it.
        final TransferManager transferManager = mTransferManager;
        mTransferManager = null;
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (transferManager != null) {
                    transferManager.shutdownNow();
                }
            }
        }).start();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Sends the upload percentage for filePath to every progress listener; called from the
     * transfer's progress callbacks.
     */
    private void sendUploadProgress(double progress, String filePath) {
        synchronized (sBroadcastSyncObj) {
            final int len = mUploadProgressListeners.beginBroadcast();
            for (int i = 0; i < len; ++i) {
                try {
                    mUploadProgressListeners.getBroadcastItem(i).onProgress(progress, filePath);
                } catch (RemoteException re) {
                    // Don't do anything; the callback will be automatically removed.
                }
            }

            mUploadProgressListeners.finishBroadcast();
        }
    }

    /**
     * Reports a finished file together with its presigned read URL.
     */
    private void sendUploadSuccessStatus(String readUrl, String filePath) {
        synchronized (sBroadcastSyncObj) {
            final int len = mUploadStatusListeners.beginBroadcast();
            for (int i = 0; i < len; ++i) {
                try {
                    mUploadStatusListeners.getBroadcastItem(i).onSuccess(readUrl, filePath);
                } catch (RemoteException re) {
                    // Don't do anything; the callback will be automatically removed.
                }
            }

            mUploadStatusListeners.finishBroadcast();
        }
    }

    /**
     * Reports an AWSServiceException code with the file path, or with null when the failure
     * belongs to no single file, as in bucket validation.
     */
    private void sendUploadErrorStatus(int errorCode, String filePath) {
        synchronized (sBroadcastSyncObj) {
            final int len = mUploadStatusListeners.beginBroadcast();
            for (int i = 0; i < len; ++i) {
                try {
                    mUploadStatusListeners.getBroadcastItem(i).onError(errorCode, filePath);
                } catch (RemoteException re) {
                    // Don't do anything; the callback will be automatically removed.
                }
            }

            mUploadStatusListeners.finishBroadcast();
        }
    }

    private void sendCancelUploadStatus() {
        synchronized (sBroadcastSyncObj) {
            final int len = mUploadStatusListeners.beginBroadcast();
            for (int i = 0; i < len; ++i) {
                try {
                    mUploadStatusListeners.getBroadcastItem(i).onCanceled();
                } catch (RemoteException re) {
                    // Don't do anything; the callback will be automatically removed.
                }
            }

            mUploadStatusListeners.finishBroadcast();
        }
    }

    /**
     * Signals that the queue has drained; it is sent after any stored error.
     */
    private void sendUploadCompleteStatus() {
        synchronized (sBroadcastSyncObj) {
            final int len = mUploadStatusListeners.beginBroadcast();
            for (int i = 0; i < len; ++i) {
                try {
                    mUploadStatusListeners.getBroadcastItem(i).onComplete();
                } catch (RemoteException re) {
                    //Don't do anything; the callback will be automatically removed.
                }
            }
            mUploadStatusListeners.finishBroadcast();
        }
    }

    /**
     * Peeks rather than polls, so the file stays at the head while it uploads and a retry after a
     * first failure picks up the same file. On an empty queue it first reports any stored error,
     * then onComplete.
     */
    private void uploadBatch() {
        if (mUploadQueue == null || mUploadQueue.isEmpty()) {
            if (mErrorCode != 0){
                sendUploadErrorStatus(mErrorCode, mErrorFilePath);
            }
            sendUploadCompleteStatus();
            return;
        }

        mImageUploadTask = new ImageUploadTask(mUploadQueue.peek());
        mImageUploadTask.execute();
    }

    /**
     * Carries one of the codes below as the result value of ImageUploadTask.doInBackground; it is
     * returned, never thrown.
     */
    class AWSServiceException extends Throwable {
        public static final int ERROR_AWS_SERVICE = 600;
        public static final int ERROR_AWS_SERVICE_CANCELED = 601;
        public static final int ERROR_FILE_DOES_NOT_EXSITS = 602;
        public static final int ERROR_IN_PROPERTIES_FILE = 603 ;
        public static final int ERROR_FILE_CANCELED = 604;
        public static final int ERROR_NO_BUCKET = 605;
        public static final int ERROR_FILE_REMOVED_FROM_QUEUE = 606;
        public static final int ERROR_UNKNOWN = 666;

        private final int mErrorCode;

        public AWSServiceException(int errorCode) {
            super("Image upload error!");
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

    /**
     * An empty file counts as missing and fails with ERROR_FILE_DOES_NOT_EXSITS.
     */
    private static boolean exists(File file) {
        return file != null && file.exists() && file.length() > 0;
    }

    /**
     * Checks with the write credentials that the bucket exists before any upload. It also builds
     * the read client, so URLs for this batch are signed with the freshly loaded read keys.
     */
    private class AmazonBucketValidationTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(sAwsWriteAccesskey,
                        sAwsWriteSecretKey));
                mS3ClientRead = new AmazonS3Client(new BasicAWSCredentials(sAwsReadAccessKeyId, sAwsReadSecretKey));

                // An existing transfer manager is kept, so a manager from an earlier batch goes on
                // using its earlier write client.
                if (s3Client.doesBucketExist(sAwsBucket)) {
                    if (mTransferManager == null) {
                        mTransferManager = new TransferManager(s3Client);
                    }

                    uploadBatch();
                } else {
                    // A missing bucket reports ERROR_NO_BUCKET with no file path and sends no
                    // onComplete.
                    sendUploadErrorStatus(AWSServiceException.ERROR_NO_BUCKET, null);
                }
            } catch (AmazonClientException e) {
                // Client-side and network failures map to ERROR_AWS_SERVICE; anything else maps to
                // ERROR_UNKNOWN.
                sendUploadErrorStatus(AWSServiceException.ERROR_AWS_SERVICE, null);
            } catch (Exception e) {
                sendUploadErrorStatus(AWSServiceException.ERROR_UNKNOWN, null);
            }
            return null;
        }

    }

    /**
     * Uploads one file and produces its presigned read URL; onPostExecute uses the result to
     * decide whether the queue head is reported, retried or dropped.
     */
    private class ImageUploadTask extends
            AsyncTask<Void, Void, AWSServiceException> {

        private final File mUploadingFile;
        private ProgressListener mProgressListener;
        private AWSServiceException mError;
        private String mReadUrl;
        private String mExtention;
        /**
         * Hidden directory under external storage that holds the single temp JPEG; each conversion
         * overwrites the same file.
         */
        private static final String WALGREEN_DIR = ".quickprint";
        private static final String TEMP_JPG = "tempjpg.jpg";
        private String mKey;

        public ImageUploadTask(File file) {
            mUploadingFile = file;
        }

        /**
         * Returns null on success with mReadUrl set. Otherwise it returns an AWSServiceException
         * whose code names the failing step, and keeps the same value in mError.
         */
        @Override
        protected AWSServiceException doInBackground(Void... params) {
            mError = null;
            mReadUrl = null;

            try {
                if (!exists(mUploadingFile)) {
                    return mError = new AWSServiceException(AWSServiceException.ERROR_FILE_DOES_NOT_EXSITS);
                }

                mExtention = getExtention(mUploadingFile);
                // PNG is detected from the file extension only. Such files get a jpg extension in
                // the key, since they are meant to be re-encoded.
                boolean isPNG = isPngImage(mUploadingFile);

                if (isPNG){
                    mExtention = "jpg";
                }

                // Builds the key from the service UUID (36 characters), a random long (up to 20
                // characters, minus sign included), a dash and the file name. The random part
                // keeps keys distinct when the same file is uploaded twice.
                mKey = String.valueOf(mUUID)
                        + String.valueOf(new Random().nextLong()) + "-" +
                        mUploadingFile.getName();

                // Caps the key at 72 characters and swaps a PNG's extension for jpg; see
                // getAwsUploadFileKey.
                mKey = getAwsUploadFileKey(mKey.trim(), mExtention, isPNG);

                // Rebuilt here when shutdownTransferManager has cleared it, for example after a
                // cancelled task.
                if (mTransferManager == null) {
                    BasicAWSCredentials credentials = new BasicAWSCredentials(sAwsWriteAccesskey,
                            sAwsWriteSecretKey);

                    AmazonS3Client s3Client = new AmazonS3Client(credentials);

                    mTransferManager = new TransferManager(s3Client);
                }

                // A smaller JPEG, when one is produced, is uploaded as a file. Otherwise the
                // original bytes are streamed with an explicit length and a content type taken
                // from the extension, falling back to image/jpeg.
                File convertedFile = getJPGConvertedImage(mUploadingFile.getAbsolutePath());
                if (convertedFile != null && convertedFile.length() > 0) {

                    mUpload = mTransferManager.upload(sAwsBucket, mKey, convertedFile);

                } else {

                    ObjectMetadata info = new ObjectMetadata();
                    File file = mUploadingFile;
                    final FileInputStream in = new FileInputStream(file);
                    // Giving the content length lets the stream upload proceed without buffering
                    // the stream to learn its size.
                    info.setContentLength(mUploadingFile.length());
                    // Reset to the file's real extension, which then also chooses the read URL's
                    // content type.
                    mExtention = getExtention(file);
                    String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mExtention);
                    if (contentType == null) {
                        contentType = "image/jpeg";
                    }
                    info.setContentType(contentType);

                    mUpload = mTransferManager.upload(sAwsBucket, mKey, in, info);
                }

                // Progress is read from the Upload as a whole, not from the event. It is forwarded
                // with the original file's path even when the converted file is the one being
                // sent.
                mProgressListener = new ProgressListener() {

                    @Override
                    public void progressChanged(ProgressEvent progressEvent) {
                        // Guards against a callback arriving after releaseAllResource has nulled
                        // mUpload.
                        if (mUpload == null || mUploadingFile == null) {
                            return;
                        }

                        double progress = mUpload.getProgress()
                                .getPercentTransfered();

                        sendUploadProgress(progress, mUploadingFile.getAbsolutePath());
                    }

                };

                mUpload.addProgressListener(mProgressListener);
                // Blocks this background thread until the transfer finishes; a failed or aborted
                // transfer surfaces as an exception caught below.
                mUpload.waitForUploadResult();

                // The temp JPEG is only needed until the transfer ends.
                if (convertedFile != null) {
                    convertedFile.delete();
                }

                // A cancel that arrives during the transfer is reported here instead of going on
                // to sign a URL.
                if (isCancelled()) {
                    return mError = new AWSServiceException(AWSServiceException.ERROR_AWS_SERVICE_CANCELED);
                }

                // The content type for the read URL comes from mExtention; an empty extension
                // fails with ERROR_IN_PROPERTIES_FILE.
                if (!TextUtils.isEmpty(mExtention)) {

                    String mimeType = MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(mExtention);

                    URL url = readUploadedImagesUrl(mKey, mimeType);

                    mReadUrl = url.toString();

                    // A GET returning 200 confirms the object is readable. Any other outcome
                    // leaves mReadUrl set but marks the file missing, and onPostExecute may still
                    // report it as a success after the retry.
                    if (ping(mReadUrl)) {
                        mError = null;
                        return null;
                    } else {
                        mError = new AWSServiceException(AWSServiceException.ERROR_FILE_DOES_NOT_EXSITS);
                    }
                } else {
                    mError = new AWSServiceException(AWSServiceException.ERROR_IN_PROPERTIES_FILE);
                }
            } catch (AmazonServiceException e) {
                // AmazonServiceException is a subclass of AmazonClientException, so both map to
                // ERROR_AWS_SERVICE; other exceptions, such as an IOException from opening the
                // file, map to ERROR_UNKNOWN.
                mError = new AWSServiceException(AWSServiceException.ERROR_AWS_SERVICE);
            } catch (AmazonClientException e) {
                mError = new AWSServiceException(AWSServiceException.ERROR_AWS_SERVICE);

            } catch (Exception e) {
                mError = new AWSServiceException(AWSServiceException.ERROR_UNKNOWN);
            }

            return mError;
        }

        /**
         * True only when the extension maps to image/png; an unknown extension gives false.
         */
        private boolean isPngImage(File file){
            String mimeType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(getExtention(file));

            if (mimeType ==  null)
                return false;

            return mimeType.equalsIgnoreCase("image/png");
        }

        /**
         * Returns the temp JPEG only when compression is enabled and the result is smaller than
         * the original file. Every failure, including decode errors and running out of memory,
         * yields null, so the caller uploads the original.
         */
        protected File getJPGConvertedImage(String fileName) {
            long originalFileSize = new File(fileName).length();

            FileOutputStream stream = null;

            Bitmap temp = null;
            Bitmap myBitmap = null;

            File temproryOutPutFile = null;

            try {
                // decodeFile returns null for input it cannot decode, which then fails on getWidth
                // and ends in a catch, returning null.
                temp = BitmapFactory.decodeFile(fileName);

                // Drawing onto an opaque white canvas first turns transparent areas white, since
                // JPEG has no alpha channel.
                myBitmap = Bitmap.createBitmap(temp.getWidth(),
                        temp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(myBitmap);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(temp, 0, 0, null);

                File SDCardRoot = new File(Environment
                        .getExternalStorageDirectory() + "/" + WALGREEN_DIR);

                if (!SDCardRoot.exists()) {
                    SDCardRoot.mkdir();
                }

                File f = new File(SDCardRoot, TEMP_JPG);

                stream = new FileOutputStream(f);

                if (!WagPrintService.disableImageCompression){

                    myBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);

                    File outputfile = f;

                    // Worked example: a 1,000,000-byte original gives a target of 700,000 bytes. A
                    // first pass of 800,000 bytes is rewritten at quality 20 and checked again,
                    // with at most three rewrites, stopping once below target.
                    for (int qualityCount = 0; qualityCount < 3; ++qualityCount) {
                        double targetSize = originalFileSize * 0.7;
                        if (outputfile.length() < targetSize) break;

                        // Reopening the stream truncates the file, so each pass replaces the
                        // previous output instead of appending to it.
                        stream.close();
                        stream = new FileOutputStream(f);
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                    }

                    // Only use the converted file when it is smaller than the original
                    if (outputfile.length() < originalFileSize) {
                        temproryOutPutFile = f;
                    }
                }

            } catch (FileNotFoundException e) {
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            } finally {
                // Both bitmaps are recycled on every path, freeing their pixel memory right away.
                if (temp != null) {
                    temp.recycle();
                }

                if (myBitmap != null) {
                    myBitmap.recycle();
                }

                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                    }
                }
            }

            return temproryOutPutFile;

        }

        /**
         * Runs on the main thread after doInBackground and decides what happens to the queue head.
         */
        @Override
        protected void onPostExecute(AWSServiceException error) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // Success resets the stored error state, polls the head (the file just uploaded),
            // reports it with its read URL and moves on.
            if (error == null && mReadUrl != null) {
                if (mUploadQueue != null && !mUploadQueue.isEmpty() && mReadUrl != null) {

                    mErrorCode = 0;
                    mErrorFilePath = null;
                    mFirstReadUrl = null;

                    sendUploadSuccessStatus(mReadUrl, mUploadQueue.poll()
                            .getAbsolutePath());
                }
                uploadBatch();
            } else if (mError != null) {
                if (isImageUploadRetry){
                    isImageUploadRetry = false;
                    mFirstReadUrl = mReadUrl;
                } else {
                    isImageUploadRetry = true;
                    if (mUploadingFile != null){
                        if (mReadUrl != null && !mReadUrl.isEmpty()){
                            sendUploadSuccessStatus(mReadUrl, mUploadQueue.poll()
                                    .getAbsolutePath());
                        } else if (mFirstReadUrl != null && !mFirstReadUrl.isEmpty()){
                            sendUploadSuccessStatus(mFirstReadUrl, mUploadQueue.poll()
                                    .getAbsolutePath());
                            mFirstReadUrl = null;
                        }
                        else {
                            mErrorCode = error.getErrorCode();
                            mErrorFilePath = mUploadingFile.getAbsolutePath();

                            sendUploadErrorStatus(mErrorCode,
                                    mErrorFilePath );
                            // Cleared after sending, so uploadBatch does not report the same error
                            // again at the end of the batch.
                            mErrorCode = 0;

                            mUploadQueue.poll();
                        }
                    }
                }
                // Continues with the retried file or the next one.
                uploadBatch();

            }
        }

        @Override
        protected void onCancelled() {
            shutdownTransferManager();
            if (mUploadQueue.poll() != null) {
                uploadBatch();
            }
        }

        /**
         * deleteImages uses this to match the file being uploaded.
         */
        public File getUploadingImage() {
            return mUploadingFile;
        }
    }

    /**
     * Signs a GET URL with the read client, valid for 336 hours: 1000 × 60 × 60 × 336 =
     * 1,209,600,000 ms from now. The response-header override makes S3 serve the object with
     * imageType as its Content-Type.
     */
    private URL readUploadedImagesUrl(String key, String imageType)
            throws AmazonClientException {

        ResponseHeaderOverrides responseHeader = new ResponseHeaderOverrides();
        responseHeader.setContentType(imageType);
        GeneratePresignedUrlRequest req = new GeneratePresignedUrlRequest(sAwsBucket, key);
        Date expirationDate = new Date(System.currentTimeMillis() + 1000L * 60 * 60 * UPLOAD_CONTENT_EXPIRY_HOURS);
        req.setExpiration(expirationDate);
        req.setResponseHeaders(responseHeader);
        if (mS3ClientRead == null){
            mS3ClientRead = new AmazonS3Client(new BasicAWSCredentials(sAwsReadAccessKeyId, sAwsReadSecretKey));
        }
        return mS3ClientRead.generatePresignedUrl(req);
    }

    /**
     * Returns true only for HTTP 200; other statuses and IO errors give false. The connection is
     * disconnected on every path.
     */
    private boolean ping(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {
                return true;
            }
        } catch (IOException e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

    /**
     * Cuts the key to at most 72 characters while keeping the extension extnd. For a PNG under the
     * limit, key "a-photo.png" (11 chars) with extnd "jpg" is cut to "a-photo" before the last
     * dot, then to its first 11 - 3 - 1 = 7 chars, giving "a-photo.jpg". Over the limit, a 90-char
     * key with jpg keeps 72 - 3 - 1 = 68 chars before ".jpg", 72 in total. Other keys under the
     * limit come back unchanged.
     */
    private static String getAwsUploadFileKey(String key, String extnd, boolean isPNG){

        // A null key yields an empty string.
        if (key == null){
            return "";
        }
        String tempFileName;

        if (key.trim().length() <= MAX_AWS_UPLOAD_KEY_LENGHT){

            if (isPNG){
                // This slice equals the base name only when the old and new extensions have the
                // same length, as png and jpg do.
                String temp= key.substring(0, key.lastIndexOf(".")).
                        substring(0, key.trim().length() - extnd.length() - 1);
                tempFileName = temp + "." + extnd;
            } else {
                tempFileName = key;
            }

            return tempFileName;
        } else {
            String temp= key.substring(0, key.lastIndexOf(".")).
                    substring(0, MAX_AWS_UPLOAD_KEY_LENGHT - extnd.length() - 1);
            return temp + "." + extnd;
        }
    }

    /**
     * Asks MimeTypeMap for the extension of the full path and lowercases it. When that lookup
     * gives nothing, it takes the text after the last dot unchanged, so "/x/A.PNG" would then give
     * "PNG". With no dot at all, lastIndexOf returns -1 and the whole path is returned.
     */
    public static String getExtention(File f) {
        String name = f.getAbsolutePath();
        String ex = android.webkit.MimeTypeMap
                .getFileExtensionFromUrl(name);

        if (TextUtils.isEmpty(ex)) {
            ex = name.substring(name.lastIndexOf(".") + 1, name.length());
        } else {
            ex = ex.toLowerCase();
        }

        return ex;
    }

    /**
     * Copies the bucket name and both key pairs from GlobalCache into the static fields that the
     * clients and URL signing read; it must run before AmazonBucketValidationTask.
     */
    public static void loadAmazonCrendential(boolean emulator){

        GlobalCache gc = GlobalCache.getInstance();
        sAwsBucket = gc.getBucketName();
        sAwsWriteAccesskey = gc.getPutAccessKey();
        sAwsWriteSecretKey = gc.getPutSecretKey();
        sAwsReadAccessKeyId = gc.getGetAccessKey();
        sAwsReadSecretKey = gc.getGetSecretKey();
    }
}
