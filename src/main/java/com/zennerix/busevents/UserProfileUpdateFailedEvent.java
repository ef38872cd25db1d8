package com.zennerix.busevents;

/**
 * Event signaling the update of a user profile failed.
 */
public class UserProfileUpdateFailedEvent
{
    /**
     * Id of the profile whose update failed, stored as passed.
     */
    public final String profileId;
    
    public UserProfileUpdateFailedEvent(final String id)
    {
        profileId = id;
    }
}
