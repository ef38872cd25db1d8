package com.zennerix.model.event;

/**
 * An event that shows up for a photo link.
 *
 */
public class PhotoLinkEvent extends BaseEvent {
    
}
