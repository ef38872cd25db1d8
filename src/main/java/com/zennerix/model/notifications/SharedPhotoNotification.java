/*
 * Models a notification that an account shared the user's photo, video or story. It is built from
 * JSON and rendered into a notification row. The static factory fills fields by their
 * SerializedName keys. The photo and account getters give callers the ids that a row tap needs,
 * and getLeftImageClickAction decides what a tap on the avatar does. configureViewHolderRow builds
 * the message from photoType and the decoded username, then loads the avatar and the photo
 * thumbnail. No event is attached, so getEventId returns null.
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

public class SharedPhotoNotification extends BaseNotification {

    private final static String TAG = SharedPhotoNotification.class.getSimpleName();

    @SerializedName("account_id")
    public String accountIdentifier;

    @SerializedName("account_username")
    public String accountUsername;

    @SerializedName("account_profile_pic")
    public String accountProfilePic;

    @SerializedName("photo_id")
    public String photoIdentifier;

    @SerializedName("share_type")
    public String shareType;

    @SerializedName("photo_type")
    public String photoType;

    @SerializedName("photo_url")
    public String photoUrl;

    /**
     * Delegates to GsonUtil.fromJson, so missing keys leave their fields null.
     */
    public static SharedPhotoNotification sharedPhotoNotificationFromData(final String data) {
        return GsonUtil.fromJson(data, SharedPhotoNotification.class);
    }

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeSharedPhoto;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionOpenPhoto;
    }

    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public String getPhotoId() {
        return photoIdentifier;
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
        // The isEmpty check runs first, so equals is never called on a null id. The set-photo
        // action is chosen only when the sender is the logged-in user and has no profile picture.
        // Every other case, including an empty id, opens the account.
        String loggedInUserId = UserData.getLocalUserId();
        if (!TextUtils.isEmpty(accountIdentifier) && accountIdentifier.equals(loggedInUserId) && TextUtils.isEmpty(accountProfilePic)) {
            return NotificationAction.NotificationActionSetProfilePhoto;
        }
        return NotificationAction.NotificationActionOpenAccount;
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder holder) {
        holder.actionLayout.setVisibility(View.VISIBLE);
        // Shows the view that captures taps on the left image.
        holder.leftImageClickCaptureView.setVisibility(View.VISIBLE);

        // Maps photoType "video" to "video" and "event_story" to "story". Any other value,
        // including null, stays "photo". For example, username "X" with photoType "event_story"
        // gives "X shared your story".
        String sharedPhotoType = "photo"; // default state
        if (photoType != null && photoType.equals("video")) {
            sharedPhotoType = "video";
        } else if (photoType != null && photoType.equals("event_story")) {
            sharedPhotoType = "story";
        }
        String messageText = String.format(Locale.US, "%s shared your %s", decodedAccountUsername(), sharedPhotoType);
        holder.actionMessageTextView.setText(messageText);

        holder.actionIconImageView.setImageResource(R.drawable.ic_share_inactive);

        if (created != null) {
            String date = FormattingUtil.stringDisplayDateTypeAtWithYear(created);
            holder.actionDateTextView.setText(date);
        } else {
            holder.actionDateTextView.setText("");
        }

        // The avatar is set only when a picture is given. If ImageUtil converts it to a null or
        // empty URL, the placeholder drawable is shown instead.
        if (!TextUtils.isEmpty(accountProfilePic)) {
            String imageUrl = ImageUtil.compatibleImageUrl(accountProfilePic);
            if (imageUrl != null && imageUrl.length() > 0) {
                ImageUtil.setProfilePic(accountIdentifier, holder.leftImageView, imageUrl, R.drawable.no_image_icon);
            } else {
                holder.leftImageView.setImageResource(R.drawable.no_image_icon);
            }
        }

        if (!TextUtils.isEmpty(photoUrl)) {
            // Picasso loads the thumbnail asynchronously into the right image. Without a photoUrl
            // this view is not touched here.
            Picasso.with(holder.rightImageView.getContext()).load(photoUrl).into(holder.rightImageView);
        }
    }

    // not serialized, helper methods

    public String decodedAccountUsername() {
        // Starts from "" so a null username still yields usable text. Otherwise decoding is left
        // to PPTextUtils.
        String decodedUsername = "";
        if (accountUsername != null) {
            decodedUsername = PPTextUtils.decodeUTF8EncodedString(accountUsername);
        }
        return decodedUsername;
    }

    public static String getNotificationType() {
        // A string key for this notification kind, held apart from the enum that
        // getNotificationTypeEnum returns.
        return "shared_photo";
    }
}
