/*
 * Binds an "invite_friends" notification, which declares no fields of its own, to the row's
 * long-message layout. The row shows a fixed prompt, the creation date from the base class, and a
 * fixed group icon in the square left image. Every id getter returns null and the click action is
 * None.
 */
package com.zennerix.model.notifications;

import android.view.View;

import com.zennerix.R;
import com.zennerix.activity.new_design.notifications.NotificationViewHolder;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;

public class InviteFriendsNotification extends BaseNotification {

    private static final String TAG = InviteFriendsNotification.class.getSimpleName();

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeInviteFriends;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionNone;
    }

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getAccountUsername() {
        return null;
    }

    @Override
    public String getPhotoId() {
        return null;
    }

    public static String getNotificationType() {
        return "invite_friends";
    }

    public static InviteFriendsNotification inviteFriendsNotificationFromData(final String jsonData) {
        return GsonUtil.fromJson(jsonData, InviteFriendsNotification.class);
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder vh) {
        // Show long message layout
        vh.longMessageLayout.setVisibility(View.VISIBLE);

        // Populate text
        final String text = "Please click here to connect with your friends on ZenneRix";
        // The message is a constant; nothing from the JSON payload reaches it.
        vh.longMessageTextView.setText(text);

        // Populate icon image
        vh.longIconImageView.setImageResource(R.drawable.new_chat_icon);

        // Populate date
        if (this.created != null) {
            final String date = FormattingUtil.stringDisplayDateTypeAtWithYear(this.created);
            vh.longMessageDateView.setText(date);
        } else {
            // A missing created date clears the date view to an empty string.
            vh.longMessageDateView.setText("");
        }

        // Set images
        final int pad = vh.leftImageView.getContext().getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);

        vh.leftImageView.setVisibility(View.INVISIBLE);
        vh.squareLeftImageView.setVisibility(View.VISIBLE);
        vh.squareLeftImageView.setImageResource(R.drawable.icon_three_ppl);
        // Equal padding on every side insets the group icon inside the square image.
        vh.squareLeftImageView.setPadding(pad, pad, pad, pad);

        // INVISIBLE keeps the right image's space in the layout while hiding it.
        vh.rightImageView.setVisibility(View.INVISIBLE);
    }

}
