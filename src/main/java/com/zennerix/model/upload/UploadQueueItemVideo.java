/*
 * Prepares a queued local video for upload and then sends it to the server. Pre-upload setup is a
 * chain of callbacks: the superclass attaches event ids, an optional geofilter image is burned
 * into the video, and then a server filename is built from the first event id and the current time
 * before the item is marked ready and saved. The upload step first asks the server whether that
 * filename already exists and skips sending the file if it does. Each failed upload raises
 * retryCount, checks for the file on the server again, and reports to the listener, asking for
 * removal once three attempts have failed or the event is gone. Saved items are rebuilt from JSON
 * by loadDataFromJson.
 */
package com.zennerix.model.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;

import com.zennerix.busevents.photo_events.PhotoUploadProgressEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.photo_events.UploadStoppedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.FileUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoCache;
import com.zennerix.util.media.VideoWritingUtil;
import com.zennerix.util.media.geofilters.GeofilterVideoWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadQueueItemVideo extends UploadQueueEventsItem {
    private static final String TAG = UploadQueueItemVideo.class.getSimpleName();

    /**
     * Server-side name in the form "<eventId>_<millis>.mp4". It stays the same across retries, so
     * every existence check asks about the same file.
     */
    private String uploadedFilename;
    /**
     * When this is null no overlay is applied; parentSize and geofilterDestParentRect are passed
     * with it to the video writer to place the image.
     */
    public String geofilterBitmapFilename;
    public Rect geofilterDestParentRect;
    public Size parentSize;

    /**
     * Set once setup succeeds, so a later run of preUploadSetup skips the overlay instead of
     * applying it a second time.
     */
    private boolean geofilterStepComplete;

    private GeofilterVideoWriter m_geofilterVideoWriter;

    public static String sItemType() {
        return "video";
    }

    @Override
    public String itemType() {
        return sItemType();
    }

    @Override
    public void preUploadSetup(final Context context, final UploadQueueItemPreUploadCompletion callback) {
        // Set before the async chain starts and cleared on every success and failure branch below.
        preUploadSetupProcessing = true;

        // Event ids must be attached first, because generateUploadFilename reads eventIds.get(0).
        super.addEventIdsToItemWithCallback(context, new UploadQueueItemPreUploadCompletion() {
            @Override
            public void onUploadQueueItemPreUploadComplete(UploadQueueItem item) {
                preUploadApplyGeofilter(context, new UploadQueueItemPreUploadCompletion() {
                    @Override
                    public void onUploadQueueItemPreUploadComplete(UploadQueueItem item) {
                        generateUploadFilename();

                        geofilterStepComplete = true;
                        preUploadSetupProcessing = false;
                        preUploadSetupComplete = true;
                        // Persists the new filename, uploadedFilename and flags, so a restored
                        // item resumes from here.
                        saveQueueItem(context);

                        callback.onUploadQueueItemPreUploadComplete(item);
                    }

                    @Override
                    public void onUploadQueueItemPreUploadFailed(UploadQueueItem item, String message) {
                        preUploadSetupProcessing = false;

                        callback.onUploadQueueItemPreUploadFailed(item, message);
                    }
                });
            }

            @Override
            public void onUploadQueueItemPreUploadFailed(UploadQueueItem item, String message) {
                preUploadSetupProcessing = false;

                callback.onUploadQueueItemPreUploadFailed(item, message);
            }
        });
    }

    private void generateUploadFilename() {
        long timestamp = new Date().getTime();
        String eventId = "0";       // use generic eventId if there are no event ids
        if(eventIds != null && eventIds.size() > 0) {
            eventId = eventIds.get(0);
        }
        // Example: eventIds ["42"] and a time of 1700000000000 ms give "42_1700000000000.mp4", and
        // no ids give "0_1700000000000.mp4". Locale.US keeps the digits ASCII.
        uploadedFilename = String.format(Locale.US, "%s_%d.mp4", eventId, timestamp);
    }

    @Override
    public void performUploadAction(final Context context) {
        // Fallback for an item that reaches upload without a generated name, such as a restored
        // one.
        if(TextUtils.isEmpty(uploadedFilename)) {
            Log.e(TAG, "ERROR: perform upload action reached but uploadFilename is nil");
            generateUploadFilename();
        }

        File videoFile = new File(this.filename);
        // A missing local file fails the item with removal requested, and no server call is made.
        if(!videoFile.exists()) {
            if(listener != null) {
                listener.uploadItemFailed(this, true, "File could not be loaded");
            }
            return;
        }

        // The server answer decides the path: non-empty error text means the file is absent and
        // must be sent, and no error means it is already stored.
        RestAPI.verifyVideoUploaded(uploadedFilename, new Callback<Responses.BaseResponse>() {
            @Override
            public void success(Responses.BaseResponse baseResponse, Response response) {
                if(!TextUtils.isEmpty(baseResponse.error)) {
                    // HTTP error = does not already exist
                    uploadVerifiedVideo(context);
                }
                else {
                    // HTTP success = already exists
                    videoSuccessfullyUploaded(null);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // If verifying fails for any reason don't let that stop the upload from continuing
                Log.e(TAG, "ERROR on verifying upload");
                uploadVerifiedVideo(context);
            }
        });
    }

    private void uploadVerifiedVideo(final Context context) {
        Uri fileUri = Uri.fromFile(new File(this.filename));

        // Item metadata travels with the upload as a JSON string.
        String metadataJson = GsonUtil.toJson(this.metadata);

        RestAPI.uploadMedia(context, fileUri, this.identifier, this.uploadedFilename, RestAPI.FileUploadService.FileUploadType.FileUploadTypeVideo, metadataJson, this, new RetrofitCallback<Responses.UploadResponse>(context) {
            @Override
            protected void success(Responses.UploadResponse response) {
                // status is boxed, so it is null-checked before equals(1), which compares against
                // an autoboxed Integer.
                if(response != null && response.status != null && response.status.equals(1)) {
                    // Success!
                    UploadQueueItemVideo.this.videoSuccessfullyUploaded(response.photo);
                } else {
                    if(response == null) {
                        Log.e(UploadQueueItemVideo.TAG, "Upload Error: response is null");
                    }
                    else if(response.status == null) {
                        Log.e(UploadQueueItemVideo.TAG, "Upload Error: response.status is null");
                    }
                    else {
                        Log.e(UploadQueueItemVideo.TAG, "Upload Error: response.status == " + response.status);
                    }

                    // Bad responses go through the same handler as transport failures, so they
                    // also count as a retry.
                    this.failure();
                }
            }

            @Override
            protected void failure() {
                // Cancel out of upload notification
                BusProvider.get().post(new UploadStoppedEvent());

                if(m_error != null && m_rawResponse != null && m_rawResponse.getStatus() == 1404) {

                    // If we get back a 1404, the Event was removed from the backend,
                    // just remove the item so we don't keep trying to upload it
                    Log.e(UploadQueueItemVideo.TAG, "Event deleted, removing queue item: " + UploadQueueItemVideo.this.identifier);
                    if(UploadQueueItemVideo.this.listener != null) {
                        UploadQueueItemVideo.this.listener.uploadItemFailed(UploadQueueItemVideo.this, true, "Event Deleted");
                    }

                } else {

                    // One increment per failed attempt; the threshold of 3 below decides whether
                    // the item is dropped.
                    UploadQueueItemVideo.this.retryCount++;

                    // Check to see if the current upload filename already exists
                    if(!TextUtils.isEmpty(UploadQueueItemVideo.this.uploadedFilename)) {
                        // A failed request may still have stored the file, so the server is asked
                        // again before the attempt counts as failed.
                        RestAPI.verifyVideoUploaded(UploadQueueItemVideo.this.uploadedFilename, new Callback<Responses.BaseResponse>() {
                            @Override
                            public void success(Responses.BaseResponse baseResponse, Response response) {
                                if (!TextUtils.isEmpty(baseResponse.error)) {
                                    // HTTP error = does not already exist
                                    this.failure(null);
                                } else {
                                    // HTTP success = already exists
                                    UploadQueueItemVideo.this.videoSuccessfullyUploaded(null);
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Example: after the third failure retryCount is 3, so
                                // shouldRemove is true; after the first or second it is false and
                                // the item stays queued.
                                boolean shouldRemove = UploadQueueItemVideo.this.retryCount >= 3;

                                if (UploadQueueItemVideo.this.listener != null) {
                                    UploadQueueItemVideo.this.listener.uploadItemFailed(UploadQueueItemVideo.this, shouldRemove, "ERROR Uploading file");
                                }
                            }
                        });
                    } else {
                        // Same rule as above, used when there is no filename to verify.
                        boolean shouldRemove = UploadQueueItemVideo.this.retryCount >= 3;

                        if (UploadQueueItemVideo.this.listener != null) {
                            UploadQueueItemVideo.this.listener.uploadItemFailed(UploadQueueItemVideo.this, shouldRemove, "ERROR Uploading file");
                        }
                    }
                }
            }
        });
    }

    private void videoSuccessfullyUploaded(Responses.EventPhoto photo) {
        // Set first, so isComplete is true even on the already-exists path where photo is null.
        this.completed = true;

        if(this.eventIds != null && photo != null) {
            // Copies the item's event ids onto the returned record so that UploadFinishedEvent
            // carries them.
            photo.event_ids = new ArrayList<>(this.eventIds);
        }

        // Only a returned video record triggers caching: the local file is copied to the temp
        // cache path and registered under the photo id and URL. After that the original is deleted
        // and filename is cleared. If the copy fails the local file is left in place.
        if(photo != null && photo.isVideo()) {
            String photoId = photo.photo_id;
            String fullPhotoUrl = photo.getFullVideoUrl();
            boolean copied = FileUtil.copyFile(this.filename, FileUtil.getFullTempCachePathForFilename(this.filename));
            if(copied) {
                VideoCache.sharedInstance().addItemToCache(photoId, fullPhotoUrl, this.filename, false);
                deleteFromFileSystem();
                this.filename = null;
            }
        }

        // The listener is told on every success path, but UploadFinishedEvent is posted only when
        // the server returned a record; filename is null there if the cache copy succeeded.
        if(this.listener != null) {
            this.listener.uploadItemComplete(this);
        }
        if(photo != null) {
            BusProvider.get().post(new UploadFinishedEvent(eventIds, photo, this.filename, false));
        }
    }

    public float getProgress() {
        return 0;
    }

    public boolean isComplete() {
        return this.completed;
    }

    /**
     * Does nothing when filename is null or the file is already gone; a failed delete is only
     * logged.
     */
    public void deleteFromFileSystem() {
        if(this.filename != null) {
            File file = new File(this.filename);
            if(file.exists()) {
                if (!file.delete()) {
                    Log.e(TAG, "ERROR: Failed to delete local file for upload queue item" + this.filename);
                }
            }
        }
    }

    private void preUploadApplyGeofilter(final Context context, final UploadQueueItemPreUploadCompletion callback) {
        if(this.geofilterBitmapFilename == null || this.geofilterStepComplete) {
            // no geofilter to apply, or already applied
            callback.onUploadQueueItemPreUploadComplete(this);
            return;
        }

        Bitmap geofilterImage = BitmapFactory.decodeFile(this.geofilterBitmapFilename);
        // The output path appends the current millis and "geofilter.mp4" to the original path, so
        // the overlaid video is written next to the original, which is not deleted here.
        String modifiedFilename = this.filename + (new Date().getTime()) + "geofilter.mp4";

        m_geofilterVideoWriter = new GeofilterVideoWriter();
        m_geofilterVideoWriter.overlayGeofilterInVideo(
                context, this.filename, modifiedFilename, parentSize, geofilterImage, geofilterDestParentRect,
                new VideoWritingUtil.VideoWritingUtilCallback() {

                    @Override
                    public void onSuccess(final String outputVideoFilename) {
                        // Each writer callback hops to the main thread before touching item state,
                        // the completion callback or the bus.
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Swaps in the overlaid file and saves it, so the upload and any
                                // restored copy use the filtered video.
                                UploadQueueItemVideo.this.filename = outputVideoFilename;
                                UploadQueueItemVideo.this.saveQueueItem(context);
                                if(callback != null) {
                                    callback.onUploadQueueItemPreUploadComplete(UploadQueueItemVideo.this);
                                }
                            }
                        });
                    }
                    @Override
                    public void onFailure(String inputVideoFilename, final String errorMessage) {
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null) {
                                    // The writer's error message is replaced by the generic text
                                    // "error".
                                    callback.onUploadQueueItemPreUploadFailed(UploadQueueItemVideo.this, "error");
                                }
                            }
                        });
                    }
                    @Override
                    public void onProgressUpdate(final float percent) {
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // Converts a 0 to 1 fraction to a whole percent by truncation, so
                                // 0.456 becomes 45.
                                BusProvider.get().post(new PhotoUploadProgressEvent((int) (percent*100), UploadQueueItemVideo.this.identifier));
                            }
                        });
                    }
                });
    }

    /*
     * Interrupted/saved upload state
     */

    public static UploadQueueItem loadDataFromJson(String json) {
        UploadQueueItemVideo output;

        try {
            // Malformed JSON raises a RuntimeException, which is logged, and null is returned
            // instead of the item.
            output = GsonUtil.fromJson(json, UploadQueueItemVideo.class);
        }
        catch(RuntimeException e) {
            // Suppress bad items
            Log.e(TAG, "ERROR: Failed to parse Video Upload Queue Item");
            output = null;
        }

        if(output != null) {
            // make sure this always starts as false
            output.preUploadSetupProcessing = false;
        }

        return output;
    }
}
