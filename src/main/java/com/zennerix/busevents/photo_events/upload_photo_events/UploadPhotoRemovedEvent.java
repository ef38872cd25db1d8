/*
 * Event holding one upload photo id, stored by the constructor and returned unchanged by its
 * getter.
 */
package com.zennerix.busevents.photo_events.upload_photo_events;

public class UploadPhotoRemovedEvent {
    private String m_uploadPhotoId;

    public UploadPhotoRemovedEvent(String uploadPhotoId) {
        m_uploadPhotoId = uploadPhotoId;
    }

    public String getUploadPhotoId() {
        return m_uploadPhotoId;
    }
}
