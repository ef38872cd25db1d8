package com.zennerix.model.photo;

import com.zennerix.busevents.photo_events.upload_photo_events.PhotoUploadEventIdsEvent;
import com.zennerix.model.geofilter.GeofilterUploadData;
import com.zennerix.model.story.StoryCropPhoto;
import com.zennerix.model.upload.UploadQueueEventsItem;
import com.zennerix.model.upload.UploadQueueItem;
import com.zennerix.model.upload.UploadQueueItemMyStory;
import com.zennerix.model.upload.UploadQueueItemVideo;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;

/**
 * Local media wrapped with upload queue state; items built by the factory below always start as
 * Waiting.
 */
public class UploadPhoto extends LocalPhoto {
    public String uploadItemId;
    public String uploadFilename;
    public ArrayList<String> eventIds; // album/event ids the media is uploaded to
    public UploadPhotoState state;
    public GeofilterUploadData geofilterUploadData; // set for video and MyStory uploads TODO rename this to MediaEffectUploadData...
    public StoryCropPhoto storyCropPhoto; // Story crop data for the media, if photo is part of a Story
    public float uploadProgress;
    public UploadPhotoType uploadPhotoType;

    public enum UploadPhotoType {
        UploadPhotoTypeStandard,
        UploadPhotoTypeMyStory
    }

    public enum UploadPhotoState {
        UploadPhotoStateUploading,
        UploadPhotoStateWaiting,
        UploadPhotoStateFailed
    }

    /**
     * Copies the local photo fields and queue data; dateModified is not copied, so it stays 0, and
     * eventIds is never null afterwards.
     */
    public static UploadPhoto uploadPhotoWithUploadQueueItem(final UploadQueueItem uploadQueueItem, final LocalPhoto photo,
                                                             boolean useLocalIdAsIdentifier, final StoryCropPhoto storyCropPhoto) {

        UploadPhoto uploadPhoto = new UploadPhoto();

        // Use either the local id or the upload queue item id as main identifier for this photo
        uploadPhoto.photo_id = useLocalIdAsIdentifier ? photo.photo_id : uploadQueueItem.identifier;
        uploadPhoto.uploadItemId = uploadQueueItem.identifier;
        uploadPhoto.uploadFilename = uploadQueueItem.filename;
        uploadPhoto.filename = photo.filename;
        uploadPhoto.path = photo.path;
        uploadPhoto.albumName = photo.albumName;
        uploadPhoto.photoUri = photo.photoUri;
        uploadPhoto.mimeType = photo.mimeType;
        uploadPhoto.videoMiniThumbUrl = photo.videoMiniThumbUrl;
        uploadPhoto.videoThumbId = photo.videoThumbId;
        uploadPhoto.storyCropPhoto = storyCropPhoto;

        uploadPhoto.state = UploadPhotoState.UploadPhotoStateWaiting;

        if (uploadQueueItem instanceof UploadQueueEventsItem) {

            // save album/event ids
            uploadPhoto.eventIds = new ArrayList<>(((UploadQueueEventsItem) uploadQueueItem).eventIds); // copy list
        }
        else { // otherwise just create empty array
            uploadPhoto.eventIds = new ArrayList<>();
        }

        // for video store geofilterUploadData
        UploadQueueItemVideo uploadVideo = uploadQueueItem instanceof UploadQueueItemVideo ? (UploadQueueItemVideo) uploadQueueItem : null;
        // geofilterUploadData stays null for videos without a geofilter bitmap.
        if (uploadVideo != null) {
            if (uploadVideo.geofilterBitmapFilename != null) {
                uploadPhoto.geofilterUploadData = new GeofilterUploadData(uploadVideo.geofilterBitmapFilename,
                        uploadVideo.geofilterDestParentRect, uploadVideo.parentSize);
            }
        }

        // If the item is also a MyStory item, its data overrides the video value, even when null.
        UploadQueueItemMyStory uploadMyStory = uploadQueueItem instanceof UploadQueueItemMyStory ? (UploadQueueItemMyStory) uploadQueueItem : null;
        if (uploadMyStory != null) {
            uploadPhoto.geofilterUploadData = uploadMyStory.geofilterUploadData;
        }

        return uploadPhoto;
    }

    /**
     * Stores a copy and posts the ids on the main thread; the event reads this.eventIds when it
     * runs, so a second call before then posts the newer list twice. A null list throws from the
     * copy.
     */
    public void setEventIds(final ArrayList<String> eventIds) {
        this.eventIds = new ArrayList<>(eventIds); // copy to avoid messing with orig data source

        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                BusProvider.get().post(new PhotoUploadEventIdsEvent(UploadPhoto.this.eventIds, photo_id));
            }
        });
    }

    @Override
    public boolean includesIdentifier(final String identifier) {
        // check for photo_id (eg, posted photo id), videoThumbId or uploadItemId (key value for upload item in hashmap)
        return((photo_id != null && photo_id.equals(identifier)) || (videoThumbId != null && videoThumbId.equals(identifier)) || (uploadItemId != null && uploadItemId.equals(identifier)));
    }
}
