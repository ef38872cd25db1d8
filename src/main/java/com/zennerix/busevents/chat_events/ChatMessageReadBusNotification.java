/*
 * Wraps the chat message that was marked read, as given to the constructor, for subscribers to
 * read through getReadMessage.
 */
package com.zennerix.busevents.chat_events;

import com.zennerix.model.messaging.PPMessage;

public class ChatMessageReadBusNotification {

    private PPMessage m_readMessage;

    public ChatMessageReadBusNotification(final PPMessage readMessage)
    {
        m_readMessage = readMessage;
    }

    public PPMessage getReadMessage()
    {
        return m_readMessage;
    }
}
