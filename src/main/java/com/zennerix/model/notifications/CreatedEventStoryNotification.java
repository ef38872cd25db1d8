/*
 * Models a notification that an account created a story inside an event, parsed from JSON and
 * shown in a notification row. The overrides report the created-story type, give eventIdentifier
 * for the open-event click action, and send avatar taps to the account or to the set-photo flow.
 * configureViewHolderRow builds the message from the decoded sender and event names and picks a
 * matching pair of icons from storyType. It then sets the date and the avatar, and shows a fixed
 * floating icon on the right. The event cover URL is parsed but not used for the row.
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

public class CreatedEventStoryNotification extends BaseNotification {

    private static final String TAG = "CreatedEventStoryNotification";

    @SerializedName("event_id")
    public String eventIdentifier;

    @SerializedName("event_name")
    public String eventName;

    @SerializedName("event_cover_url")
    public String eventCoverUrl;

    @SerializedName("account_id")
    public String accountIdentifier;

    @SerializedName("account_username")
    public String accountUsername;

    @SerializedName("account_profile_pic")
    public String accountProfilePic;

    @SerializedName("story_type")
    public String storyType;

    /**
     * Parses the raw notification JSON into this class through GsonUtil; the null and empty checks
     * in the row code cover keys that are missing from the data.
     */
    public static CreatedEventStoryNotification createdEventStoryNotificationFromData(final String notificationData) {
        return GsonUtil.fromJson(notificationData, CreatedEventStoryNotification.class);
    }

    // region Configuration Override Methods

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeCreatedEventStory;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionOpenEvent;
    }

    @Override
    public String getEventId() {
        // Pairs with the OpenEvent click action; getPhotoId returns null for this kind.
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
        // test keeps equals from running on a null id.
        if (!TextUtils.isEmpty(accountIdentifier) && accountIdentifier.equals(localUserId) && TextUtils.isEmpty(accountProfilePic)) {
            // Open the profile for the current user now so the user can set their profile photo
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
        final String actionMessage = String.format(Locale.US, "%s created a story in \"%s\"", decodedAccountUsername(), decodedEventname());
        viewHolder.actionMessageTextView.setText(actionMessage);
        // Configure the action mini icon
        int rightImageResource;
        int miniIconImageResource;
        // One test chooses both the mini icon and the right-hand icon, so the two always match.
        // Video gives the video mini icon and the default floating icon. Audio gives the audio
        // mini icon and the orange one. Null or any other value gives the none mini icon and the
        // blue one. Every branch assigns both variables, which Java requires before they are read.
        if (this.storyType != null && this.storyType.equals("video")) {
            miniIconImageResource = R.drawable.notif_stories_video_mini_icon;
            rightImageResource = R.drawable.stories_floating_icon;
        } else if (this.storyType != null && this.storyType.equals("audio")) {
            miniIconImageResource = R.drawable.notif_stories_audio_mini_icon;
            rightImageResource = R.drawable.stories_floating_icon_orange;
        } else {
            miniIconImageResource = R.drawable.notif_stories_none_mini_icon;
            rightImageResource = R.drawable.stories_floating_icon_blue;
        }
        viewHolder.actionIconImageView.setImageResource(miniIconImageResource);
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
        viewHolder.rightImageView.setVisibility(View.VISIBLE);
        viewHolder.rightImageView.setImageResource(rightImageResource);
        viewHolder.rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewHolder.rightImageView.setBackgroundResource(R.drawable.trans_back);
        // The same dimension is used as padding on all four sides, so the icon sits inset and
        // FIT_CENTER scales it within the remaining space.
        final int leftMargin = viewHolder.rightImageView.getContext().getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
        viewHolder.rightImageView.setPadding(leftMargin, leftMargin, leftMargin, leftMargin);
    }

    // endregion

    // region Utility Methods

    public String decodedAccountUsername() {
        // Null values decode to an empty string instead of being passed to the decoder;
        // decodedEventname below follows the same rule.
        return this.accountUsername != null ? PPTextUtils.decodeUTF8EncodedString(this.accountUsername) : "";
    }

    public String decodedEventname() {
        return this.eventName != null ? PPTextUtils.decodeUTF8EncodedString(this.eventName) : "";
    }

    // endregion

    // region Getters

    public static String getNotificationType() {
        // This is static, so it hides rather than overrides the base version; the call must name
        // this class to get created_event_story.
        return NOTIFICATION_TYPE_CREATED_EVENT_STORY_VALUE;
    }

    @Override
    public String getPhotoId() {
        return null;
    }

    // endregion

}
