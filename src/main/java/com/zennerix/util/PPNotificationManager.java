/*
 * Builds and posts the app's status-bar notifications through the system NotificationManager: an
 * ongoing checked-in notice for the current event, upload progress or success, a Wi-Fi disabled
 * notice with a settings action, and a failed-upload count. Each kind uses its own fixed id, so
 * posting again replaces the earlier notice of that kind and the matching cancel method removes
 * it. init must run with a Context before get is used; until then get returns null.
 */
package com.zennerix.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.account.NotificationAccountSettingsActivity;
import com.zennerix.activity.events.NotificationEventDetailActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.model.event.Event;

public class PPNotificationManager {

    /**
     * Resource ids reused as notification ids. The Uploading and Success states share the upload
     * id, so one replaces the other.
     */
    private static int CHECKED_IN_EVENT_NOTIFICATION_ID = R.id.checked_in_event_notification_id;
    private static int FAILED_UPLOAD_NOTIFICATION_ID = R.id.failed_upload_notification_id;
    private static int UPLOADING_NOTIFICATION_ID = R.id.uploading_notification_id;
    private static int WIFI_DISABLED_NOTIFICATION_ID = R.id.wifi_disabled_notification_id;
    /**
     * Context given to init, used for the system service, strings, colors and pending intents.
     */
    private Context m_context;

    private static PPNotificationManager s_PP_notificationManager;

    /**
     * Replaces any earlier instance, so every later caller of get works with the new context.
     */
    public static void init(Context context) {
        s_PP_notificationManager = new PPNotificationManager(context);
    }

    private PPNotificationManager(Context context) {
        m_context = context;
        // Also publishes the instance, so construction alone makes it visible to get.
        s_PP_notificationManager = this;
    }

    public static PPNotificationManager get() {
        return s_PP_notificationManager;
    }

    /**
     * Does nothing when no check-in event is stored, leaving any earlier checked-in notice in
     * place; cancelCheckedInNotification removes it.
     */
    public void updateCheckedInNotification() {
        Event checkinEvent = UserData.getCheckinEvent();
        if (checkinEvent != null) {
            NotificationManager notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The event name is stored in escaped form, so it is decoded back to readable text for
            // the title.
            Notification notification = new NotificationCompat.Builder(m_context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("Checked in to " + PPTextUtils.decodeUTF8EncodedString(checkinEvent.name))
                    .setColor(m_context.getResources().getColor(R.color.notify_blue))
                    .build();

            // These flags stop the user or a clear-all from dismissing the notice, so it stays
            // until cancelled in code.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            Intent eventNotificationIntent = new Intent(m_context, NotificationEventDetailActivity.class);
            eventNotificationIntent.putExtra("EVENT_ID", checkinEvent.id);
            // Reuses an existing detail screen at the top of the task instead of stacking a second
            // copy.
            eventNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent and
            // overwrites its extras, so a tap opens the latest event id.
            PendingIntent pendingEventNotificationIntent = PendingIntent.getActivity(m_context, 0, eventNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentIntent = pendingEventNotificationIntent;

            notificationManager.notify(CHECKED_IN_EVENT_NOTIFICATION_ID, notification);
        }
    }

    /**
     * Display settings for upload notices: title and text string resources, accent color, and
     * whether the notice can be dismissed.
     */
    public enum UploadNotificationType {
        Success(R.string.upload_success_notification_title, R.string.upload_success_notification_text, R.color.notify_green, true),
        Uploading(R.string.uploading_notification_title, R.string.uploading_notification_text, R.color.notify_green, false);

        public final int m_titleResId;
        public final int m_contentResId;
        public final int m_colorResId;
        public final boolean m_cancelable;

        UploadNotificationType(int titleResId, int contentResId, int colorResId, boolean cancelable) {
            m_titleResId = titleResId;
            m_contentResId = contentResId;
            m_colorResId = colorResId;
            m_cancelable = cancelable;
        }
    }

    /**
     * postTitle fills the format argument of the content text. A cancelable type auto-cancels when
     * tapped and is not ongoing. Uploading is the reverse: it stays pinned until Success replaces
     * it on the same id or cancelUploadNotification removes it.
     */
    public void showUploadNotification(UploadNotificationType notificationType, String postTitle) {
        NotificationManager notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(m_context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(m_context.getString(notificationType.m_titleResId))
                .setContentText(m_context.getString(notificationType.m_contentResId, postTitle))
                .setColor(m_context.getResources().getColor(notificationType.m_colorResId))
                .setAutoCancel(notificationType.m_cancelable)
                .setOngoing(!notificationType.m_cancelable)
                .build();

        notificationManager.notify(UPLOADING_NOTIFICATION_ID, notification);
    }

    /**
     * Shows a dismissible red notice. Its expanded form lists every line from the Wi-Fi text array
     * and carries a button that opens the account notification settings screen.
     */
    public void showWifiDisabledNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setColor(m_context.getResources().getColor(R.color.notify_red))
                .setContentTitle(m_context.getString(R.string.wifi_notification_title))
                .setContentText(m_context.getString(R.string.wifi_notification_text))
                .setAutoCancel(true)
                .setOngoing(false);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(m_context.getString(R.string.wifi_notification_title));
        String[] lines = m_context.getResources().getStringArray(R.array.wifi_notification_text_lines);
        for (String line : lines) {
            style.addLine(line);
        }

        builder.setStyle(style);

        Intent activityIntent = new Intent(m_context, NotificationAccountSettingsActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(m_context);
        // Builds a back stack from the manifest parents declared for HomeActivity, followed by the
        // settings screen.
        taskStackBuilder.addParentStack(HomeActivity.class);
        taskStackBuilder.addNextIntent(activityIntent);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 before creating
        // this one.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.addAction(new NotificationCompat.Action(R.drawable.icon_settings,
                m_context.getString(R.string.wifi_notification_configure), pendingIntent));

        NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(WIFI_DISABLED_NOTIFICATION_ID, builder.build());
    }

    /**
     * failedCount fills the format argument of both the collapsed text and the expanded line.
     */
    public void showFailedRetryNotification(int failedCount) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context);
        // Auto-cancel and non-ongoing let the user swipe the notice away; posting again with a new
        // count replaces it on the same id.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setColor(m_context.getResources().getColor(R.color.notify_red))
                .setContentTitle(m_context.getString(R.string.failed_notification_title))
                .setContentText(m_context.getString(R.string.failed_notification_text, failedCount))
                .setAutoCancel(true)
                .setOngoing(false);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        style.setBigContentTitle(m_context.getString(R.string.failed_notification_title));
        style.addLine(m_context.getString(R.string.failed_notification_text, failedCount));

        builder.setStyle(style);

        NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(FAILED_UPLOAD_NOTIFICATION_ID, builder.build());
    }

    /**
     * Each cancel method removes the notice posted under its id; cancelling one that is not
     * showing has no effect.
     */
    public void cancelCheckedInNotification() {
        NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CHECKED_IN_EVENT_NOTIFICATION_ID);
    }

    public void cancelUploadNotification() {
        NotificationManager notificationManager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(UPLOADING_NOTIFICATION_ID);
    }

    public void cancelWifiDisabledNotification() {
        NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(WIFI_DISABLED_NOTIFICATION_ID);
    }

    public void cancelFailedRetryNotification() {
        NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(FAILED_UPLOAD_NOTIFICATION_ID);
    }
}
