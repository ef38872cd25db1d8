package com.zennerix.busevents.chat_events;

/**
 * Signals that the recent chat messages were updated.
 */
public class RecentChatMessagesUpdatedEvent {
}
