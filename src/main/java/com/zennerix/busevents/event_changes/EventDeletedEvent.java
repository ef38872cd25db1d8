/*
 * Bus message carrying only the deleted event's id string.
 */
package com.zennerix.busevents.event_changes;

public class EventDeletedEvent {
	public final String m_eventId;
	
	public EventDeletedEvent(String eventId) {
		m_eventId = eventId;
	}
}
