/*
 * Models a notification that an account added something to its own Story. The static factory
 * parses it from JSON using the Gson field names below. The BaseNotification overrides report its
 * fixed type and click actions, and configureViewHolderRow fills a shared notification row from
 * the parsed fields. Only account data is carried: getEventId and getPhotoId return null, and the
 * right image is always the fixed my-story icon rather than a loaded picture.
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

public class AddedToMyStoryNotification extends BaseNotification {

    private static final String TAG = "AddedToMyStoryNotification";

    @SerializedName("account_id")
    public String accountIdentifier;

    @SerializedName("account_username")
    public String accountUsername;

    @SerializedName("account_profile_pic")
    public String accountProfilePic;

    /**
     * Parses the raw notification JSON into this class through GsonUtil; the null and empty checks
     * in the row code cover keys that are missing from the data.
     */
    public static AddedToMyStoryNotification addedToMyStoryNotificationFromData(final String notificationData) {
        return GsonUtil.fromJson(notificationData, AddedToMyStoryNotification.class);
    }

    // region Configuration Override Methods

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeAddMyStory;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionOpenUserMyStory;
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
        // Set-photo is chosen only when the sender is the signed-in user and has no profile
        // picture. With local id u1, sender u1 with an empty picture gives SetProfilePhoto; sender
        // u1 with a picture, any other sender, or an empty sender id gives OpenAccount. The
        // isEmpty test runs first so equals is never called on a null id.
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
        final String actionMessage = String.format(Locale.US, "%s added to their Story", decodedAccountUsername());
        viewHolder.actionMessageTextView.setText(actionMessage);
        // Configure the action mini icon
        viewHolder.actionIconImageView.setImageResource(R.drawable.notif_stories_my_mini_icon);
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
        viewHolder.rightImageView.setImageResource(R.drawable.stories_floating_icon_my_story);
        viewHolder.rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        viewHolder.rightImageView.setBackgroundResource(R.drawable.trans_back);
        // The same dimension is applied as padding on all four sides, so the fixed icon sits inset
        // and is scaled by FIT_CENTER over the transparent background.
        final int leftMargin = viewHolder.rightImageView.getContext().getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
        viewHolder.rightImageView.setPadding(leftMargin, leftMargin, leftMargin, leftMargin);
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
        // this class to get the added_mystory value.
        return NOTIFICATION_TYPE_ADD_MY_STORY_VALUE;
    }

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public String getPhotoId() {
        return null;
    }

    // endregion

}
