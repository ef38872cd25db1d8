/*
 * Event object holding one upload photo id, set by the constructor and read through its getter.
 */
package com.zennerix.busevents.photo_events.upload_photo_events;

public class NewPhotoUploadEvent {
    private String m_uploadPhotoId;

    public NewPhotoUploadEvent(String upoladPhotoId) {
        m_uploadPhotoId = upoladPhotoId;
    }

    public String getUploadPhotoId() {
        return m_uploadPhotoId;
    }
}
