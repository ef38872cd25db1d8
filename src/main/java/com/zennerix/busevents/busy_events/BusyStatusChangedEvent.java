/*
 * Carries whether at least one tracked task is still running.
 */
package com.zennerix.busevents.busy_events;

public class BusyStatusChangedEvent
{
    public final boolean m_isActive;

    public BusyStatusChangedEvent(final boolean isActive)
    {
        m_isActive = isActive;
    }
}
