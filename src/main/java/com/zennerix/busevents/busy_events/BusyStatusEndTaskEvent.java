package com.zennerix.busevents.busy_events;

/**
 * Signals that a long term task finished; counterpart of {@link BusyStatusStartTaskEvent}.
 */
public class BusyStatusEndTaskEvent
{
}
