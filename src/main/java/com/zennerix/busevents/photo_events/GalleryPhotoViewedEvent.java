package com.zennerix.busevents.photo_events;

/**
 * Event sent when a photo is viewed in a gallery
 */
public class GalleryPhotoViewedEvent {
    /**
     * Id of the photo just viewed. It is set once and never changed.
     */
    private final String m_viewedPhotoId;

    public GalleryPhotoViewedEvent(final String viewedPhotoId) {
        m_viewedPhotoId = viewedPhotoId;
    }

    public String getViewedPhotoId() {
        return m_viewedPhotoId;
    }
}
