package com.zennerix.model.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.photo_events.UploadStoppedEvent;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Image upload: resolves event ids, names the upload file, checks the server, then uploads with
 * retries.
 */
public class UploadQueueItemImage extends UploadQueueEventsItem {
  
  private static final String TAG = UploadQueueItemImage.class.getSimpleName();
  
  @Override
  public void preUploadSetup(final Context context,
      final UploadQueueItemPreUploadCompletion callback) {
    
    // Generate our ids and upload filename
    preUploadSetupProcessing = true;
    
    addEventIdsToItemWithCallback(context, new UploadQueueItemPreUploadCompletion() {
      @Override
      public void onUploadQueueItemPreUploadComplete(UploadQueueItem uploadQueueItem) {
        // Runs after event ids are set, so the first event id prefixes the filename.
        generateUploadFilename();
        preUploadSetupComplete = true;
        preUploadSetupProcessing = false;
        // Saved with preUploadSetupComplete true, so the generated filename and event ids persist.
        saveQueueItem(context);
        callback.onUploadQueueItemPreUploadComplete(uploadQueueItem);
      }
      
      @Override
      public void onUploadQueueItemPreUploadFailed(UploadQueueItem uploadQueueItem,
          String errorMessage) {
        preUploadSetupProcessing = false;
        callback.onUploadQueueItemPreUploadFailed(uploadQueueItem, errorMessage);
      }
    });
  }
  
  /**
   * Uses the first event id, or "0" when there is none. For example, ids ["42"] at 1700000000000
   * ms give "42_1700000000000.jpg". Locale.US keeps the digits ASCII.
   */
  private void generateUploadFilename() {
    Date now = new Date();
    long nowMillis = now.getTime();
    String eventId = eventIds != null && eventIds.size() > 0 ? eventIds.get(0) : "0";
    
    uploadedFilename = 
        String.format(Locale.US, "%s_%d.jpg", eventId, nowMillis);
  }
  
  @Override
  public void performUploadAction(final Context context) {
    
    // be extra paranoid with checking if the upload file exists
    if (TextUtils.isEmpty(uploadedFilename)) {
      Log.e(TAG, "ERROR: perform upload action reached but uploadFilename is nil");
      generateUploadFilename();
    }
    
    // Test for current upload file existing, this should never happen, but this is extra paranoid
    File fileToUpload = new File(filename);
    // A missing local file is reported as permanent, so the item is removed rather than retried.
    if (!fileToUpload.exists()) {
      if (listener != null) {
        // This error should not recover so we mark as should remove
        listener.uploadItemFailed(this, true, "File could not be loaded");
      }
      return;
    }
    
    // Verify this picture isn't already uploaded
    RestAPI.verifyPhotoUploaded(uploadedFilename, new Callback<Responses.BaseResponse>() {
      @Override
      public void success(Responses.BaseResponse baseResponse, Response response) {
        // A non-empty error from verification leads to uploading; an empty one is treated as
        // already uploaded.
        if (!TextUtils.isEmpty(baseResponse.error)) {
          uploadVerifiedPhoto(context);
        } else {
          imageSuccessfullyUploaded(null);
        }
      }
      
      @Override
      public void failure(RetrofitError error) {
        Log.e(TAG, "ERROR on verifying upload");
        uploadVerifiedPhoto(context);
      }
    });
  }
  
  private void uploadVerifiedPhoto(final Context context) {
    // Make the upload request
    Uri mediaUri = Uri.fromFile(new File(filename));
    String metadataJson = GsonUtil.toJson(metadata);
    RestAPI.uploadMedia(context, mediaUri, identifier, uploadedFilename,
        RestAPI.FileUploadService.FileUploadType.FileUploadTypePhoto, 
        metadataJson, this, new RetrofitCallback<Responses.UploadResponse>(context) {
      @Override
      protected void success(Responses.UploadResponse uploadResponse) {
        // Only a status equal to 1 counts as success. A null response or status also goes through
        // failure().
        if (uploadResponse != null 
            && uploadResponse.status != null
            && uploadResponse.status.equals(1)) {
          imageSuccessfullyUploaded(uploadResponse.photo);
        } else {
          if (uploadResponse == null) {
            Log.e(TAG, "Upload Error: response is null");
          } else if (uploadResponse.status == null) {
            Log.e(TAG, "Upload Error: response.status is null");
          } else {
            Log.e(TAG, "Upload Error: response.status == " + uploadResponse.status);
          }
          // use failure to retry/remove the related upload queue item
          failure();
        }
      }

      @Override
      protected void failure() {
        // Posted on every failure path, before deciding between retry and removal.
        BusProvider.get().post(new UploadStoppedEvent());
        if (m_error != null && m_rawResponse != null 
            && m_rawResponse.getStatus() == 1404) {
          // The parent event was deleted: remove the photo from the queue and file system.
          Log.e(TAG, "Event deleted, removing queue item: " + identifier);
          deleteFromFileSystem();
          if (listener != null) {
            listener.uploadItemFailed(UploadQueueItemImage.this, true, "Event Deleted");
          }
        } else {
          // Retry upload up to 3 times
          retryCount++;

          // Verify this picture isn't already uploaded
          if (!TextUtils.isEmpty(uploadedFilename)) {
            RestAPI.verifyPhotoUploaded(uploadedFilename, new Callback<Responses.BaseResponse>() {
              @Override
              public void success(Responses.BaseResponse baseResponse, Response response) {
                // Verification runs again in case the upload reached the server despite the error.
                if (!TextUtils.isEmpty(baseResponse.error)) {
                  failure(null);
                } else {
                  imageSuccessfullyUploaded(null);
                }
              }
              
              @Override
              public void failure(RetrofitError error) {
                // A failed verification counts as a failed attempt, using the same three-try
                // limit.
                boolean remove = retryCount >= 3;
                if (listener != null) {
                  listener.uploadItemFailed(UploadQueueItemImage.this, remove, 
                      "ERROR Uploading file");
                }
              }
            });
          } else {
            // Remove the item from the queue once it has failed 3 times, otherwise keep it
            // so it can be attempted again.
            boolean remove = retryCount >= 3;
            if (listener != null) {
              listener.uploadItemFailed(UploadQueueItemImage.this, remove, "ERROR Uploading file");
            }
          }
        }
      }
    });
  }
  
  // helper method if a image is already uploaded or we uploaded it
  private void imageSuccessfullyUploaded(final Responses.EventPhoto photo) {
    // Marked complete and the local file removed before listeners hear of it.
    completed = true;
    deleteFromFileSystem();
    
    // setup event ids on photo
    if (eventIds != null && photo != null) {
      // The response photo gets a copy of this item's event ids.
      photo.event_ids = new ArrayList<>(eventIds);
    }
    
    // Inform listeners this upload was successful
    if (listener != null) {
      listener.uploadItemComplete(UploadQueueItemImage.this);
    }
    
    // Announce the finished upload
    if (photo != null) {
      BusProvider.get().post(new UploadFinishedEvent(eventIds, photo, filename, false));
    }
  }
  
  @Override
  public boolean isComplete() {
    return this.completed;
  }		
  
  @Override
  public float getProgress() {
    // TODO - get progress for image
    return 0.0f;
  }
  
  @Override
  public void deleteFromFileSystem() {
    // Delete from file system
    File file = new File(filename);
    // A failed delete is only logged. Nothing is retried.
    if (file.exists()) {
      boolean result = file.delete();
      if (!result) {
        Log.e(TAG, "ERROR: Failed to delete local file for upload queue item" + filename);
      }
    }
  }
  
  // Upload specific data
  private String uploadedFilename;
  
  /**
   * Returns null when the JSON cannot be parsed.
   */
  public static UploadQueueItem loadDataFromJson(final String json) {
    UploadQueueItem uploadQueueItem = null;
    try {
      uploadQueueItem = GsonUtil.fromJson(json, UploadQueueItemImage.class);
    } catch (RuntimeException ex) {
      Log.e(TAG, "ERROR: Failed to parse Image Upload Queue Item");
      return uploadQueueItem;
    }
    
    // preUploadSetupProcessing should start as false
    uploadQueueItem.preUploadSetupProcessing = false;
    
    return uploadQueueItem;
  }

  @Override
  public String itemType() {
    return sItemType();
  }
  
  /**
   * This string is stored under the type key by saveQueueItem.
   */
  public static String sItemType() {
    return "image";
  }

}
