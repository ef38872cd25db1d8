/*
 * Turns an "invite_to_event" JSON payload (one account inviting the local user to an event) into
 * this object and binds it to the row's action layout. The row shows a message from the decoded
 * inviter name and event name, the creation date, the inviter's profile picture on the left, and
 * the event cover on the right. Row taps map to OpenEvent. Left-image taps use
 * getLeftImageClickAction, which returns SetProfilePhoto when the inviting account is the local
 * user and has no picture.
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

public class InviteToEventNotification extends BaseNotification {

    private static final String TAG = InviteToEventNotification.class.getSimpleName();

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

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeInviteToEvent;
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
        // Returns SetProfilePhoto only when all three checks hold: non-empty account id, equal to
        // the local user id, and an empty profile picture. The emptiness test runs before equals
        // so a null id cannot throw, and a null local id simply fails the comparison.
        if (!TextUtils.isEmpty(accountIdentifier) &&
                accountIdentifier.equals(userId) &&
                TextUtils.isEmpty(accountProfilePic)) {
            return NotificationAction.NotificationActionSetProfilePhoto;
        }
        return NotificationAction.NotificationActionOpenAccount;
    }

    public static String getNotificationType() {
        return "invite_to_event";
    }

    public static InviteToEventNotification inviteToEventNotificationFromData(final String jsonData) {
        return GsonUtil.fromJson(jsonData, InviteToEventNotification.class);
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder vh) {
        // Show action layout and capture view
        vh.actionLayout.setVisibility(View.VISIBLE);
        vh.leftImageClickCaptureView.setVisibility(View.VISIBLE);

        // Populate text
        final String text =
                String.format(Locale.US, "%s invited you to \"%s\"", decodedAccountUsername(), decodedEventname());
        // Example: "ann" and "Picnic" give "ann invited you to \"Picnic\"". A missing name or
        // event shows as an empty string inside the text.
        vh.actionMessageTextView.setText(text);

        // Populate icon image
        vh.actionIconImageView.setImageResource(R.drawable.green_letter_icon);

        // Populate date
        if (this.created != null) {
            final String date = FormattingUtil.stringDisplayDateTypeAtWithYear(this.created);
            vh.actionDateTextView.setText(date);
        } else {
            // No created date means the date view is cleared rather than left unset.
            vh.actionDateTextView.setText("");
        }

        // Populate photo in far left image if present
        if (!TextUtils.isEmpty(accountProfilePic)) {
            // Both null and zero-length converted URLs fall back to no_image_icon. Otherwise the
            // picture is loaded with accountIdentifier as its key.
            final String imageUrl = ImageUtil.compatibleImageUrl(accountProfilePic);
            if (imageUrl != null && imageUrl.length() > 0) {
                ImageUtil.setProfilePic(accountIdentifier, vh.leftImageView, imageUrl, R.drawable.no_image_icon);
            } else {
                vh.leftImageView.setImageResource(R.drawable.no_image_icon);
            }
        }

        // Populate photo in right image if present
        if (!TextUtils.isEmpty(eventCoverUrl)) {
            // Picasso loads the cover into the right image asynchronously. An empty URL leaves the
            // right image untouched, and its visibility is not changed in this method.
            Picasso.with(vh.rightImageView.getContext())
                    .load(eventCoverUrl)
                    .into(vh.rightImageView);
        }
    }

    public String decodedAccountUsername() {
        // A null username becomes "", keeping the message format intact.
        return accountUsername != null ? PPTextUtils.decodeUTF8EncodedString(accountUsername) : "";
    }

    public String decodedEventname() {
        // A null event name becomes "" before decoding is attempted.
        return eventName != null ? PPTextUtils.decodeUTF8EncodedString(eventName) : "";
    }

}
