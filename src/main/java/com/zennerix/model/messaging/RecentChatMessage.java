/*
 * Pairs a stored message with the remote person it was exchanged with.
 */
package com.zennerix.model.messaging;

import com.zennerix.model.common.Person;

public class RecentChatMessage {
    public PPMessage message;
    public Person remoteUser;
}
