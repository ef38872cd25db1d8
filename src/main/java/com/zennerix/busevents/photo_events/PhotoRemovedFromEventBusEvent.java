package com.zennerix.busevents.photo_events;

import java.util.List;

/**
 * Bus event for when an image/video is removed from an event or album
 */
public class PhotoRemovedFromEventBusEvent {
    private List<String> m_photoIds;
    private String m_eventId;

    public PhotoRemovedFromEventBusEvent(final List<String> photoIds, final String eventId) {
        this.m_photoIds = photoIds;
        this.m_eventId = eventId;
    }

    /**
     * Returns the list passed to the constructor, so changes made by either side are shared.
     */
    public List<String> getPhotoIds() {
        return m_photoIds;
    }

    public String getEventId() {
        return m_eventId;
    }
}
