/*
 * Counts start events against end events and posts a busy change only at the edges: the first
 * start posts true, and the end that brings the count back to zero posts false. New subscribers
 * get the current state from the producer.
 */
package com.zennerix.busevents.busy_events;

import com.zennerix.util.BusProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts running tasks and signals when the busy status changes.
 */
public class BusyStatusProvider
{
    private AtomicInteger m_currentTaskCount = new AtomicInteger();

    public BusyStatusProvider()
    {
        BusProvider.get().register(this);
    }

    @Subscribe
    public void onBusyTaskStarted(final BusyStatusStartTaskEvent busEvent)
    {
        // getAndIncrement returns the old value, so only the step from 0 to 1 posts; starts at
        // counts 1 and 2 stay silent.
        if (0 == m_currentTaskCount.getAndIncrement())
        {
            BusProvider.get().post(new BusyStatusChangedEvent(true));
        }
    }

    @Subscribe
    public void onBusyTaskEnded(final BusyStatusEndTaskEvent busEvent)
    {
        // An end event with no matching start makes the count -1 and posts nothing.
        if (0 == m_currentTaskCount.decrementAndGet())
        {
            BusProvider.get().post(new BusyStatusChangedEvent(false));
        }
    }

    @Produce
    public BusyStatusChangedEvent produceBusyStatusChangedEvent()
    {
        return new BusyStatusChangedEvent(m_currentTaskCount.get() > 0);
    }
}
