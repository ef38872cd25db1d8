package com.zennerix.busevents.story_events;

import com.zennerix.restapi.Responses;

/**
 * Event indicating that one of the photos of the local user's story was deleted.
 */
public class StoryPhotoRemovedEvent {

    /**
     * Index the photo held before it was removed, so receivers can drop that slot.
     */
    public final int deletedPosition;
    public final Responses.CommonPhoto deletedPhoto;

    public StoryPhotoRemovedEvent(final int deletedPosition, final Responses.CommonPhoto deletedPhoto) {
        this.deletedPosition = deletedPosition;
        this.deletedPhoto = deletedPhoto;
    }
}
