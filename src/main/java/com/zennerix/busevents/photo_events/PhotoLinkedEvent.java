package com.zennerix.busevents.photo_events;

import com.zennerix.restapi.Responses;

/**
 * Sent when a user has added a photo to an album or event
 *
 */
public class PhotoLinkedEvent {
	public final Responses.CommonPhoto m_photo;
	
	/**
	 * Keeps the caller's photo object exactly as passed.
	 */
	public PhotoLinkedEvent(Responses.CommonPhoto photo) {
		m_photo = photo;
	}
}
