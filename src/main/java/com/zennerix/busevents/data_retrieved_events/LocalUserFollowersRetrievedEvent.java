/*
 * Carries the followers map keyed by user id, or null while the provider has not loaded it.
 */
package com.zennerix.busevents.data_retrieved_events;

import com.zennerix.restapi.Responses;

import java.util.Map;

public class LocalUserFollowersRetrievedEvent
{
    public final Map<String, Responses.FollowedUser> m_users;

    public LocalUserFollowersRetrievedEvent(final Map<String, Responses.FollowedUser> users)
    {
        m_users = users;
    }
}
