package com.zennerix.busevents.photo_events;

/**
 * Event sent when the upload progress changes for photos/videos
 */
public class PhotoUploadProgressEvent {
    /**
     * Percentage exactly as given by the sender. The constructor does not clamp it.
     */
    public final int m_progressPercentage;
    public final String m_uploadPhotoId;

    public PhotoUploadProgressEvent(final int newPercentage, final String uploadPhotoId) {
        m_progressPercentage = newPercentage;
        m_uploadPhotoId = uploadPhotoId;
    }
}
