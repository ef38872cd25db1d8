/*
 * Keeps one shared list of UploadPhoto entries built from upload queue items, guarded by a single
 * lock, and posts bus events when entries are added, removed or change state. A my-story item adds
 * one entry per local photo, story items add nothing, and any other item adds one standard entry
 * from its single local photo. Removal by queue item follows the same split: my-story items are
 * removed by each photo's id, and other items by the item's identifier. Add and state-change
 * events are posted on the main thread, while the removal event is posted on the calling thread.
 */
package com.zennerix.util.upload;

import com.zennerix.busevents.photo_events.upload_photo_events.NewPhotoUploadEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.UploadPhotoRemovedEvent;
import com.zennerix.busevents.photo_events.upload_photo_events.UploadPhotoStateChangedEvent;
import com.zennerix.model.photo.LocalPhoto;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.model.upload.UploadQueueItem;
import com.zennerix.model.upload.UploadQueueItemMyStory;
import com.zennerix.model.upload.UploadQueueItemStory;
import com.zennerix.util.BusProvider;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.UniqueList;

import java.util.ArrayList;

/**
 * Intermediate class for keeping track of upload photos during upload
 */
public class UploadPhotoUtil {

    private static UploadPhotoUtil sUploadPhotoUtil;

    /**
     * Every read and write below happens inside m_uploadPhotosLock.
     */
    private UniqueList<UploadPhoto> m_uploadPhotos;
    private final Object m_uploadPhotosLock = new Object();
    private final static String TAG = "UploadPhotoUtil";

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized UploadPhotoUtil sharedInstance() {
        if (sUploadPhotoUtil == null) {
            sUploadPhotoUtil = new UploadPhotoUtil();
        }
        return sUploadPhotoUtil;
    }

    private UploadPhotoUtil() {
        m_uploadPhotos = new UniqueList<>();
    }

    public void addUploadPhotoFromQueueItem(final UploadQueueItem queueItem) {
        synchronized(m_uploadPhotosLock) {
            if (queueItem instanceof UploadQueueItemMyStory) {
                //add upload for each photo
                UploadQueueItemMyStory myStoryQueueItem = (UploadQueueItemMyStory)queueItem;
                if (myStoryQueueItem.localPhotos != null && myStoryQueueItem.localPhotos.size() > 0) {
                    int photoIndex = 0;
                    for (LocalPhoto eachPhoto : myStoryQueueItem.localPhotos) {
                        // A crop photo is passed only when the crop list is exactly as long as the
                        // photo list, and it is matched by index. With 3 photos and 2 crops, every
                        // photo gets null.
                        final UploadPhoto eachPhotoUpload = UploadPhoto.uploadPhotoWithUploadQueueItem(queueItem, eachPhoto, true,
                                myStoryQueueItem.storyCropPhotos != null && myStoryQueueItem.storyCropPhotos.size() == myStoryQueueItem.localPhotos.size()
                                        ? myStoryQueueItem.storyCropPhotos.get(photoIndex) : null);
                        eachPhotoUpload.uploadPhotoType = UploadPhoto.UploadPhotoType.UploadPhotoTypeMyStory;
                        // The position follows photoIndex, starting at 0, so this item's photos
                        // are placed in their original order.
                        m_uploadPhotos.add(photoIndex, eachPhotoUpload);
                        // The event is posted later on the main thread, after this loop has run.
                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                //new photo has been added and should be uploaded
                                BusProvider.get().post(new NewPhotoUploadEvent(eachPhotoUpload.photo_id));
                            }
                        });
                        photoIndex++;
                    }
                }
            }
            else if (queueItem instanceof UploadQueueItemStory) {
                //skip
            }
            else if (queueItem.localPhoto != null) {
                final UploadPhoto uploadPhoto = UploadPhoto.uploadPhotoWithUploadQueueItem(queueItem, queueItem.localPhoto, false, null);
                uploadPhoto.uploadPhotoType = UploadPhoto.UploadPhotoType.UploadPhotoTypeStandard;
                m_uploadPhotos.add(uploadPhoto);
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        //new photo has been added and should be uploaded
                        BusProvider.get().post(new NewPhotoUploadEvent(uploadPhoto.photo_id));
                    }
                });
            }
        }
    }

    public void removeUploadPhotoWithIdentifier(final String identifier) {
        boolean removed = false;

        synchronized (m_uploadPhotosLock) {
            // Whether an entry exists is checked before removing it. That way, an unknown or
            // already removed id posts no event.
            removed = m_uploadPhotos.getIndexForId(identifier) >= 0;
            m_uploadPhotos.removeById(identifier);
        }

        if (removed) {
            // Posted outside the lock, on whatever thread called this method.
            BusProvider.get().post(new UploadPhotoRemovedEvent(identifier));
        }
    }

    public void removeUploadPhotoForQueueItem(final UploadQueueItem uploadQueueItem) {
        if (uploadQueueItem instanceof UploadQueueItemMyStory) {
            UploadQueueItemMyStory myStoryQueueItem = (UploadQueueItemMyStory)uploadQueueItem;

            //remove upload for each photo
            if (myStoryQueueItem.localPhotos != null && myStoryQueueItem.localPhotos.size() > 0) {
                for (LocalPhoto eachPhoto : myStoryQueueItem.localPhotos) {
                    // Each photo id is removed on its own, so one removal event can be posted for
                    // every photo that was found.
                    removeUploadPhotoWithIdentifier(eachPhoto.getId());
                }
            }
        }
        else {
            removeUploadPhotoWithIdentifier(uploadQueueItem.identifier);
        }
    }

    public ArrayList<UploadPhoto> uploadPhotosForEventId(final String event_id) {

        ArrayList<UploadPhoto> uploadPhotos = new ArrayList<>();

        synchronized (m_uploadPhotosLock) {
            // The returned list is new, but it holds the same UploadPhoto objects that the shared
            // list holds.
            for (UploadPhoto eachPhoto : m_uploadPhotos) {
                // Entries with null eventIds never match.
                if (eachPhoto.eventIds != null && eachPhoto.eventIds.contains(event_id)) {
                    uploadPhotos.add(eachPhoto);
                }
            }
        }

        return uploadPhotos;
    }

    public ArrayList<UploadPhoto> getAllMyStoryUploadPhotos() {
        ArrayList<UploadPhoto> uploadPhotos = new ArrayList<>();

        synchronized (m_uploadPhotosLock) {
            for (UploadPhoto eachPhoto : m_uploadPhotos) {
                if (eachPhoto.uploadPhotoType == UploadPhoto.UploadPhotoType.UploadPhotoTypeMyStory) {
                    uploadPhotos.add(eachPhoto);
                }
            }
        }
        return uploadPhotos;
    }

    public ArrayList<UploadPhoto> allUploadPhotos() {
        synchronized (m_uploadPhotosLock) {
            // A copy is made under the lock so callers can iterate it without holding the lock.
            return new ArrayList<>(m_uploadPhotos);
        }
    }

    public UploadPhoto getUploadPhotoForId(final String identifier) {
        synchronized (m_uploadPhotosLock) {
            return m_uploadPhotos.getByUniqueId(identifier);
        }
    }

    public void notifyUploadStateChanged(final String identifier, final UploadPhoto.UploadPhotoState state) {

        UploadPhoto notifyPhoto = null;

        synchronized(m_uploadPhotosLock) {
            // The loop does not stop at the first match. Every entry that includes the identifier
            // gets the new state, and notifyPhoto ends up as the last match.
            for (UploadPhoto eachPhoto : m_uploadPhotos) {
                if (eachPhoto.includesIdentifier(identifier)) {
                    eachPhoto.state = state;
                    notifyPhoto = eachPhoto;
                }
            }
        }

        if (notifyPhoto != null) {
            ThreadUtil.executeOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Only one event is posted however many entries matched, and it carries the
                    // identifier that was passed in.
                    BusProvider.get().post(new UploadPhotoStateChangedEvent(identifier));
                }
            });
        }
    }
}
