/*
 * Models a notification that an account declined a story invite for an event. It is parsed from
 * JSON and drawn into a notification row. The static factory fills fields from their
 * SerializedName keys. getEventId and getAccountId expose the ids that a row tap uses to open the
 * event. getLeftImageClickAction uses the account id to send an avatar tap to the account or to
 * profile-photo setup. configureViewHolderRow picks a matching pair of icons from storyType,
 * formats the message with the decoded username and event name, and loads the avatar. getPhotoId
 * returns null since no photo field exists.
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

public class StoryDeclinedNotification extends BaseNotification {

    private final static String TAG = StoryDeclinedNotification.class.getSimpleName();

    @SerializedName("account_id")
    public String accountIdentifier;

    @SerializedName("account_username")
    public String accountUsername;

    @SerializedName("account_profile_pic")
    public String accountProfilePic;

    @SerializedName("event_id")
    public String eventIdentifier;

    @SerializedName("event_name")
    public String eventName;

    @SerializedName("event_cover_url")
    public String eventCoverUrl;

    @SerializedName("story_type")
    public String storyType;

    /**
     * Delegates to GsonUtil.fromJson, so absent keys leave their fields null.
     */
    public static StoryDeclinedNotification storyDeclinedNotificationFromData(final String data) {
        return GsonUtil.fromJson(data, StoryDeclinedNotification.class);
    }

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeStoryDeclined;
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
    public String getPhotoId() {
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
    public NotificationAction getLeftImageClickAction() {
        // The empty check guards equals against a null id. The set-photo action applies only when
        // the sender is the logged-in user and has no profile picture. Every other case opens the
        // account.
        String loggedInUserId = UserData.getLocalUserId();
        if (!TextUtils.isEmpty(accountIdentifier) && accountIdentifier.equals(loggedInUserId) && TextUtils.isEmpty(accountProfilePic)) {
            return NotificationAction.NotificationActionSetProfilePhoto;
        }
        return NotificationAction.NotificationActionOpenAccount;
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder holder) {
        holder.actionLayout.setVisibility(View.VISIBLE);
        holder.leftImageClickCaptureView.setVisibility(View.VISIBLE);

        // Both decoders return "" for null, so no "null" appears in the text. For example, user
        // "X" and event "Y" give: X declined a story invite for "Y", with escaped quotes around
        // the event name.
        String messageText = String.format(Locale.US, "%s declined a story invite for \"%s\"", decodedAccountUsername(), decodedEventname());
        holder.actionMessageTextView.setText(messageText);

        // These defaults cover any storyType other than "video" or "audio", including null. Video
        // switches to the plain floating icon and audio to the orange one. Both drawables are
        // chosen together so the mini icon and the right image always match.
        int actionIconDrawableId = R.drawable.notif_stories_none_mini_icon;
        int floatingIconDrawableId = R.drawable.stories_floating_icon_blue;
        if (storyType != null && storyType.equals("video")) { // video
            actionIconDrawableId = R.drawable.notif_stories_video_mini_icon;
            floatingIconDrawableId = R.drawable.stories_floating_icon;
        } else if (storyType != null && storyType.equals("audio")) { // audio
            actionIconDrawableId = R.drawable.notif_stories_audio_mini_icon;
            floatingIconDrawableId = R.drawable.stories_floating_icon_orange;
        }
        // Only the mini icon is applied now. floatingIconDrawableId is held until the right image
        // is set at the end.
        holder.actionIconImageView.setImageResource(actionIconDrawableId);

        // Without a created time the date view is cleared rather than left with earlier text.
        if (created != null) {
            String date = FormattingUtil.stringDisplayDateTypeAtWithYear(created);
            holder.actionDateTextView.setText(date);
        } else {
            holder.actionDateTextView.setText("");
        }

        // The avatar is set only when a picture is given. A URL that ImageUtil turns into null or
        // empty falls back to the placeholder.
        if (!TextUtils.isEmpty(accountProfilePic)) {
            String imageUrl = ImageUtil.compatibleImageUrl(accountProfilePic);
            if (imageUrl != null && imageUrl.length() > 0) {
                ImageUtil.setProfilePic(accountIdentifier, holder.leftImageView, imageUrl, R.drawable.no_image_icon);
            } else {
                holder.leftImageView.setImageResource(R.drawable.no_image_icon);
            }
        }

        // Shows the floating icon chosen above. It gets the same fit, background and
        // resource-based padding as the pick-up row's navigate icon.
        holder.rightImageView.setVisibility(View.VISIBLE);
        holder.rightImageView.setImageResource(floatingIconDrawableId);
        holder.rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.rightImageView.setBackgroundResource(R.drawable.trans_back);
        int padding = holder.rightImageView.getContext().getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
        holder.rightImageView.setPadding(padding, padding, padding, padding);
    }

    // not serialized, helper methods

    public String decodedAccountUsername() {
        // Returns "" for a null username, otherwise the PPTextUtils decoding.
        String decodedUsername = "";
        if (accountUsername != null) {
            decodedUsername = PPTextUtils.decodeUTF8EncodedString(accountUsername);
        }
        return decodedUsername;
    }

    public String decodedEventname() {
        // Returns "" for a null event name so the quoted part of the message is empty instead of
        // "null".
        String decodedEvent = "";
        if (eventName != null) {
            decodedEvent = PPTextUtils.decodeUTF8EncodedString(eventName);
        }
        return decodedEvent;
    }

    public static String getNotificationType() {
        // A string key for this notification kind, held apart from the enum that
        // getNotificationTypeEnum returns.
        return "story_declined";
    }
}
