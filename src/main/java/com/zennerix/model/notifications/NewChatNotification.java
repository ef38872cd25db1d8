/*
 * Models a chat-message notification parsed from a JSON payload and drawn into a shared
 * notification row. The factory fills the sender's id, name, picture and message text.
 * configureViewHolderRow joins the decoded name and message into one line and, because the payload
 * carries no photo, fills the right image with a fixed chat icon. A tap on the row opens the chat,
 * and no event or photo id is carried, so those getters return null.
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

public class NewChatNotification extends BaseNotification
{
    private static final String TAG = NewChatNotification.class.getSimpleName();

    @SerializedName("account_id")
    public String accountIdentifier; // chat account.
    @SerializedName("account_username")
    public String accountUsername; // chat username
    @SerializedName("account_profile_pic")
    public String accountProfilePic;// chat accountProfilePic
    @SerializedName("message")
    public String message;

    /**
     * Parses the payload with GsonUtil into a new instance; any field whose key is absent stays
     * null.
     */
    public static NewChatNotification newChatNotificationFromData(final String dataString)
    {
        return GsonUtil.fromJson(dataString, NewChatNotification.class);
    }

    public static String getNotificationType() { return "new_chat_message"; }

    public NotificationType getNotificationTypeEnum() { return NotificationType.NotificationTypeNewChat; }
    public NotificationAction getClickAction() { return NotificationAction.NotificationActionOpenChat; }
    public String getEventId() { return null; }
    public String getPhotoId() { return null; }
    public String getAccountId() { return accountIdentifier; }
    public String getAccountUsername() { return accountUsername; }
    @Override
    public NotificationAction getLeftImageClickAction() {
        // Opens the sender's account unless the sender is the local user with a missing or empty
        // profile picture, in which case the tap leads to setting one. Checking isEmpty before
        // equals keeps a null accountIdentifier from throwing.
        BaseNotification.NotificationAction action = BaseNotification.NotificationAction.NotificationActionOpenAccount;
        String thisUserId = UserData.getLocalUserId();
        if (      !TextUtils.isEmpty( accountIdentifier )
                  && ( accountIdentifier.equals(thisUserId) )
                  && TextUtils.isEmpty( accountProfilePic ) ) {
            action = BaseNotification.NotificationAction.NotificationActionSetProfilePhoto;
        }
        return action;
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder itemViewHolder)
    {
        {   // message notification.
            itemViewHolder.actionLayout.setVisibility( View.VISIBLE );
            itemViewHolder.leftImageClickCaptureView.setVisibility( View.VISIBLE );
            // Both parts go through null-safe decoders, so account_username "alice" and message
            // "hi" give: alice sent you a chat. "hi". A missing value shows as an empty string,
            // not as "null".
            String msg = String.format( Locale.US, "%s sent you a chat. \"%s\"", decodedAccountUsername(), decodedMessage() );
            itemViewHolder.actionMessageTextView.setText( msg );
            itemViewHolder.actionIconImageView.setImageResource( R.drawable.new_chat_icon );
            // With no creation time the date text is cleared rather than left as it was.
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
                // accountProfilePic leaves leftImageView untouched.
                String processedProfilePic = ImageUtil.compatibleImageUrl( accountProfilePic );
                if ( processedProfilePic != null && processedProfilePic.length() > 0 ) {
                    ImageUtil.setProfilePic( accountIdentifier, itemViewHolder.leftImageView,
                                             processedProfilePic, R.drawable.no_image_icon );
                }
                else itemViewHolder.leftImageView.setImageResource( R.drawable.no_image_icon );
            }
            // With no photo in the payload, the right slot is made visible and shows a static chat
            // icon, fitted to the centre on a transparent background.
            itemViewHolder.rightImageView.setVisibility(View.VISIBLE);
            itemViewHolder.rightImageView.setImageResource( R.drawable.notif_chat_icon);
            itemViewHolder.rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemViewHolder.rightImageView.setBackgroundResource(R.drawable.trans_back);
            // getDimensionPixelSize turns the dimension resource into whole pixels for the current
            // screen density, and the same value is applied to all four sides so the icon sits
            // inset within its frame.
            int pad = itemViewHolder.rightImageView.getContext()
                .getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
            itemViewHolder.rightImageView.setPadding(pad, pad, pad, pad);
        }
    }

    /**
     * Decodes the UTF-8 encoded sender name, giving an empty string for null.
     */
    public  String decodedAccountUsername() { return accountUsername != null ? PPTextUtils.decodeUTF8EncodedString( accountUsername ) : ""; }
    /**
     * Decodes the UTF-8 encoded message body the same way, so a missing message shows as empty
     * quotes in the row.
     */
    public  String decodedMessage() { return message != null ? PPTextUtils.decodeUTF8EncodedString( message ) : ""; }
}
