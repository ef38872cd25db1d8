/*
 * Models a prompt asking the user to set a profile photo. It declares no serialized fields of its
 * own, so parsing can set only inherited fields, and every id getter returns null. The row uses
 * the long-message layout with fixed text and a fixed square icon and hides the profile and right
 * images. A tap on the row maps to the set-profile-photo action.
 */
package com.zennerix.model.notifications;

import android.view.View;

import com.zennerix.R;
import com.zennerix.activity.new_design.notifications.NotificationViewHolder;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;

public class SetProfilePhotoNotification extends BaseNotification
{
    private static final String TAG = SetProfilePhotoNotification.class.getSimpleName();

    /**
     * Parsing still goes through GsonUtil so that inherited fields can take values from the
     * payload.
     */
    public static SetProfilePhotoNotification setProfilePhotoNotificationFromData(final String dataString)
    {
        return GsonUtil.fromJson(dataString, SetProfilePhotoNotification.class);
    }

    public static String getNotificationType() { return "set_profile_photo"; }

    public NotificationType getNotificationTypeEnum() { return NotificationType.NotificationTypeSetProfilePhoto; }
    public NotificationAction getClickAction() { return NotificationAction.NotificationActionSetProfilePhoto; }

    public String getEventId() { return null; }
    public String getPhotoId() { return null; }
    public String getAccountId() { return null; }
    public String getAccountUsername() { return null; }
    @Override
    public void configureViewHolderRow(NotificationViewHolder itemViewHolder)
    {
        {
            // setProfilePhoto notification.
            itemViewHolder.longMessageLayout.setVisibility( View.VISIBLE );
            itemViewHolder.longMessageTextView.setText("Click to set your Profile Photo");
            itemViewHolder.longIconImageView.setImageResource( R.drawable.new_chat_icon );
            // Here the date goes into the long-message date view; without a creation time it is
            // cleared.
            if ( created != null )
            {
                String dateString = FormattingUtil.stringDisplayDateTypeAtWithYear(created);
                itemViewHolder.longMessageDateView.setText( dateString );
            }
            else
            {
                itemViewHolder.longMessageDateView.setText( "" );
            }
            // Any view in the row gives access to resources; the pixel padding is applied to the
            // square icon shown below.
            int pad = itemViewHolder.leftImageView.getContext()
                .getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
            itemViewHolder.leftImageView.setVisibility(View.INVISIBLE);
            itemViewHolder.squareLeftImageView.setVisibility(View.VISIBLE);
            itemViewHolder.squareLeftImageView.setImageResource(R.drawable.colabuserblueicon );
            itemViewHolder.squareLeftImageView.setPadding(pad, pad, pad, pad);
            // The right image is hidden but keeps its space, because this prompt has no photo or
            // cover to show.
            itemViewHolder.rightImageView.setVisibility(View.INVISIBLE);
        }
    }
}
