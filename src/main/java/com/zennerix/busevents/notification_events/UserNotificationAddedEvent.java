/*
 * Bus message wrapping one BaseNotification, read through getNotification.
 */
package com.zennerix.busevents.notification_events;

import com.zennerix.model.notifications.BaseNotification;

public class UserNotificationAddedEvent {
    /**
     * Neither private nor final, so classes in this package can reassign it.
     */
    BaseNotification m_notification;

    public UserNotificationAddedEvent(final BaseNotification notification) {
        m_notification = notification;
    }

    public BaseNotification getNotification() {
        return m_notification;
    }
}
