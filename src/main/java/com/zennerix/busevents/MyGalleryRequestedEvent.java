package com.zennerix.busevents;

/**
 * Requests that My Gallery be shown.
 */
public class MyGalleryRequestedEvent {

}
