package com.zennerix.busevents.story_events;

import com.zennerix.restapi.Responses;

/**
 * Event indicating that one of the photos of the local user's story has changed position
 */
public class StoryPhotoChangedPositionEvent {

    /**
     * Indexes before and after the move; no range check is made here.
     */
    public final int oldPosition, newPosition;
    public final Responses.CommonPhoto movedPhoto;

    public StoryPhotoChangedPositionEvent(final int oldPosition, final int newPosition, final Responses.CommonPhoto movedPhoto) {
        this.oldPosition = oldPosition;
        this.newPosition = newPosition;
        this.movedPhoto = movedPhoto;
    }
}
