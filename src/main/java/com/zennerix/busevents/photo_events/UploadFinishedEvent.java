/*
 * Bus message for a finished upload: target event ids, the resulting EventPhoto, the local image
 * file name and an orphaned flag, all final.
 */
package com.zennerix.busevents.photo_events;

import com.zennerix.restapi.Responses;

import java.util.ArrayList;

public class UploadFinishedEvent {
	public final ArrayList<String> m_eventIds;
	public final Responses.EventPhoto m_photo;
    public final String m_imageFilename;
    public final boolean m_orphaned;
	
	public UploadFinishedEvent(ArrayList<String> eventIds, Responses.EventPhoto photo, String imageFilename, boolean orphaned) {
		m_eventIds = eventIds;
		m_photo = photo;
        m_imageFilename = imageFilename;
        m_orphaned = orphaned;
	}
}
