/*
 * Carries the blocked Person together with the object that posted the event, both as given to the
 * constructor.
 */
package com.zennerix.busevents.block_events;

import com.zennerix.model.common.Person;

/**
 * Signals that a user has been blocked.
 */
public class UserBlockedEvent {

    public final Object m_sender;
    public final Person m_blockedUser;

    public UserBlockedEvent(final Object sender, final Person blockedUser)
    {
        m_sender = sender;
        m_blockedUser = blockedUser;
    }
}
