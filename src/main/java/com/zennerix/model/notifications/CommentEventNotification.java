/*
 * Models a notification that an account commented on the user's event, parsed from JSON and drawn
 * into a notification row. The overrides report the comment-event type, give eventIdentifier as
 * the event id paired with the open-event click action, and send taps on the avatar either to the
 * account or to the set-photo flow. configureViewHolderRow writes a message built from the decoded
 * sender name and event name, then sets the date, the sender's avatar and the event cover, which
 * is loaded with Picasso. The comment text and comment id are parsed but not read here.
 */
package com.zennerix.model.notifications;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.new_design.notifications.NotificationViewHolder;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class CommentEventNotification extends BaseNotification {

    private static final String TAG = "CommentEventNotification";

    @SerializedName("event_id")
    public String eventIdentifier;

    @SerializedName("comment_id")
    public String commentIdentifier;

    @SerializedName("event_name")
    public String eventName;

    @SerializedName("account_id")
    public String accountIdentifier;

    @SerializedName("account_username")
    public String accountUsername;

    @SerializedName("account_profile_pic")
    public String accountProfilePic;

    @SerializedName("event_cover_url")
    public String eventCoverUrl;

    @SerializedName("comment")
    public String comment;

    /**
     * Parses the raw notification JSON into this class through GsonUtil; the null and empty checks
     * in the row code cover keys that are missing from the data.
     */
    public static CommentEventNotification commentEventNotificationFromData(final String notificationData) {
        return GsonUtil.fromJson(notificationData, CommentEventNotification.class);
    }

    // region Configuration Override Methods

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeCommentEvent;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionOpenEvent;
    }

    @Override
    public String getEventId() {
        // Pairs with the OpenEvent click action; getPhotoId stays null for this kind.
        return this.eventIdentifier;
    }

    @Override
    public String getAccountId() {
        return accountIdentifier;
    }

    @Override
    public String getAccountUsername() {
        return accountUsername;
    }

    @Override
    public NotificationAction getLeftImageClickAction() {
        final String localUserId = UserData.getLocalUserId();
        // With local id u1, sender u1 with no profile picture gives SetProfilePhoto. Sender u1
        // with a picture, any other sender, or an empty sender id gives OpenAccount. The isEmpty
        // test guards equals against a null id.
        if (!TextUtils.isEmpty(accountIdentifier) && accountIdentifier.equals(localUserId) && TextUtils.isEmpty(accountProfilePic)) {
            return NotificationAction.NotificationActionSetProfilePhoto;
        } else {
            return NotificationAction.NotificationActionOpenAccount;
        }
    }

    @Override
    public void configureViewHolderRow(final NotificationViewHolder viewHolder) {
        // Configure common views
        viewHolder.actionLayout.setVisibility(View.VISIBLE);
        viewHolder.leftImageClickCaptureView.setVisibility(View.VISIBLE);
        // Configure the action message text
        final String actionMessage = String.format(Locale.US, "%s commented on your event. \"%s\"", decodedAccountUsername(), decodedEventname());
        viewHolder.actionMessageTextView.setText(actionMessage);
        // Configure the action mini icon
        viewHolder.actionIconImageView.setImageResource(R.drawable.notification_chat_mini_icon);
        // Configure the dates
        if (this.created != null) {
            final String actionDate = FormattingUtil.stringDisplayDateTypeAtWithYear(this.created);
            viewHolder.actionDateTextView.setText(actionDate);
        } else {
            viewHolder.actionDateTextView.setText("");
        }
        // Configure the left image
        if (!TextUtils.isEmpty(this.accountProfilePic)) {
            final String leftImageString = ImageUtil.compatibleImageUrl(this.accountProfilePic);
            if (leftImageString != null && leftImageString.length() > 0) {
                ImageUtil.setProfilePic(this.accountIdentifier, viewHolder.leftImageView, leftImageString, R.drawable.no_image_icon);
            } else {
                viewHolder.leftImageView.setImageResource(R.drawable.no_image_icon);
            }
        }
        // Configure the right image
        if (!TextUtils.isEmpty(this.eventCoverUrl)) {
            Picasso.with(viewHolder.rightImageView.getContext()).load(this.eventCoverUrl).into(viewHolder.rightImageView);
        }
    }

    // endregion

    // region Utility Methods

    public String decodedAccountUsername() {
        // Null names decode to an empty string instead of being passed to the decoder.
        return this.accountUsername != null ? PPTextUtils.decodeUTF8EncodedString(this.accountUsername) : "";
    }

    public String decodedEventname() {
        return this.eventName != null ? PPTextUtils.decodeUTF8EncodedString(this.eventName) : "";
    }

    // endregion

    // region Getters

    public static String getNotificationType() {
        // This is static, so it hides rather than overrides the base version; the call must name
        // this class to get comment_event.
        return NOTIFICATION_TYPE_COMMENT_EVENT_VALUE;
    }

    @Override
    public String getPhotoId() {
        return null;
    }

    // endregion

}
