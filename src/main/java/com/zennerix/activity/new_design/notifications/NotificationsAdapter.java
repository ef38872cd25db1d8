/*
 * Feeds a list of notifications to a RecyclerView using one row layout, and passes row taps up to
 * a Listener. Each bind resets the recycled holder, lets the notification fill the row itself, and
 * colours the background by read state. It then registers this adapter as the holder's tap
 * listener, so a tap flows from holder to adapter to m_listener.
 */
package com.zennerix.activity.new_design.notifications;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.model.notifications.BaseNotification;

import java.util.List;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements NotificationViewHolder.NotificationViewHolderListener {

    private static final String TAG = "NotificationsAdapter";

    public interface Listener {
        void onNotificationClicked(final BaseNotification notification);
        void onNotificationLeftImageClicked(final BaseNotification notification);
    }

    private Context m_context;
    private Listener m_listener;

    private final LayoutInflater m_inflater;
    /**
     * Kept as passed, without copying. It may be null, which getItemCount treats as an empty list.
     */
    private List<BaseNotification> m_notifications;

    public NotificationsAdapter(final Context context, final List<BaseNotification> notifications) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_notifications = notifications;
    }

    public void setListener(final Listener listener) {
        m_listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        final View view = m_inflater.inflate(R.layout.notification_row, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NotificationViewHolder) {
            final NotificationViewHolder vh = (NotificationViewHolder) holder;

            // Must come before configureViewHolderRow. Otherwise parts the new notification does
            // not touch would keep the previous row's images, text and visibility.
            vh.resetUI();  // Reset ui for bind operation

            final BaseNotification notification = m_notifications.get(position);

            notification.configureViewHolderRow(vh);

            // Unread rows get pale_pp_blue and read rows get white. The colour is set on every
            // bind because a recycled view keeps its last colour.
            vh.itemView.setBackgroundColor(notification.isRead() ?
                    ContextCompat.getColor(vh.itemView.getContext(), R.color.white) :
                    ContextCompat.getColor(vh.itemView.getContext(), R.color.pale_pp_blue));

            vh.currentNotification = notification;
            // Reassigned on each bind so that a recycled holder reports taps for the notification
            // it now shows.
            vh.listener = this;

        } else {
            Log.e(TAG, "ERROR: NotificationsAdapter onBindViewHolder invalid holder type");
        }
    }

    @Override
    public int getItemCount() {
        if (m_notifications != null) {
            return m_notifications.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, 1, so all rows share one holder pool.
        return 1;
    }

    // ----------------------------------------------------------------
    // NotificationViewHolder.NotificationViewHolderListener interface
    // ----------------------------------------------------------------

    @Override
    public void onNotificationTapped(final BaseNotification notification) {
        // With no listener set, the tap is dropped.
        if (m_listener != null) {
            m_listener.onNotificationClicked(notification);
        }
    }

    @Override
    public void onNotificationLeftImageTapped(final BaseNotification notification) {
        if (m_listener != null) {
            m_listener.onNotificationLeftImageClicked(notification);
        }
    }

}
