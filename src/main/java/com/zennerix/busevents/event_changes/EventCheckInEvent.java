/*
 * Bus message carrying the checked-in Event; a null event starts no checkout timer.
 */
package com.zennerix.busevents.event_changes;

import com.zennerix.model.event.Event;

public class EventCheckInEvent {
	public final Event m_event;
	
	public EventCheckInEvent(Event event) {
		m_event = event;
	}
}
