/*
 * Bus message holding a saved file path, a numeric event id and a creation date.
 */
package com.zennerix.busevents.photo_events;

import java.util.Date;

public class EventStorySavedEvent {
    private String m_filePath;
    private long m_eventId;
    private Date m_createdDate;

    /**
     * The last parameter shares its field's name, so only the this qualifier makes the assignment
     * reach the field.
     */
    public EventStorySavedEvent(final String filePath, final long eventId, final Date m_createdDate) {
        this.m_filePath = filePath;
        this.m_eventId = eventId;
        this.m_createdDate = m_createdDate;
    }

    public String getFilepath() {
        return m_filePath;
    }

    public long getEventId() {
        return m_eventId;
    }
}
