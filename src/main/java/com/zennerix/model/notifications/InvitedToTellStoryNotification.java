/*
 * Turns an "invite_tell_story" JSON payload (one account inviting the local user to tell a story
 * for an event) into this object and binds it to the row's action layout. The message uses the
 * decoded inviter name and event name. The small action icon follows storyType; the creation date,
 * the inviter's profile picture on the left and a fixed stories-collab icon on the right are also
 * set. Row taps map to OpenEvent. Left-image taps use getLeftImageClickAction, which can switch to
 * SetProfilePhoto for the local user's own account.
 */
package com.zennerix.model.notifications;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.new_design.notifications.NotificationViewHolder;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;

import java.util.Locale;

public class InvitedToTellStoryNotification extends BaseNotification {

    private static final String TAG = InvitedToTellStoryNotification.class.getSimpleName();

    @SerializedName("account_id")
    public String accountIdentifier;

    @SerializedName("account_profile_pic")
    public String accountProfilePic;

    @SerializedName("account_username")
    public String accountUsername;

    @SerializedName("event_cover_url")
    public String eventCoverUrl;

    @SerializedName("event_id")
    public String eventIdentifier;

    @SerializedName("event_name")
    public String eventName;

    @SerializedName("story_type")
    public String storyType;

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeInvitedToTellStory;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionOpenEvent;
    }

    @Override
    public String getEventId() {
        return eventIdentifier;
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
    public String getPhotoId() {
        return null;
    }

    @Override
    public NotificationAction getLeftImageClickAction() {
        final String userId = UserData.getLocalUserId();
        // SetProfilePhoto is chosen only for a non-empty account id that equals the local user id
        // and has no profile picture. Example: ids "7" and "7" with accountProfilePic null give
        // SetProfilePhoto; any other id, or a picture present, gives OpenAccount.
        if (!TextUtils.isEmpty(accountIdentifier) &&
                accountIdentifier.equals(userId) &&
                TextUtils.isEmpty(accountProfilePic)) {
            return NotificationAction.NotificationActionSetProfilePhoto;
        }
        return NotificationAction.NotificationActionOpenAccount;
    }

    public static String getNotificationType() {
        return "invite_tell_story";
    }

    public static InvitedToTellStoryNotification invitedToTellStoryNotificationFromData(final String jsonData) {
        return GsonUtil.fromJson(jsonData, InvitedToTellStoryNotification.class);
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder vh) {
        // Show action layout and capture view
        vh.actionLayout.setVisibility(View.VISIBLE);
        vh.leftImageClickCaptureView.setVisibility(View.VISIBLE);

        // Populate text
        final String text =
                String.format(Locale.US, "%s invited you to tell a story for \"%s\"", decodedAccountUsername(), decodedEventname());
        // Example: "ann" and "Picnic" give "ann invited you to tell a story for \"Picnic\""; null
        // values appear as empty strings.
        vh.actionMessageTextView.setText(text);

        // Populate icon image
        int resourceId = R.drawable.notif_stories_none_mini_icon;
        if (storyType != null && storyType.equals("video")) {
            resourceId = R.drawable.notif_stories_video_mini_icon;
        } else if (storyType != null && storyType.equals("audio")) {
            resourceId = R.drawable.notif_stories_audio_mini_icon;
        }
        vh.actionIconImageView.setImageResource(resourceId);

        // Populate date
        if (this.created != null) {
            final String date = FormattingUtil.stringDisplayDateTypeAtWithYear(this.created);
            vh.actionDateTextView.setText(date);
        } else {
            // Without a created date the date view is emptied instead of formatting null.
            vh.actionDateTextView.setText("");
        }

        // Populate photo in left image if present
        if (!TextUtils.isEmpty(accountProfilePic)) {
            // A null or empty converted URL falls back to no_image_icon. A usable URL is loaded
            // keyed by accountIdentifier, and an empty accountProfilePic skips the left image
            // entirely.
            final String imageUrl = ImageUtil.compatibleImageUrl(accountProfilePic);
            if (imageUrl != null && imageUrl.length() > 0) {
                ImageUtil.setProfilePic(accountIdentifier, vh.leftImageView, imageUrl, R.drawable.no_image_icon);
            } else {
                vh.leftImageView.setImageResource(R.drawable.no_image_icon);
            }
        }

        // Show stories collab image on right
        vh.rightImageView.setVisibility(View.VISIBLE);
        // The right image always gets the fixed collab icon, scaled with FIT_CENTER on the
        // trans_back background.
        vh.rightImageView.setImageResource(R.drawable.stories_collab_icon_reg);
        vh.rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        vh.rightImageView.setBackgroundResource(R.drawable.trans_back);
        final int pad = vh.rightImageView.getContext().getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
        // The dimension resource is applied as equal padding on all four sides of the right icon.
        vh.rightImageView.setPadding(pad, pad, pad, pad);
    }

    public String decodedAccountUsername() {
        // Null guard so the message shows "" rather than null.
        return accountUsername != null ? PPTextUtils.decodeUTF8EncodedString(accountUsername) : "";
    }

    public String decodedEventname() {
        return eventName != null ? PPTextUtils.decodeUTF8EncodedString(eventName) : "";
    }

}
