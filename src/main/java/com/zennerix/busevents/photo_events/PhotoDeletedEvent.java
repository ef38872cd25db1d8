/*
 * Bus message pairing an Event with a CommonPhoto, both held as given.
 */
package com.zennerix.busevents.photo_events;

import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;

public class PhotoDeletedEvent {
	public final Event m_event;
	public final Responses.CommonPhoto m_photo;
	
	public PhotoDeletedEvent(Event event, Responses.CommonPhoto photo) {
		m_event = event;
		m_photo = photo;
	}
}
