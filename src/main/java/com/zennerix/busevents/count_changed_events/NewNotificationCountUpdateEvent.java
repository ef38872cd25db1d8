package com.zennerix.busevents.count_changed_events;

/**
 * Signals that the count of new notifications has changed.
 */
public class NewNotificationCountUpdateEvent
{
    /**
     * Count as posted; negatives are not rejected and nothing changes it later.
     */
    private int m_newNotificationCount;

    public NewNotificationCountUpdateEvent(final int count)
    {
        m_newNotificationCount = count;
    }

    public int getNewNotificationCount()
    {
        return m_newNotificationCount;
    }
}
