/*
 * Bus message carrying an Event; receiving it cancels the auto-checkout timer.
 */
package com.zennerix.busevents.event_changes;

import com.zennerix.model.event.Event;

public class EventCheckOutEvent {
	public final Event m_event;

	public EventCheckOutEvent(Event event) {
		m_event = event;
	}
}
