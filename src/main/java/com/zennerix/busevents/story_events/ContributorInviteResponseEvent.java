/*
 * Immutable event bundling a user id, a success flag and a type string; all three are final, set
 * once in the constructor and read through getters.
 */
package com.zennerix.busevents.story_events;

public class ContributorInviteResponseEvent {
    private final String userId;
    private final boolean success;
    private final String type;

    public ContributorInviteResponseEvent(String userId, boolean success, String type) {
        this.userId = userId;
        this.success = success;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getType() {
        return type;
    }
}
