package com.zennerix.busevents.photo_events;

/**
 * Sent when uploads have gathered but there are no remaining uploads
 *
 */
public class UploadStoppedEvent {

}
