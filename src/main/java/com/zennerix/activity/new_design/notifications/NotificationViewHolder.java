/*
 * Holds the views of one notification row for a RecyclerView and binds them with ButterKnife when
 * the holder is built. It also forwards taps on two click areas to a listener. A row has three
 * content layouts (action, long message, extend event) plus left, square-left and right images.
 * The adapter calls resetUI before each bind so a notification shows only the parts it needs. It
 * then sets currentNotification and listener, which the click handlers read. Taps are ignored
 * until both are set.
 */
package com.zennerix.activity.new_design.notifications;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.notifications.BaseNotification;
import com.squareup.picasso.Picasso;

public class NotificationViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.notification_left_image)
    public ImageView leftImageView;
    @BindView(R.id.notification_square_left_image)
    public ImageView squareLeftImageView;
    @BindView(R.id.notification_right_image)
    public ImageView rightImageView;

    @BindView(R.id.notification_action_content_layout)
    public RelativeLayout actionLayout;
    @BindView(R.id.action_layout_content_text_view)
    public TextView actionMessageTextView;
    @BindView(R.id.action_layout_date_text_view)
    public TextView actionDateTextView;
    @BindView(R.id.action_layout_action_image_view)
    public ImageView actionIconImageView;

    @BindView(R.id.notification_long_message_layout)
    public RelativeLayout longMessageLayout;
    @BindView(R.id.long_layout_content_text_view)
    public TextView longMessageTextView;
    @BindView(R.id.long_layout_date_text_view)
    public TextView longMessageDateView;
    @BindView(R.id.long_layout_action_image_view)
    public ImageView longIconImageView;

    @BindView(R.id.notification_extend_event_layout)
    public RelativeLayout extendEventLayout;
    @BindView(R.id.extend_layout_content_text_view)
    public TextView extendEventTextView;
    @BindView(R.id.extend_event_one_hour_button)
    public Button extendEventOneHourButton;
    @BindView(R.id.extend_event_two_hour_button)
    public Button extendEventTwoHourButton;
    @BindView(R.id.extend_event_four_hour_button)
    public Button extendEventFourHourButton;

    @BindView(R.id.notification_row_left_image_click_capture_view)
    public FrameLayout leftImageClickCaptureView;

    @BindView(R.id.shadow_view)
    public View shadowView;

    /**
     * Receives the notification held by the row when the whole row, or the left-image capture
     * area, is tapped.
     */
    public interface NotificationViewHolderListener {
        void onNotificationTapped(final BaseNotification notification);
        void onNotificationLeftImageTapped(final BaseNotification notification);
    }

    /**
     * Set by the adapter on each bind. While it is null, both click handlers do nothing.
     */
    public BaseNotification currentNotification;
    public NotificationViewHolderListener listener;

    public NotificationViewHolder(final View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    /**
     * Cancels any pending Picasso loads into the three image views first, so a load started for
     * the previous notification cannot land in this recycled row. It then restores defaults: left
     * image shown, square left image gone, right image shown with the event photo background,
     * centre crop and no padding, and every content layout hidden with its text emptied.
     */
    public void resetUI() {
        Picasso.with(itemView.getContext()).cancelRequest(leftImageView);
        Picasso.with(itemView.getContext()).cancelRequest(rightImageView);
        Picasso.with(itemView.getContext()).cancelRequest(squareLeftImageView);

        leftImageView.setImageDrawable(null);
        leftImageView.setVisibility(View.VISIBLE);
        // Left-image taps stay off by default. An invisible capture view gets no clicks until a
        // notification makes it visible.
        leftImageClickCaptureView.setVisibility(View.INVISIBLE);

        rightImageView.setImageDrawable(null);
        rightImageView.setBackgroundResource(R.drawable.event_photo_back_drawable);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rightImageView.setPadding(0, 0, 0, 0);
        rightImageView.setVisibility(View.VISIBLE);

        squareLeftImageView.setPadding(0, 0, 0, 0);
        squareLeftImageView.setVisibility(View.GONE);
        squareLeftImageView.setImageDrawable(null);

        // INVISIBLE, unlike the GONE used for the square image, keeps each content layout's space
        // in the row.
        extendEventLayout.setVisibility(View.INVISIBLE);
        extendEventTextView.setText("");

        longMessageLayout.setVisibility(View.INVISIBLE);
        longMessageTextView.setText("");
        longMessageDateView.setText("");

        actionLayout.setVisibility(View.INVISIBLE);
        actionMessageTextView.setText("");
        actionDateTextView.setText("");
    }

    /**
     * Tied to the full-row capture view. It forwards only when both a listener and a notification
     * have been set by a bind.
     */
    @OnClick(R.id.notification_row_click_capture_view)
    public void onNotificationClicked(final View view) {
        if (listener != null && currentNotification != null) {
            listener.onNotificationTapped(currentNotification);
        }
    }

    /**
     * Tied to the left-image capture view, which resetUI hides. It can only fire for notifications
     * that show that view again.
     */
    @OnClick(R.id.notification_row_left_image_click_capture_view)
    public void onNotificationLeftImageClicked(final View view) {
        if (listener != null && currentNotification != null) {
            listener.onNotificationLeftImageTapped(currentNotification);
        }
    }

}
