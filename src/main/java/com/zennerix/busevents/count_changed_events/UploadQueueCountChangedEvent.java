package com.zennerix.busevents.count_changed_events;

/**
 * Signals that the number of items in the upload queue changed.
 */
public class UploadQueueCountChangedEvent
{
    /**
     * Queue size as given by the poster, with no range check.
     */
    public final int m_uploadQueueCount;

    public UploadQueueCountChangedEvent(final int uploadQueueCount)
    {
        m_uploadQueueCount = uploadQueueCount;
    }
}
