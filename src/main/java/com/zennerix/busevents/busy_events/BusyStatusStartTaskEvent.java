package com.zennerix.busevents.busy_events;

/**
 * Signals that a long term task began being executed.
 */
public class BusyStatusStartTaskEvent
{
}
