/*
 * Base record for one pending upload: it holds the file path, photo, location, event ids,
 * metadata, retry count and state flags. It saves itself to a private SharedPreferences file as a
 * type string plus a Gson JSON string, both keyed by identifier. Most hooks here return neutral
 * defaults (null, "none", 0, false) or do nothing, and subclasses override them. Progress reports
 * from the request body are reposted on the event bus. Saving and removal build their keys from
 * the same identifier, so it must not change between them.
 */
package com.zennerix.model.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.busevents.photo_events.PhotoUploadProgressEvent;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.restapi.fileupload.ProgressRequestBody;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UploadQueueItem implements ProgressRequestBody.UploadProgressCallback {
  
  // Keys for serialization and saving
  public static final String UPLOAD_QUEUE_ITEM_SHARED_PREFERENCES = "upload_queue_preferences";
  /**
   * Joined with the identifier to form the key for the item's type string; identifier "abc" gives
   * "upload_queue_type_abc".
   */
  public static final String UPLOAD_QUEUE_ITEM_TYPE_SUFFIX_KEY = "upload_queue_type_";
  /**
   * Joined with the identifier to form the key holding the item's full JSON.
   */
  public static final String UPLOAD_QUEUE_ITEM_MAP_SUFFIX_KEY = "upload_queue_dictionary_";
  
  public String filename;
  public LocalPhoto localPhoto;
  public String identifier;
  public LatLng itemLocation;
  public ArrayList<String> eventIds;
  public int retryCount = 0;
  public Date lastUploadAttempt;
  public boolean completed;
  public boolean onHold;
  public Map<String, Object> metadata;
  
  // Date represents when the item was queued
  public Date created;
  
  // Processing
  public boolean preUploadSetupProcessing;
  public boolean preUploadSetupComplete;
  public boolean preUploadSetupFailed;
  
  
  // Callback
  public transient UploadQueueItemListener listener;
  
  
  public Set<String> mutedEvents;
  
  
  // Callbacks for pre-upload setup
  public interface UploadQueueItemPreUploadCompletion {
    void onUploadQueueItemPreUploadComplete(UploadQueueItem uploadQueueItem);
    /**
     * Reports why setup could not finish, such as a missing location.
     */
    void onUploadQueueItemPreUploadFailed(UploadQueueItem uploadQueueItem, String errorMessage);
  }
  
  // Callbacks for upload completion
  public interface UploadQueueItemListener {
    void uploadItemComplete(UploadQueueItem item);
    /**
     * shouldRemove tells the listener whether to drop the item rather than keep it for another
     * attempt.
     */
    void uploadItemFailed(UploadQueueItem item, boolean shouldRemove, String errorMessage);
    void uploadItemOnHold(UploadQueueItem item);
  }
  
  
  /**
   * Starts the collections empty rather than null, so callers can add to them straight away.
   */
  public UploadQueueItem() {
    eventIds = new ArrayList<>();
    metadata = new HashMap<>();
    mutedEvents = new HashSet<>();
  }
  
  /**
   * The base version does nothing and never calls back.
   */
  public void preUploadSetup(final Context context, 
      final UploadQueueItemPreUploadCompletion callback) {
    // should be overriden in sub-classes
  }
  
  /**
   * The base version returns null, so no item is rebuilt from a map here.
   */
  public static UploadQueueItem uploadQueueItemFromDictionary(HashMap<String, Object> dictionary) {
    // base implementation
    return null;
  }
  
  public HashMap<String, Object> convertToMap() {
    // base implementation
    return null;
  }
  
  public String itemType() {
    // Implement in sub-classes
    return "none";
  }
  
  /**
   * An item is valid only when filename is neither null nor empty.
   */
  public boolean isValid() {
    return !TextUtils.isEmpty(filename);
  }
  
  public void saveQueueItem(final Context context) {
    // Save the current object to shared prefs
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(UPLOAD_QUEUE_ITEM_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    
    SharedPreferences.Editor editor = sharedPreferences.edit();
    
    // The processing flag is forced to false only for the serialized copy and then restored, so a
    // reloaded item never looks mid-setup while this instance keeps its live state.
    boolean preUploadSetupProcessing = this.preUploadSetupProcessing;
    this.preUploadSetupProcessing = false;
    
    editor.putString(UPLOAD_QUEUE_ITEM_TYPE_SUFFIX_KEY + identifier, itemType());
    // Gson serializes the whole object, and the transient listener is left out of the JSON.
    editor.putString(UPLOAD_QUEUE_ITEM_MAP_SUFFIX_KEY + identifier, GsonUtil.toJson(this));
    
    // apply() writes asynchronously, so the data may not be on disk yet when this returns.
    editor.apply();
    
    this.preUploadSetupProcessing = preUploadSetupProcessing;
  }
  
  /**
   * Deletes the local file first, then drops both preference keys for this identifier.
   */
  public void removeSavedQueueItem(final Context context) {
    // Delete self from file system
    deleteFromFileSystem();
    
    // Remove ourselves from shared prefs
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(UPLOAD_QUEUE_ITEM_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.remove(UPLOAD_QUEUE_ITEM_TYPE_SUFFIX_KEY + identifier);
    editor.remove(UPLOAD_QUEUE_ITEM_MAP_SUFFIX_KEY + identifier);
    editor.apply();
    
    
  }
  
  public void deleteFromFileSystem() {
    // extended in subclasses
  }
  
  public void performUploadAction(final Context context) {
    // extended in subclasses
  }
  
  public float getProgress() {
    // extended in subclasses
    return 0;
  }
  
  /**
   * The base result is simply the completed flag.
   */
  public boolean isComplete() {
    // extended in subclasses
    return completed;
  }
  
  public boolean isPaused() {
    // extended in subclasses
    return false;
  }
  
  @Override
  public void onProgressUpdate(final int percentage, final String localPhotoId) {
    // Forwards each progress tick to the bus as an event carrying the percentage and the photo id.
    BusProvider.get().post(new PhotoUploadProgressEvent(percentage, localPhotoId));
  }
  
  public boolean includesIdentifier(final String localPhotoIdentifier) {
    // Exact, case-sensitive match against this item's identifier.
    return identifier.equals(localPhotoIdentifier);
  }

}
