/*
 * Models a notification that another account liked one of the user's photos: it is parsed from a
 * JSON payload and then drawn into a shared notification row. likePhotoNotificationFromData fills
 * the fields mapped by SerializedName, and configureViewHolderRow reads those fields to build the
 * message, date, liker picture and photo thumbnail. The getters hand the parsed account and photo
 * ids to callers alongside the click actions. No event is involved, so getEventId returns null.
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

public class LikePhotoNotification extends BaseNotification
{
    private static final String TAG = LikePhotoNotification.class.getSimpleName();

    @SerializedName("photo_url")
    public String photoUrl;
    @SerializedName("photo_type")
    public String photoType;
    @SerializedName("account_id")
    public String accountIdentifier; // liker account.
    @SerializedName("account_username")
    public String accountUsername; // liker username
    @SerializedName("account_profile_pic")
    public String accountProfilePic;// liker accountProfilePic
    @SerializedName("photo_id")
    public String photoIdentifier;

    /**
     * Returns a new instance whose annotated fields are filled from matching JSON keys through
     * GsonUtil; a key missing from the payload leaves its field null, and the row code below
     * checks for that before each use.
     */
    public static LikePhotoNotification likePhotoNotificationFromData(final String dataString)
    {
        return GsonUtil.fromJson(dataString, LikePhotoNotification.class);
    }

    public static String getNotificationType() { return "like_photo"; }

    public NotificationType getNotificationTypeEnum() { return NotificationType.NotificationTypeLikePhoto; }
    public NotificationAction getClickAction() { return NotificationAction.NotificationActionOpenPhoto; }

    @Override
    public String getEventId() { return null; }
    @Override
    public String getPhotoId() { return photoIdentifier; }
    @Override
    public String getAccountId() { return accountIdentifier; }
    @Override
    public String getAccountUsername() { return accountUsername; }
    @Override
    public NotificationAction getLeftImageClickAction()
    {
        // Defaults to opening the liker's account when the left image is tapped.
        NotificationAction action = NotificationAction.NotificationActionOpenAccount;
        String thisUserId = UserData.getLocalUserId();
        // The tap becomes a prompt to set a profile photo only when the liker is the local user
        // and has no picture, for example id "42" matching local id "42" with an empty
        // accountProfilePic. The isEmpty test comes first so a null id never reaches equals, and a
        // null local id never equals a non-empty id.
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
            // Shows the action-style layout and the tap-capture view over the left image.
            itemViewHolder.actionLayout.setVisibility( View.VISIBLE );
            itemViewHolder.leftImageClickCaptureView.setVisibility( View.VISIBLE );
            // decodedAccountUsername turns a missing name into an empty string, so the text reads
            // " liked your photo" instead of "null liked your photo".
            String message = String.format( Locale.US, "%s liked your photo", decodedAccountUsername() );
            itemViewHolder.actionMessageTextView.setText( message );
            itemViewHolder.actionIconImageView.setImageResource( R.drawable.icon_ev_favorite );
            // Without a creation time the date view is set to empty text, so it never keeps a
            // value written to this view earlier.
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
                // The converted URL can still come back null or empty, and then the placeholder
                // icon is shown. When accountProfilePic itself is empty, leftImageView is not
                // changed at all.
                String processedProfilePic = ImageUtil.compatibleImageUrl( accountProfilePic );
                if ( processedProfilePic != null && processedProfilePic.length() > 0 ) {
                    ImageUtil.setProfilePic( accountIdentifier, itemViewHolder.leftImageView,
                                             processedProfilePic, R.drawable.no_image_icon );
                }
                else itemViewHolder.leftImageView.setImageResource( R.drawable.no_image_icon );
            }
            // Picasso loads the liked photo asynchronously into the right image; with no URL the
            // right image is left as it was.
            if ( !TextUtils.isEmpty(photoUrl) )
            {
                Picasso.with( itemViewHolder.rightImageView.getContext() )
                    .load( photoUrl )
                    .into( itemViewHolder.rightImageView );
            }
        }
    }

    /**
     * Decodes the UTF-8 encoded username for display and returns an empty string for null, so
     * callers can format it without a null check.
     */
    public  String decodedAccountUsername() { return accountUsername != null ? PPTextUtils.decodeUTF8EncodedString( accountUsername ) : ""; }
}
