package com.zennerix.busevents.story_events;

import com.zennerix.restapi.Responses;

/**
 * Event indicating that a story photo has successfully been uploaded from the local device.
 * Provides access to the final uploaded story photo object and the local string url path for the
 * photo
 */
public class StoryUploadFinishedEvent {

    /**
     * Set once in the constructor; readers use these public fields directly because there are no
     * getters.
     */
    public final String m_eventId;
    public final Responses.EventPhoto m_photo;
    public final String m_localFilename;

    public StoryUploadFinishedEvent(final String eventId, final Responses.EventPhoto photo, final String localFilename) {
        m_eventId = eventId;
        m_photo = photo;
        m_localFilename = localFilename;
    }
}
