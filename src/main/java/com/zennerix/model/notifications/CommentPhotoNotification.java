/*
 * Models a notification that an account commented on one of the user's photos, videos or stories,
 * parsed from JSON and shown in a notification row. The overrides report the comment-photo type,
 * expose photoIdentifier for the open-photo click action, and choose between opening the sender's
 * account and the set-photo flow for taps on the avatar. configureViewHolderRow turns photoType
 * into a word for the message, then sets the date, the sender's avatar and the photo thumbnail,
 * which is loaded with Picasso. The comment text and comment id are parsed but not read here.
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

public class CommentPhotoNotification extends BaseNotification {

    private static final String TAG = "CommentPhotoNotification";

    @SerializedName("photo_id")
    public String photoIdentifier;

    @SerializedName("photo_type")
    public String photoType;

    @SerializedName("comment_id")
    public String commentIdentifier;

    @SerializedName("account_id")
    public String accountIdentifier;

    @SerializedName("account_username")
    public String accountUsername;

    @SerializedName("account_profile_pic")
    public String accountProfilePic;

    @SerializedName("photo_url")
    public String photoUrl;

    @SerializedName("comment")
    public String comment;

    /**
     * Parses the raw notification JSON into this class through GsonUtil; the null and empty checks
     * in the row code cover keys that are missing from the data.
     */
    public static CommentPhotoNotification commentPhotoNotificationFromData(final String notificationData) {
        return GsonUtil.fromJson(notificationData, CommentPhotoNotification.class);
    }

    // region Configuration Override Methods

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeCommentPhoto;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionOpenPhoto;
    }

    @Override
    public String getPhotoId() {
        // This is the id used with the OpenPhoto click action; getEventId returns null for this
        // kind.
        return this.photoIdentifier;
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
        // with a picture, any other sender, or an empty sender id gives OpenAccount.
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
        String typeText;
        // Maps the media type to the word used in the message: video gives video, event_story
        // gives story, and null or any other value, such as image, gives photo. Each equals call
        // is guarded by its own null check.
        if (this.photoType != null && this.photoType.equals("video")) {
            typeText = "video";
        } else if (this.photoType != null && this.photoType.equals("event_story")) {
            typeText = "story";
        } else {
            typeText = "photo";
        }
        // For example, sender ann with photoType event_story produces: ann commented on your
        // story.
        final String actionMessage = String.format(Locale.US, "%s commented on your %s", decodedAccountUsername(), typeText);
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
        if (!TextUtils.isEmpty(this.photoUrl)) {
            Picasso.with(viewHolder.rightImageView.getContext()).load(this.photoUrl).into(viewHolder.rightImageView);
        }
    }

    // endregion

    // region Utility Methods

    public String decodedAccountUsername() {
        // A null username returns an empty string instead of being passed to the decoder.
        return this.accountUsername != null ? PPTextUtils.decodeUTF8EncodedString(this.accountUsername) : "";
    }

    // endregion

    // region Getters

    public static String getNotificationType() {
        // This is static, so it hides rather than overrides the base version; the call must name
        // this class to get comment_photo.
        return NOTIFICATION_TYPE_COMMENT_PHOTO_VALUE;
    }

    @Override
    public String getEventId() {
        return null;
    }

    // endregion

}
