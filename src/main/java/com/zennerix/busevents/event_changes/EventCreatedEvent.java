/*
 * Bus message holding a new Event made from the argument, not the argument reference.
 */
package com.zennerix.busevents.event_changes;

import com.zennerix.model.event.Event;

public class EventCreatedEvent {
	public final Event m_event;
	
	public EventCreatedEvent(final Event event) {
		m_event = new Event(event);
	}
}
