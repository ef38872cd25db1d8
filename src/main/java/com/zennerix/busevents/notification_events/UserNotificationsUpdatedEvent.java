/*
 * Field-less bus signal whose type alone is the message.
 */
package com.zennerix.busevents.notification_events;

public class UserNotificationsUpdatedEvent {

    public UserNotificationsUpdatedEvent() {
    }
}
