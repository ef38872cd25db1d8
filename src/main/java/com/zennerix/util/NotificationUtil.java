/*
 * Lazily created process-wide helper whose check always resets the stored new-notification count
 * to zero and posts that zero on the event bus so listeners can refresh.
 */
package com.zennerix.util;

import com.zennerix.UserData;
import com.zennerix.busevents.count_changed_events.NewNotificationCountUpdateEvent;

public class NotificationUtil {

    private static final String TAG = "NotificationUtil";

    private static NotificationUtil s_notificationUtil;
    public static NotificationUtil sharedInstance() {
        if (s_notificationUtil == null) {
            s_notificationUtil = new NotificationUtil();
        }
        return s_notificationUtil;
    }



    public void checkForNewNotificationsCount() {
        UserData.setNewNotificationCount(0);
        BusProvider.get().post(new NewNotificationCountUpdateEvent(0));
    }
}
