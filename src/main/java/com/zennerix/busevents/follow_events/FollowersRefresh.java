/*
 * Bus message that carries only the sending object, readable through getSender.
 */
package com.zennerix.busevents.follow_events;

public class FollowersRefresh {
    private Object sender;

    public FollowersRefresh(final Object sender) {
        this.sender = sender;
    }

    public Object getSender() {
        return sender;
    }
}
