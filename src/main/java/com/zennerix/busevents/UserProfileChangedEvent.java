package com.zennerix.busevents;

import com.zennerix.restapi.Responses;

/**
 * Signals that the user's profile data has changed.
 */
public class UserProfileChangedEvent
{
    /**
     * Stored exactly as passed; this class does no null check.
     */
    public final Responses.Profile m_profile;

    public UserProfileChangedEvent(final Responses.Profile profile)
    {
        m_profile = profile;
    }
}
