/*
 * Models a notification recommending an event to the user, parsed from JSON that carries only an
 * event id, name and cover URL. No account is involved, so the account and photo getters return
 * null and the left side shows a fixed square logo instead of a profile picture. The right side
 * loads the event cover, and a tap on the row opens the event.
 */
package com.zennerix.model.notifications;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.zennerix.R;
import com.zennerix.activity.new_design.notifications.NotificationViewHolder;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.PPTextUtils;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class RecommendedEventNotification extends BaseNotification
{
    private static final String TAG = RecommendedEventNotification.class.getSimpleName();

    @SerializedName("event_id")
    public String eventIdentifier;
    @SerializedName("event_name")
    public String eventName;
    @SerializedName("event_cover_url")
    public String eventCoverUrl;

    /**
     * Parses the payload with GsonUtil into a new instance; absent keys leave their fields null.
     */
    public static RecommendedEventNotification recommendedEventNotificationFromData(final String dataString)
    {
        return GsonUtil.fromJson(dataString, RecommendedEventNotification.class);
    }

    public static String getNotificationType() { return "recommended_event"; }

    public NotificationType getNotificationTypeEnum() { return NotificationType.NotificationTypeRecommendedEvent; }
    public NotificationAction getClickAction() { return NotificationAction.NotificationActionOpenEvent; }

    public String getEventId() { return eventIdentifier; }
    public String getPhotoId() { return null; }
    public String getAccountId() { return null; }
    public String getAccountUsername() { return null; }
    @Override
    public void configureViewHolderRow(NotificationViewHolder itemViewHolder)
    {
        {
            // Unlike the rows tied to an account, this one does not make the left tap-capture view
            // visible.
            itemViewHolder.actionLayout.setVisibility( View.VISIBLE );

            // The decoded event name is quoted inside a fixed sentence; a missing name leaves
            // empty quotes.
            String message = String.format(Locale.US, "ZenneRix recommends \"%s\" based on your interest and Event history", decodedEventname());
            itemViewHolder.actionMessageTextView.setText( message );
            itemViewHolder.actionIconImageView.setImageResource( R.drawable.new_chat_icon );
            // A missing creation time clears the date text.
            if ( created != null )
            {
                String dateString = FormattingUtil.stringDisplayDateTypeAtWithYear(created);
                itemViewHolder.actionDateTextView.setText( dateString );
            }
            else
            {
                itemViewHolder.actionDateTextView.setText( "" );
            }
            // The padding for the square logo comes from the same dimension resource the chat row
            // uses for its right icon, converted to whole pixels.
            int pad = itemViewHolder.leftImageView.getContext()
                .getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
            // INVISIBLE keeps the profile image's space in the layout while the square logo image
            // is shown instead.
            itemViewHolder.leftImageView.setVisibility(View.INVISIBLE);
            itemViewHolder.squareLeftImageView.setVisibility(View.VISIBLE);
            itemViewHolder.squareLeftImageView.setImageResource( R.drawable.pp_logo_login_text );
            itemViewHolder.squareLeftImageView.setPadding(pad, pad, pad, pad);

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
     * Decodes the UTF-8 encoded event name, returning an empty string for null.
     */
    public  String decodedEventname() { return eventName != null ? PPTextUtils.decodeUTF8EncodedString( eventName ) : ""; }
}
