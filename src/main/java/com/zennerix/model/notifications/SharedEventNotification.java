/*
 * Models a notification that another account shared one of the user's events, parsed from JSON and
 * drawn into a notification row. It carries the sharer's id, name and picture, a share type, and
 * the event id, name and cover URL. The row text names the sharer and the event, the left image
 * shows the sharer's picture, and the right image loads the event cover. A tap on the row opens
 * the event, and no photo id is carried, so getPhotoId returns null.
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

public class SharedEventNotification extends BaseNotification
{
    private static final String TAG = SharedEventNotification.class.getSimpleName();

    @SerializedName("account_id")
    public String accountIdentifier; // share account.
    @SerializedName("account_username")
    public String accountUsername; // share username
    @SerializedName("account_profile_pic")
    public String accountProfilePic;// share accountProfilePic
    @SerializedName("share_type")
    public String shareType;
    @SerializedName("event_id")
    public String eventIdentifier;
    @SerializedName("event_name")
    public String eventName;
    @SerializedName("event_cover_url")
    public String eventCoverUrl;

    /**
     * Parses the payload with GsonUtil into a new instance; any field whose key is missing stays
     * null.
     */
    public static SharedEventNotification sharedEventNotificationFromData(final String dataString)
    {
        return GsonUtil.fromJson(dataString, SharedEventNotification.class);
    }

    public static String getNotificationType() { return "shared_event"; }

    public NotificationType getNotificationTypeEnum() { return NotificationType.NotificationTypeSharedEvent; }
    public NotificationAction getClickAction() { return NotificationAction.NotificationActionOpenEvent; }

    @Override
    public String getEventId() { return eventIdentifier; }
    @Override
    public String getPhotoId() { return null; }
    @Override
    public String getAccountId() { return accountIdentifier; }
    @Override
    public String getAccountUsername() { return accountUsername; }
    @Override
    public NotificationAction getLeftImageClickAction()
    {
        // Defaults to opening the sharer's account from the left image.
        NotificationAction action = NotificationAction.NotificationActionOpenAccount;
        String thisUserId = UserData.getLocalUserId();
        // Only when the sharer is the local user and has no profile picture does the tap prompt
        // setting one. isEmpty is checked before equals, so a null accountIdentifier keeps the
        // default instead of throwing.
        if (      !TextUtils.isEmpty(accountIdentifier)
            && (    accountIdentifier.equals(thisUserId) )
            && TextUtils.isEmpty(accountProfilePic) )
        {
            action = NotificationAction.NotificationActionSetProfilePhoto;
        }
        return action;
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder itemViewHolder)
    {
        {
            itemViewHolder.actionLayout.setVisibility( View.VISIBLE );
            itemViewHolder.leftImageClickCaptureView.setVisibility( View.VISIBLE );
            // Both names pass through null-safe decoders, so sharer "alice" and event "Party"
            // give: alice shared your event. "Party". Missing values appear as empty strings.
            String message = String.format(Locale.US, "%s shared your event. \"%s\"",
                                            decodedAccountUsername(), decodedEventname());
            itemViewHolder.actionMessageTextView.setText( message );
            itemViewHolder.actionIconImageView.setImageResource( R.drawable.ic_share_inactive );
            // Without a creation time the date text is cleared instead of keeping its earlier
            // contents.
            if ( created != null )
            {
                String dateString = FormattingUtil.stringDisplayDateTypeAtWithYear(created);
                itemViewHolder.actionDateTextView.setText( dateString );
            }
            else
            {
                itemViewHolder.actionDateTextView.setText( "" );
            }
            if ( !TextUtils.isEmpty(accountProfilePic) )
            {
                // A null or empty converted URL falls back to the placeholder icon; an empty
                // accountProfilePic leaves leftImageView as it was.
                String processedProfilePic = ImageUtil.compatibleImageUrl( accountProfilePic );
                if ( processedProfilePic != null && processedProfilePic.length() > 0 ) {
                    ImageUtil.setProfilePic( accountIdentifier, itemViewHolder.leftImageView,
                                             processedProfilePic, R.drawable.no_image_icon );
                }
                else itemViewHolder.leftImageView.setImageResource( R.drawable.no_image_icon );
            }
            // Picasso loads the event cover asynchronously into the right image; with no cover URL
            // the right image is not changed.
            if ( !TextUtils.isEmpty(eventCoverUrl) )
            {
                Picasso.with( itemViewHolder.rightImageView.getContext() )
                    .load( eventCoverUrl )
                    .into( itemViewHolder.rightImageView );
            }

        }
    }

    /**
     * Decodes the UTF-8 encoded sharer name, returning an empty string for null.
     */
    public  String decodedAccountUsername() { return accountUsername != null ? PPTextUtils.decodeUTF8EncodedString( accountUsername ) : ""; }
    /**
     * Decodes the UTF-8 encoded event name, returning an empty string for null so the quotes in
     * the message stay empty rather than showing "null".
     */
    public  String decodedEventname() { return eventName != null ? PPTextUtils.decodeUTF8EncodedString( eventName ) : ""; }
}
