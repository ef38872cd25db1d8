/*
 * Event holding one upload photo id, stored by the constructor and exposed only through
 * getUploadPhotoId.
 */
package com.zennerix.busevents.photo_events.upload_photo_events;

public class UploadPhotoStateChangedEvent {
    private String m_uploadPhotoId;

    public UploadPhotoStateChangedEvent(String upoladPhotoId) {
        m_uploadPhotoId = upoladPhotoId;
    }

    public String getUploadPhotoId() {
        return m_uploadPhotoId;
    }
}
