package com.zennerix.activity.events;

import com.zennerix.model.event.Event;

/**
 * Interface to allow external callers to use the "like" functionality.
 */

public interface ExternalLikeListener {
    /**
     * Called when a like is requested for the given event.
     */
    public void onClickLike(final Event event);
}
