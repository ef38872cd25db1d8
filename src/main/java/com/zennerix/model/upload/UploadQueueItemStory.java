package com.zennerix.model.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zennerix.Constants;
import com.zennerix.ZenneRixApp;
import com.zennerix.busevents.photo_events.UploadStoppedEvent;
import com.zennerix.busevents.story_events.StoryUploadFinishedEvent;
import com.zennerix.model.story.StoryMediaRecordSegment;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.FileUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.VideoCache;
import com.zennerix.util.stories.dictation.StoryMediaCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class represents uploading a story from the queue
 */
public class UploadQueueItemStory extends UploadQueueItem {

	/**
	 * Static vars
	 */
	private static final String TAG = "UploadQueueItemStory";
	
	
	/**
	 * Instance vars 
	 */

	public boolean storyCreated;			// event story data was created on server
	public boolean storyFileUploaded;		// event story was uploaded (video)
	public String  storyFilename;
	public String  storyId;

	public boolean   dictationAssigned; 			// audio dictation assigned
	public boolean   dictationFileUploaded;			// audio dictation file was uploaded
	public String    dictationMediaFilename;		// dictation media file name (could be audio or video)
	public String    dictationMediaType;			// dictation media type
	public ArrayList<StoryMediaRecordSegment> dictationMediaSegments;   // dictation media segments

	public boolean firstStoryItemLandscape;  // first story item is in landscape orientation

	// setup after the final story upload
	private Responses.EventPhoto resultPhoto;		// result photo

	/**
	 * Setup the story for upload.
	 * @param context           calling context
	 * @param completion        call back object
	 */
	@Override
	public void preUploadSetup (final Context context, final UploadQueueItem.UploadQueueItemPreUploadCompletion completion) {
		Log.i(TAG, "(STORY_DEBUG) Story Pre upload Done");
		preUploadSetupProcessing = true;
		// - create the story on the server (if needed)
		if (TextUtils.isEmpty(storyId)) {
			if (eventIds != null && eventIds.size() != 0) {
				// Only the first event id is used to create the story; the other ids are attached
				// to the result photo after publishing.
				RestAPI.generateNewStory(eventIds.get(0), new RetrofitCallback<Responses.StoryResponse>(context) {
					@Override
					public void success(Responses.StoryResponse response_eventStory) {
						preUploadSetupProcessing = false;
						// Only the first returned story entry is used.
						storyId = response_eventStory.eventstory.get(0).id;
						storyCreated = true;
						preUploadSetupComplete = true;
						// The new id is saved before completion is reported, so a rerun after a
						// restart takes the existing-id branch instead of creating a second story.
						saveQueueItem(context);
						// Completion and failure from the server branches are always delivered on
						// the main thread.
						ThreadUtil.executeOnMainThread(new Runnable() {
							@Override
							public void run() {
								completion.onUploadQueueItemPreUploadComplete(UploadQueueItemStory.this);
							}
						});
					}

					@Override
					public void failure() {
						preUploadSetupProcessing = false;
						preUploadSetupFailed = true;
						saveQueueItem(context);
						ThreadUtil.executeOnMainThread(new Runnable() {
							@Override
							public void run() {
								completion.onUploadQueueItemPreUploadFailed(UploadQueueItemStory.this, "Failed to generate new story");
							}
						});
					}
				});
			}
			else {
				Log.e(TAG, "ERROR: Event Id not set");
				preUploadSetupProcessing = false;
				preUploadSetupFailed = true;
				completion.onUploadQueueItemPreUploadFailed(UploadQueueItemStory.this, "Event Id not set");
				return;
			}
		}
		else {
			preUploadSetupProcessing = false;
			storyCreated = true;
			preUploadSetupComplete = true;
			saveQueueItem(context);
			ThreadUtil.executeOnMainThread(new Runnable() {
				@Override
				public void run() {
					completion.onUploadQueueItemPreUploadComplete(UploadQueueItemStory.this);
				}
			});
		}
	}

	/**
	 * return true if this queue item is ready for upload
	 * @return		returns true if this item can be uploaded
	 */
	@Override
	public boolean isValid() {
		// The item is only valid once both filenames are non-empty and dictation has been
		// assigned.
		return !TextUtils.isEmpty (filename) && !TextUtils.isEmpty (storyFilename) && dictationAssigned;
	}

	/**
	 * perform actual upload operation.
	 * @param	context			calling context
	 */
	@Override
	public void performUploadAction(final Context context) {
		
		// upload the story video
		if (!storyFileUploaded) {
		    Uri fileUri = Uri.fromFile(new File(filename));
		    if (TextUtils.isEmpty(storyId)) {
				if (listener != null) {
					listener.uploadItemFailed(this, true, "Invalid stry id for uploading event story");
				}
				Log.e(TAG, "Invalid event Id for event Story");
				return;
		    }
			// The story video is uploaded first. Its upload flag is saved before step two, so a
			// later retry goes straight to the dictation upload.
			RestAPI.uploadEventStory(context, fileUri, storyId, firstStoryItemLandscape, created, this, new Callback<Responses.BaseResponse>() 
	        {
				@Override
				public void success(Responses.BaseResponse eventStoryResponse, Response retrofitResponse) {
					storyFileUploaded = true;
					saveQueueItem(context);
					performUploadActionStepTwo(context);
				}

				@Override
				public void failure(RetrofitError error) {
					BusProvider.get().post(new UploadStoppedEvent());
					boolean removeQueueItem = false;
			    	// A 1404 status removes the item and its files at once without counting a
			    	// retry. Any other error counts one retry.
			    	if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 1404) {   // event was already deleted, remove queue item
		    			removeQueueItem = true;
				    	deleteFromFileSystem();
			    		Log.e(TAG, "Event deleted, removing queue item: " + identifier);		
			    		if (listener != null) {
			    			listener.uploadItemFailed(UploadQueueItemStory.this, removeQueueItem, "Event Deleted");
			    		}
			    	}
			    	else {
			    		retryCount++;			    						
				    	// The retry count is shared by the video upload, the dictation upload and
				    	// publishing. For example, one video failure and two publish failures
				    	// reach 3, and the item is removed and its files deleted.
				    	if (retryCount >= 3) {
			    			removeQueueItem = true;
					    	deleteFromFileSystem();
				    	}
				    	if (listener != null) {
				    		listener.uploadItemFailed(UploadQueueItemStory.this, removeQueueItem, "ERROR Uploading file failed");
				    	}
			    	}
				}
			});
		}
		else {
			performUploadActionStepTwo(context);
		}
	}
	
	
	public void performUploadActionStepTwo(final Context context) {
		// upload the dictation media
		if (dictationAssigned) {
			// If the dictation is already uploaded or has no file, it is treated as uploaded and
			// the story goes straight to publishing.
			if (!dictationFileUploaded && !TextUtils.isEmpty(dictationMediaFilename)) {
			    Uri fileUri = Uri.fromFile(new File(dictationMediaFilename));
			    if (TextUtils.isEmpty(storyId)) {
					if (listener != null) {
						listener.uploadItemFailed(this, true, "Invalid stry id for uploading event story");
					}
					Log.e(TAG, "Invalid event Id for event Story");
					return;
			    }
				RestAPI.uploadStoryDictationMedia(context, fileUri, storyId, new Date(), dictationMediaType, dictationMediaSegments,
						this, new Callback<Responses.BaseResponse>() 
		        {
					@Override
					public void success(Responses.BaseResponse eventStoryResponse, Response retrofitResponse) {
						dictationFileUploaded = true;
						saveQueueItem(context);
						onUploadComplete();
					}

					@Override
					public void failure(RetrofitError error) {
						BusProvider.get().post(new UploadStoppedEvent());
						boolean removeQueueItem = false;
				    	if (error != null && error.getResponse() != null && error.getResponse().getStatus() == 1404) {   // event was already deleted, remove queue item
			    			removeQueueItem = true;
					    	deleteFromFileSystem();
				    		Log.e(TAG, "Event deleted, removing queue item: " + identifier);		
				    		if (listener != null) {
				    			listener.uploadItemFailed(UploadQueueItemStory.this, removeQueueItem, "Event Deleted");
				    		}
				    	}
				    	else {
				    		retryCount++;			    						
					    	if (retryCount >= 3) {
				    			removeQueueItem = true;
						    	deleteFromFileSystem();
					    	}
					    	if (listener != null) {
					    		listener.uploadItemFailed(UploadQueueItemStory.this, removeQueueItem, "ERROR Uploading file failed");
					    	}
				    	}
					}
				});
			}
			else {
				dictationFileUploaded = true;
				onUploadComplete();
			}
		}
		else {
			// dictation not ready to upload, put this queue item on hold
			BusProvider.get().post(new UploadStoppedEvent());
			// With no dictation assigned, the item waits on hold rather than failing or using up a
			// retry.
			onHold = true;
			if (listener != null) {
				listener.uploadItemOnHold(this);
			}
		}
	}
	
	
	/**
	 * The story is published only after every media upload has succeeded. The application context
	 * is used because no caller context is passed in.
	 */
	private void onUploadComplete() {

		// publish the story once all media is uploaded
		RestAPI.publishEventStory(storyId, new RetrofitCallback<Responses.PublishStoryResponse>(ZenneRixApp.getAppContext()) {
			@Override
			public void success(Responses.PublishStoryResponse response_base) {
				completed = true;
				resultPhoto = response_base.photo;
				
				// attach the event ids to the result photo
				if (resultPhoto != null && eventIds != null && eventIds.size() > 0) {
					// The event ids are copied into a new list, so later changes to this item's
					// list do not reach the photo.
					resultPhoto.event_ids = new ArrayList<String>(eventIds);
					resultPhoto.event_id = eventIds.get(0);
				}
		        
				// if this is a video, copy it into the temp cache and register it in the video cache
				if (resultPhoto != null && !TextUtils.isEmpty(resultPhoto.getFullVideoUrl()) && filename != null) {
			        String  photo_id = resultPhoto.photo_id;
			        String remoteUrl = resultPhoto.getFullVideoUrl();
			        // The video is registered in the video cache only if the copy to the temp
			        // cache succeeded.
			        if (FileUtil.copyFile(filename, FileUtil.getFullTempCachePathForFilename(filename))) {
			        	// successfully copied this to the temp cache
			        	VideoCache.sharedInstance().addItemToCache(photo_id, remoteUrl, filename, false);
			        }
			        
			        Constants.StoryDictationType dictationType = resultPhoto.getStoryDictationType();
			        Responses.RelatedMedia relatedMedia = resultPhoto.dictationRelatedMedia();
			        if (dictationType == Constants.StoryDictationType.VIDEO && relatedMedia != null) {
			        	// A video dictation is moved from the upload path to the temp cache before
			        	// the story media cache entry is added. The result of the copy is not
			        	// checked, and the upload copy is deleted either way.
			        	String remoteUrlDict = relatedMedia.url;
			        	
			        	// copy dictation file to cache, then delete the upload version 
			        	String uploadPathDict     = FileUtil.getFullUploadPathForFilename(dictationMediaFilename);
			        	String cachePathDict  	  = FileUtil.getFullTempCachePathForFilename(dictationMediaFilename);
			        	if (uploadPathDict != null && cachePathDict != null) {
			        		FileUtil.copyFile(uploadPathDict, cachePathDict);
			            	File uploadFileDict = new File(uploadPathDict);
			        		if (!uploadFileDict.delete()) {
			        			Log.e (TAG, "ERROR: Failed to delete original dictation file media");
			        		}
			        	}
			        	else {
			        		Log.e (TAG, "ERROR: Dictation path is null when trying to copy to cache path");
			        	}

			        	// register the dictation url in the story media cache
			        	StoryMediaCache.sharedInstance(ZenneRixApp.getAppContext()).addItemToCache(remoteUrlDict, cachePathDict);
			        }
				}
				
				// completed this item, delete all unneeded files to reclaim a little space
				deleteFromFileSystem();

				// notify the listener
				final String localFilename = filename;
				filename = null;
				if (listener != null) {
					listener.uploadItemComplete(UploadQueueItemStory.this);
				}
				BusProvider.get().post(new StoryUploadFinishedEvent(resultPhoto != null ? resultPhoto.event_id : "", resultPhoto, localFilename));		
			}

			@Override
			public void failure() {
				Log.e(TAG, "ERROR: publishing story failed");
				boolean removeQueueItem = false;
		    	retryCount++;			    						
		    	if (retryCount >= 3) {
	    			removeQueueItem = true;
			    	deleteFromFileSystem();
		    	}
		    	if (listener != null) {
		    		listener.uploadItemFailed(UploadQueueItemStory.this, removeQueueItem, "Failed to publish story");
		    	}
			}
		});
	}
	

	/**
	 * save the item
	 * @param context	calling context
	 */
	@Override
	public void saveQueueItem(final Context context) {
		super.saveQueueItem(context);
	}

	

	public void removeSavedQueueItem() {
	}

	
	/**
	 * return true if this upload is complete
	 */
	@Override
	public boolean isComplete() {
		return completed;
	}
	
	/**
	 * upload progress, always zero for stories
	 */
	@Override
	public float getProgress() {
		// Story uploads report no partial progress.
		return (0.0f);
	}
	

	/**
	 * Called once item is completely uploaded and we no longer need the local copy
	 */
	@Override
	public void deleteFromFileSystem() {
		// Null names are skipped, and the results of delete are ignored, so files that are already
		// missing cause no error.
		if (storyFilename != null) {
	        File uploadFile = new File(storyFilename);
	        uploadFile.delete();
		}
		if (dictationMediaFilename != null) {
	        File uploadFile = new File(dictationMediaFilename);
	        uploadFile.delete();
		}
	}
	
	
	// queue item type
	public static String sItemType() {
		return ("story");
	}

	
	// queue item type
	@Override
	public String itemType() {
		return (sItemType());
	}
	

	/**
	 *  create object from serialized data
	 */
	public static UploadQueueItem loadDataFromJson (String jsonData) {
		UploadQueueItemStory queueItem = null;
		try {
			queueItem = GsonUtil.fromJson(jsonData, UploadQueueItemStory.class);
		}
		catch (RuntimeException exC) {
			Log.e(TAG, "ERROR: Failed to parse Event Story Upload Queue Item");
			return (null);
		}
		
		// Gson restores the saved flags as they were, so a setup request that can no longer be
		// running is marked as not in progress here.
		queueItem.preUploadSetupProcessing = false;
		return (queueItem);
	}

}
