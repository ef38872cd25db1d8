/*
 * Uploads a queued batch of story photos and videos to the server one file at a time, after an
 * optional pass that burns a geofilter overlay into each file. preUploadSetup first assigns
 * server-side names, then walks the files in order through preProcessNextGeofilter, with each step
 * started from the previous one's callback. performUploadAction always sends the head of
 * filenames: it asks the server whether that name already exists, uploads only if it does not, and
 * on success itemSuccessfullyUploaded drops the head and starts the next file. Progress is kept in
 * the filenames list and uploadedCount and is saved after each change, so a reloaded item resumes
 * where it stopped.
 */
package com.zennerix.model.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.zennerix.ZenneRixApp;
import com.zennerix.busevents.photo_events.PhotoUploadProgressEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.photo_events.UploadStoppedEvent;
import com.zennerix.busevents.story_events.MyStoryChangedEvent;
import com.zennerix.model.geofilter.GeofilterUploadData;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.media.VideoWritingUtil;
import com.zennerix.util.media.geofilters.GeofilterVideoWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadQueueItemMyStory extends UploadQueueItem {

    /**
     * Type tag that itemType reports for this subclass.
     */
    public static String sItemType() {
        return "my_story";
    }

    private static final String TAG = UploadQueueItemMyStory.class.getSimpleName();

    /**
     * Local paths still waiting to be sent; the head is always the next upload, and successful
     * uploads are removed from the front.
     */
    public ArrayList<String> filenames;
    /**
     * Paths removed from disk by deleteFromFileSystem.
     */
    public ArrayList<String> completedFilenames;

    public GeofilterUploadData geofilterUploadData;

    public ArrayList<LocalPhoto> localPhotos;

    public ArrayList<StoryCropPhoto> storyCropPhotos;

    public int totalUploadCount;

    /**
     * Server-side names in the original file order, indexed by uploadedCount rather than by
     * position in filenames, since filenames shrinks as items finish.
     */
    public List<String> uploadFilenames;

    public boolean addToMyGallery;


    public UploadQueueItemMyStory() {
    }

    /**
     * Server name of the file currently in flight, used on failure to ask the server whether the
     * upload landed anyway.
     */
    public String uploadedFilename;
    /**
     * Number of files finished so far; it also chooses the upload name and the override identifier
     * for the current head.
     */
    public int uploadedCount;


    /**
     * Writer for the file being geofiltered; a new one replaces it for each file.
     */
    private GeofilterVideoWriter m_geofilterVideoWriter;

    @Override
    public void preUploadSetup(final Context context, final UploadQueueItemPreUploadCompletion callback) {

        // Names must exist before the item is saved so a reload reuses the same server names
        // instead of creating new ones.
        generateUploadFilenames();
        saveQueueItem(context);

        preProcessNextGeofilter(context, 0, callback);
    }

    private void preProcessNextGeofilter(final Context context, final int index,
                                         final UploadQueueItemPreUploadCompletion callback) {

        // Base case of the chain: once every index has been visited the item is marked ready and
        // saved before the caller is told.
        if (index == this.filenames.size()) {
            this.preUploadSetupProcessing = false;
            this.preUploadSetupComplete = true;
            saveQueueItem(context);
            callback.onUploadQueueItemPreUploadComplete(this);
        }
        else {
            // Each later index is started only from the previous step's callback, so the files are
            // processed strictly one after another.
            this.preUploadSetupProcessing = true;
            preUploadApplyGeofilter(context, index, new UploadQueueItemPreUploadCompletion() {
                @Override
                public void onUploadQueueItemPreUploadComplete(final UploadQueueItem uploadQueueItem) {
                    preProcessNextGeofilter(context, index+1, callback);
                }

                @Override
                public void onUploadQueueItemPreUploadFailed(final UploadQueueItem uploadQueueItem, final String error) {
                    // A failed overlay does not stop the batch; the original file stays in place
                    // and the next index is processed.
                    preProcessNextGeofilter(context, index+1, callback);
                }
            });
        }
    }

    /**
     * Builds one name per entry in filenames as index_millis.ext, choosing mp4 when the path
     * contains that text anywhere and jpg otherwise, including for null paths. With a clock value
     * of 12345 the second entry of a video batch becomes 1_12345.mp4.
     */
    private void generateUploadFilenames() {

        // The index keeps generated filenames unique when their timestamps are equal
        int i=0;

        this.uploadFilenames = new ArrayList<>();
        for (String filename : this.filenames) {

            boolean isVideo = filename != null && filename.contains("mp4");
            String newFilename = String.format(Locale.US,"%d_%d.%s",
                    i,
                    new Date().getTime(),
                    (isVideo ? "mp4" : "jpg")
            );

            this.uploadFilenames.add(newFilename);
            i++;
        }
    }

    @Override
    public boolean includesIdentifier(final String identifier) {
        // Matches either this item's own identifier or that of any attached local photo.
        if (this.identifier != null && this.identifier.equals(identifier)) {
            return true;
        }
        if (this.localPhotos != null) {
            for (int i=0; i<this.localPhotos.size(); i++) {
                if (this.localPhotos.get(i).includesIdentifier(identifier)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void performUploadAction(final Context context) {

        // Rebuilds the names if the item reached upload without them, for example after loading a
        // saved item that never ran setup.
        if (this.uploadFilenames == null || this.uploadFilenames.size() == 0) {
            Log.e(TAG, "ERROR: perform upload action for My Story reached but uploadFilenames is nil");

            generateUploadFilenames();
        }

        if (this.filenames != null) {

            // Always the head, because finished files are removed from the front. With three files
            // and one done, this is the original second file while uploadedCount is 1, so it pairs
            // with uploadFilenames.get(1).
            final String filename = this.filenames.get(0);
            boolean isVideo = false;

            String uploadFilename = "";

            // If the count has run past the list, the name stays empty.
            if (this.uploadFilenames != null && this.uploadFilenames.size() > 0 && uploadedCount < this.uploadFilenames.size()) {
                uploadFilename = this.uploadFilenames.get(this.uploadedCount);
            }

            String overrideIdentifier = null;
            // The per-file identifier from localPhotos wins when present; otherwise the item's own
            // identifier is sent.
            if (this.localPhotos != null && this.localPhotos.size() > this.uploadedCount) {
                overrideIdentifier = this.localPhotos.get(this.uploadedCount).getId();
            }

            this.uploadedFilename = uploadFilename;
            if (!TextUtils.isEmpty(filename) && filename.contains("mp4")) {
                isVideo = true;
            }

            final boolean finalIsVideo = isVideo;

            final String finalUploadFilename = uploadFilename;
            final String finalOverrideIdentifier = overrideIdentifier;

            // Verify the upload has not happened before
            Callback<Responses.BaseResponse> callback = new Callback<Responses.BaseResponse>() {
                @Override
                public void success(final Responses.BaseResponse baseResponse, final Response response) {
                    // An empty error means the server already has this name, so the file is
                    // counted as done without sending it again.
                    if (!TextUtils.isEmpty(baseResponse.error)) {
                        // file did not exist - upload it
                        uploadVerifiedItem(
                                context,
                                filename,
                                finalUploadFilename,
                                !TextUtils.isEmpty(finalOverrideIdentifier)
                                        ? finalOverrideIdentifier
                                        : identifier,
                                finalIsVideo,
                                addToMyGallery,
                                uploadedCount == 0);
                    }
                    else {
                        // file exists
                        itemSuccessfullyUploaded(null, addToMyGallery);
                    }
                }

                @Override
                public void failure(final RetrofitError error) {
                    // When the check itself fails, the upload goes ahead anyway rather than
                    // stalling the queue.
                    Log.e(TAG, "ERROR response from verifying My Story upload item");
                    uploadVerifiedItem(context,
                            filename,
                            finalUploadFilename,
                            !TextUtils.isEmpty(finalOverrideIdentifier)
                                    ? finalOverrideIdentifier
                                    : identifier,
                            finalIsVideo,
                            addToMyGallery,
                            uploadedCount == 0);
                }
            };

            if (isVideo) {
                RestAPI.verifyVideoUploaded(uploadFilename, callback);
            }
            else {
                RestAPI.verifyPhotoUploaded(uploadFilename, callback);
            }
        }
        else {
            Log.e(TAG, "ERROR: Perform Upload Action called on UploadQueueItemMyStory but filenames are size 0");
            if (this.listener != null) {
                this.listener.uploadItemFailed(this, true, "File could not be loaded");
            }
        }
    }

    /**
     * Sends one file and routes the outcome. On success the queue moves to the next file; on
     * failure the retry count rises and the listener learns whether the item has given up.
     */
    private void uploadVerifiedItem(final Context context,final String filename,
                                    final String uploadFilename,
                                    final String finalOverrideIdentifier,
                                    final boolean isVideo,
                                    final boolean addToMyGallery,
                                    final boolean sendNotification) {

        RestAPI.uploadMyStoryMedia(context,
                filename,
                uploadFilename,
                finalOverrideIdentifier,
                isVideo,
                addToMyGallery,
                sendNotification,
                this,
                new RetrofitCallback<Responses.UploadMyStoryItemResponse>(
                        ZenneRixApp.getAppContext()) {

                    @Override
                    public void success(final Responses.UploadMyStoryItemResponse uploadResponse) {
                        // Posted on both success and failure so observers stop showing an upload
                        // in progress.
                        BusProvider.get().post(new UploadStoppedEvent());

                        if (uploadResponse != null && uploadResponse.photo != null) {
                            itemSuccessfullyUploaded(uploadResponse.photo, addToMyGallery);
                        }
                        else {
                            // A missing photo in the response still counts as success; it only
                            // means no gallery event is posted.
                            itemSuccessfullyUploaded(null, addToMyGallery);
                        }
                    }

                    @Override
                    public void failure() {
                        BusProvider.get().post(new UploadStoppedEvent());
                        // check the error type
                        if (m_error != null &&
                                m_rawResponse != null &&
                                m_rawResponse.getStatus() == 1404) {

                            // special case when the item you are trying to upload has been deleted
                            Log.e(TAG, "Event deleted, removing queue item: "+identifier);

                            if (listener != null) {
                                listener.uploadItemFailed(UploadQueueItemMyStory.this, true, "Event Deleted");
                            }
                        }
                        else {

                            // retryCount is reset only by a successful upload, so it counts
                            // consecutive failures of the current head.
                            retryCount++;

                            // Before reporting a failure, the server is asked whether the file
                            // arrived despite the error.
                            if (!TextUtils.isEmpty(uploadedFilename)) {

                                Callback<Responses.BaseResponse> callback = new Callback<Responses.BaseResponse>() {
                                    @Override
                                    public void success(final Responses.BaseResponse baseResponse, final Response response) {
                                        if (!TextUtils.isEmpty(baseResponse.error)) {
                                            // Upload failed
                                            failure(null);
                                        }
                                        else {
                                            // file exists on the server
                                            itemSuccessfullyUploaded(null, addToMyGallery);
                                        }

                                    }

                                    @Override
                                    public void failure(final RetrofitError error) {
                                        // The item gives up from the third straight failure on:
                                        // counts 1 and 2 report finished as false, 3 or more
                                        // report true.
                                        boolean finished = retryCount >= 3;
                                        if (listener != null) {
                                            listener.uploadItemFailed(UploadQueueItemMyStory.this, finished, "ERROR Uploading file");
                                        }
                                    }
                                };

                                if (isVideo) {
                                    RestAPI.verifyVideoUploaded(uploadFilename, callback);
                                }
                                else {
                                    RestAPI.verifyPhotoUploaded(uploadFilename, callback);
                                }
                            }
                            else {
                                // Same threshold as above, used when there is no name to check.
                                boolean finished = retryCount >= 3;
                                if (listener != null) {
                                    listener.uploadItemFailed(UploadQueueItemMyStory.this, finished, "ERROR Uploading file");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Advances the queue after one file is confirmed on the server: the head is dropped, the count
     * rises and retries reset, and the item is marked complete when no files remain.
     */
    private void itemSuccessfullyUploaded(final Responses.EventPhoto uploadedPhoto, final boolean addToMyGallery) {

        this.filenames.remove(0);
        this.uploadedCount++;
        this.retryCount = 0;
        this.completed = this.filenames.size() == 0;

        // Saved before notifying anyone, so a restart after this point never sends the same file
        // twice.
        saveQueueItem(ZenneRixApp.getAppContext());

        if (addToMyGallery && uploadedPhoto != null) {
            // Posted only when the item is meant for the gallery and the server returned the new
            // photo; it carries the item's single filename field, not the entry just removed.
            BusProvider.get().post(new UploadFinishedEvent(this.eventIds, uploadedPhoto, this.filename, false));
        }

        if (this.completed) {
            if (this.listener != null) {
                this.listener.uploadItemComplete(this);
            }

            BusProvider.get().post(new MyStoryChangedEvent());
        }
        else {
            // Upload the next item
            performUploadAction(ZenneRixApp.getAppContext());
        }
    }

    @Override
    public String itemType() {
        return UploadQueueItemMyStory.sItemType();
    }

    @Override
    public boolean isComplete() {
        return completed;
    }

    @Override
    public void deleteFromFileSystem() {
        // Only paths in completedFilenames are touched; missing files are skipped and failed
        // deletes are logged, not thrown.
        if (completedFilenames != null) {
            for (String completedFilename : completedFilenames) {
                File fileToUpload = new File(completedFilename);
                if (fileToUpload.exists()) {
                    if (!fileToUpload.delete()) {

                        Log.e(TAG, String.format(Locale.US, "Failed to delete file: %s", fileToUpload.getAbsolutePath()));
                    }
                }
            }
        }
    }

    @Override
    public float getProgress() {
        // Always reports zero; geofilter progress is published through PhotoUploadProgressEvent
        // instead.
        return 0;
    }

    @Override
    public boolean isValid() {
        // An item with no files left is invalid, including a finished one.
        return filenames != null && filenames.size() > 0;
    }

    /**
     * Applies the geofilter to the file at fileIndex and reports through callback. An out-of-range
     * index, a null path, no geofilter data or a finished geofilter step each report success at
     * once without touching the file.
     */
    private void preUploadApplyGeofilter(final Context context,
                                         final int fileIndex,
                                         final UploadQueueItemPreUploadCompletion callback) {

        if (this.filenames != null && fileIndex < this.filenames.size()) {
            final String filename = this.filenames.get(fileIndex);
            if (filename == null) {
                callback.onUploadQueueItemPreUploadComplete(this);
            }
            else if (this.geofilterUploadData != null && !this.geofilterUploadData.getGeofilterStepComplete()) {
                // The overlay image is decoded from its saved path for each file.
                Bitmap geofilterBitmap = BitmapFactory.decodeFile(this.geofilterUploadData.getGeofilterBitmapFilename());
                // The output sits beside the input with the clock value and a suffix appended, so
                // repeated runs do not overwrite each other.
                String outputFilename = filename + new Date().getTime() + "geofilter.mp4";
                m_geofilterVideoWriter = new GeofilterVideoWriter();
                m_geofilterVideoWriter.overlayGeofilterInVideo(
                        context,
                        filename,
                        outputFilename,
                        this.geofilterUploadData.getParentSize(),
                        geofilterBitmap,
                        this.geofilterUploadData.getDestParentRect(),
                        new VideoWritingUtil.VideoWritingUtilCallback() {
                            @Override
                            public void onSuccess(final String geoOutputFile) {
                                // Writer callbacks are moved to the main thread before they change
                                // filenames or post events.
                                ThreadUtil.executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Replace this file with the geofiltered one
                                        filenames.remove(fileIndex);
                                        filenames.add(fileIndex, geoOutputFile);

                                        UploadQueueItemMyStory.this.filename = geoOutputFile;

                                        // Saved so a reloaded item uploads the filtered file
                                        // rather than the original.
                                        saveQueueItem(context);

                                        if (callback != null) {
                                            callback.onUploadQueueItemPreUploadComplete(UploadQueueItemMyStory.this);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(final String outputFile, final String error) {

                                ThreadUtil.executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            // Only a fixed error text is passed up; the writer's
                                            // own message is dropped.
                                            callback.onUploadQueueItemPreUploadFailed(UploadQueueItemMyStory.this, "error");
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onProgressUpdate(final float progress) {

                                ThreadUtil.executeOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Writer progress runs from 0 to 1 and is sent as a whole
                                        // percent, so 0.42 becomes 42.
                                        BusProvider.get().post(new PhotoUploadProgressEvent((int) (progress * 100), identifier));
                                    }
                                });
                            }
                        });
            }
            else {
                callback.onUploadQueueItemPreUploadComplete(this);
            }
        }
        else {
            callback.onUploadQueueItemPreUploadComplete(this);
        }
    }

    /**
     * Rebuilds an item from its saved JSON, returning null when parsing throws.
     */
    public static UploadQueueItem loadDataFromJson(final String json) {
        UploadQueueItemMyStory uploadQueueItemMyStory;

        try {
            uploadQueueItemMyStory = GsonUtil.fromJson(json, UploadQueueItemMyStory.class);
        }
        catch (RuntimeException ex) {
            Log.e(TAG, "ERROR: Failed to parse My Story Upload Queue Item");
            return null;
        }

        // The flag may have been saved as true during geofilter processing; clearing it keeps a
        // reloaded item from looking as if setup were still running.
        uploadQueueItemMyStory.preUploadSetupProcessing = false;

        return uploadQueueItemMyStory;
    }
}
