/*
 * Event pairing an upload photo id with a list of event ids; the constructor stores the given list
 * itself rather than a copy, so later changes by the sender show through getEventIds.
 */
package com.zennerix.busevents.photo_events.upload_photo_events;

import java.util.ArrayList;

public class PhotoUploadEventIdsEvent {
    private ArrayList<String> m_eventIds;
    private String m_uploadPhotoId;

    public PhotoUploadEventIdsEvent(ArrayList<String> eventIds, String uploadPhotoId) {
        m_eventIds = eventIds;
        m_uploadPhotoId = uploadPhotoId;
    }

    public String getUploadPhotoId() {
        return m_uploadPhotoId;
    }

    public ArrayList<String> getEventIds() {
        return m_eventIds;
    }
}
