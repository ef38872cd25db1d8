package com.zennerix.busevents.chat_events;

/**
 * A new remote chat message has arrived.
 */
public class NewRecentChatMessageEvent {

    /**
     * Id of the user the message came from, as passed.
     */
    private String remoteUserId;

    public NewRecentChatMessageEvent(final String fromUserId)
    {
        remoteUserId = fromUserId;
    }

    public String getRemoteUserId()
    {
        return remoteUserId;
    }
}
