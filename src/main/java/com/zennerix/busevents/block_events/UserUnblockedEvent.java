/*
 * Carries the unblocked Person together with the object that posted the event, both as given to
 * the constructor.
 */
package com.zennerix.busevents.block_events;

import com.zennerix.model.common.Person;

/**
 * Signals that a user has been unblocked.
 */
public class UserUnblockedEvent
{
    public final Object m_sender;
    public final Person m_unblockedUser;

    public UserUnblockedEvent(final Object sender, final Person unblockedUser)
    {
        m_sender = sender;
        m_unblockedUser = unblockedUser;
    }
}
