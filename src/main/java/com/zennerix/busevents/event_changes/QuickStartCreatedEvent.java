/*
 * Bus message carrying a single Event, stored as the given reference.
 */
package com.zennerix.busevents.event_changes;

import com.zennerix.model.event.Event;

public class QuickStartCreatedEvent {
    public final Event m_event;

    public QuickStartCreatedEvent(Event event) {
        m_event = event;
    }
}
