/*
 * Models a notification that another account flagged a photo from an event, parsed from JSON and
 * drawn into a notification row. Besides the flagger's id, name and picture and the photo id and
 * URL, it carries the event id, event name and a reason. The row text names the flagger, the event
 * and the reason, the left image shows the flagger's picture, and the right image loads the
 * flagged photo. A tap on the row opens the photo, and getEventId, getPhotoId and getAccountId
 * return the parsed ids.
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

public class PhotoFlaggedNotification extends BaseNotification
{
    private static final String TAG = PhotoFlaggedNotification.class.getSimpleName();

    @SerializedName("photo_url")
    public String photoUrl;
    @SerializedName("reason")
    public String reason;
    @SerializedName("account_id")
    public String accountIdentifier; // flagger account.
    @SerializedName("account_username")
    public String accountUsername; // flagger username
    @SerializedName("account_profile_pic")
    public String accountProfilePic;// flagger accountProfilePic
    @SerializedName("photo_id")
    public String photoIdentifier;
    @SerializedName("event_id")
    public String eventIdentifier;
    @SerializedName("event_name")
    public String eventName;

    /**
     * Parses the payload with GsonUtil into a new instance; keys absent from the payload leave
     * their fields null.
     */
    public static PhotoFlaggedNotification photoFlaggedNotificationFromData(final String dataString)
    {
        return GsonUtil.fromJson(dataString, PhotoFlaggedNotification.class);
    }

    public static String getNotificationType() { return "photo_flagged"; }

    public NotificationType getNotificationTypeEnum() { return NotificationType.NotificationTypePhotoFlagged; }
    public NotificationAction getClickAction() { return NotificationAction.NotificationActionOpenPhoto; }

    @Override
    public String getEventId() { return eventIdentifier; }
    @Override
    public String getPhotoId() { return photoIdentifier; }
    @Override
    public String getAccountId() { return accountIdentifier; }
    @Override
    public String getAccountUsername() { return accountUsername; }
    @Override
    public NotificationAction getLeftImageClickAction()
    {
        // Defaults to opening the flagger's account from the left image.
        NotificationAction action = NotificationAction.NotificationActionOpenAccount;
        String thisUserId = UserData.getLocalUserId();
        // The tap turns into a prompt to set a profile photo only when the flagger is the local
        // user with no picture. Testing isEmpty first stops a null id from reaching equals.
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
            // The reason is inserted as received, without the UTF-8 decoding used for the two
            // names, and only null is replaced by an empty string. For flagger "bob", event
            // "Party" and reason "spam" the text is: bob flagged content from Party as spam.
            String message = String.format(Locale.US, "%s flagged content from %s as %s",
                                                decodedAccountUsername(),
                                                decodedEventname(),
                                                (reason != null) ? reason : "");
            itemViewHolder.actionMessageTextView.setText( message );
            itemViewHolder.actionIconImageView.setImageResource( R.drawable.icon_alert );
            // A missing creation time clears the date text instead of leaving what the view held
            // before.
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
                // If the converted URL is null or empty the placeholder icon is shown; if
                // accountProfilePic is empty, leftImageView is not changed here.
                String processedProfilePic = ImageUtil.compatibleImageUrl( accountProfilePic );
                if ( processedProfilePic != null && processedProfilePic.length() > 0 ) {
                    ImageUtil.setProfilePic( accountIdentifier, itemViewHolder.leftImageView,
                                             processedProfilePic, R.drawable.no_image_icon );
                }
                else itemViewHolder.leftImageView.setImageResource( R.drawable.no_image_icon );
            }
            // Picasso loads the flagged photo asynchronously into the right image; with no URL the
            // right image is not changed.
            if ( !TextUtils.isEmpty(photoUrl) )
            {
                Picasso.with( itemViewHolder.rightImageView.getContext() )
                    .load( photoUrl )
                    .into( itemViewHolder.rightImageView );
            }

        }
    }

    /**
     * Decodes the UTF-8 encoded flagger name, returning an empty string for null.
     */
    public  String decodedAccountUsername() { return accountUsername != null ? PPTextUtils.decodeUTF8EncodedString( accountUsername ) : ""; }
    /**
     * Decodes the UTF-8 encoded event name, returning an empty string for null so the message
     * never shows "null".
     */
    public  String decodedEventname() { return eventName != null ? PPTextUtils.decodeUTF8EncodedString( eventName ) : ""; }
}
