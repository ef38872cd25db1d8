/*
 * Bus message carrying a changed Event; the check-in provider compares its id.
 */
package com.zennerix.busevents.event_changes;

import com.zennerix.model.event.Event;

public class EventChangedEvent {
	public final Event m_event;
	public EventChangedEvent(Event event) {
		m_event = event;
	}
}
