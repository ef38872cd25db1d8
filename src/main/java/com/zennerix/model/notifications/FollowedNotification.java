/*
 * Turns a "followed" JSON payload (one account following the local user) into this object and
 * binds it to the row's action layout. The row shows a two-line message from the decoded username
 * and the is_following flag, the creation date, the follower's profile picture on the left, and a
 * fixed add-favorite icon on the right. Row taps open the follower's account. Left-image taps go
 * through getLeftImageClickAction, which can instead ask the local user to set a profile photo.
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

public class FollowedNotification extends BaseNotification {

    private static final String TAG = FollowedNotification.class.getSimpleName();

    @SerializedName("account_id")
    public String accountIdentifier;

    @SerializedName("account_profile_pic")
    public String accountProfilePic;

    @SerializedName("account_username")
    public String accountUsername;

    public boolean is_following;

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeFollowed;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionOpenAccount;
    }

    @Override
    public String getEventId() {
        return null;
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
        // accountIdentifier is tested for emptiness first, so equals is never called on null. A
        // null local id makes equals false and falls through to OpenAccount. Example: ids "42" and
        // "42" with no picture give SetProfilePhoto; the same ids with a picture set give
        // OpenAccount.
        if (!TextUtils.isEmpty(accountIdentifier) &&
                accountIdentifier.equals(userId) &&
                TextUtils.isEmpty(accountProfilePic)) {
            return NotificationAction.NotificationActionSetProfilePhoto;
        }
        return NotificationAction.NotificationActionOpenAccount;
    }

    public static String getNotificationType() {
        return "followed";
    }

    public static FollowedNotification followedNotificationFromData(final String jsonData) {
        return GsonUtil.fromJson(jsonData, FollowedNotification.class);
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder vh) {
        // Show action layout and capture view
        vh.actionLayout.setVisibility(View.VISIBLE);
        // The capture view is switched on together with the action layout, for the left-image tap
        // handled through getLeftImageClickAction.
        vh.leftImageClickCaptureView.setVisibility(View.VISIBLE);

        // Populate text
        final String text = String.format(Locale.US, "%s followed you\nYou are %sfollowing this user",
                decodedAccountUsername(),
                (is_following ? "" : "not "));
        // Example: username "ann" with is_following false gives "ann followed you\nYou are not
        // following this user"; true drops the "not ".
        vh.actionMessageTextView.setText(text);

        // Populate icon image
        vh.actionIconImageView.setImageResource(R.drawable.add_favorite_icon_grey);

        // Populate date
        if (this.created != null) {
            final String date = FormattingUtil.stringDisplayDateTypeAtWithYear(this.created);
            vh.actionDateTextView.setText(date);
        } else {
            // Without a created date the date view is set to an empty string instead of formatting
            // null.
            vh.actionDateTextView.setText("");
        }

        // Populate photo in left image if present
        if (!TextUtils.isEmpty(accountProfilePic)) {
            // A null or empty converted URL falls back to the no_image_icon drawable. A usable one
            // is loaded keyed by accountIdentifier. When accountProfilePic itself is empty, the
            // left image is not touched here.
            final String imageUrl = ImageUtil.compatibleImageUrl(accountProfilePic);
            if (imageUrl != null && imageUrl.length() > 0) {
                ImageUtil.setProfilePic(accountIdentifier, vh.leftImageView, imageUrl, R.drawable.no_image_icon);
            } else {
                vh.leftImageView.setImageResource(R.drawable.no_image_icon);
            }
        }

        // Show add favorite image on right
        vh.rightImageView.setVisibility(View.VISIBLE);
        // Icon, scale type, background and padding of the right image are all set explicitly in
        // this method.
        vh.rightImageView.setImageResource(R.drawable.add_favorite_icon_grey);
        vh.rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        vh.rightImageView.setBackgroundResource(R.drawable.trans_back);
        final int pad = vh.rightImageView.getContext().getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
        // The same pixel padding from the dimension resource is applied on all four sides,
        // shrinking the icon within the view.
        vh.rightImageView.setPadding(pad, pad, pad, pad);
    }

    public String decodedAccountUsername() {
        // The null guard yields "" so the message never formats the word "null".
        return accountUsername != null ? PPTextUtils.decodeUTF8EncodedString(accountUsername) : "";
    }

}
