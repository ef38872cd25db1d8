/*
 * Bus message pairing an event id string with a CoverPhoto response object.
 */
package com.zennerix.busevents.photo_events;

import com.zennerix.restapi.Responses;

public class SetCoverPhotoEvent {
	public final String m_eventId;
	public final Responses.CoverPhoto m_coverPhoto;
	
	public SetCoverPhotoEvent(String eventId, Responses.CoverPhoto coverPhoto) {
		m_eventId = eventId;
		m_coverPhoto = coverPhoto;
	}
}
