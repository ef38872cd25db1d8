package com.zennerix.busevents.data_retrieved_events;

/**
 * Produced whenever a new Dropbox token is received.
 */
public class DropboxGotTokenEvent
{
    /**
     * Public and mutable, unlike the final fields of the other events.
     */
    public String token;

    public DropboxGotTokenEvent(final String token)
    {
        this.token = token;
    }
}
