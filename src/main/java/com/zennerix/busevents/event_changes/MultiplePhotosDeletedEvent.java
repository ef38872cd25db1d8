/*
 * Bus message pairing a list of deleted photo ids with a list of event photos, both stored as
 * given.
 */
package com.zennerix.busevents.event_changes;

import com.zennerix.restapi.Responses;

import java.util.List;

public class MultiplePhotosDeletedEvent {
	public final List<String> photoIds;
	public final List<Responses.CommonPhoto> eventPhotos;

	public MultiplePhotosDeletedEvent(List<String> photoIds, List<Responses.CommonPhoto> eventPhotos) {
		this.photoIds = photoIds;
		this.eventPhotos = eventPhotos;
	}
}
