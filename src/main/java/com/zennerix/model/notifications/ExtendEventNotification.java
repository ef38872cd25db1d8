/*
 * Turns an "extend_event" JSON payload into this object via GsonUtil, then binds it to a shared
 * notification row. The row shows the extend-event layout, a message built from the decoded event
 * name, and the event cover in the square left image. Account, username and photo getters return
 * null, and the row has no click action.
 */
package com.zennerix.model.notifications;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.zennerix.activity.new_design.notifications.NotificationViewHolder;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.PPTextUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.Locale;

public class ExtendEventNotification extends BaseNotification {

    private static final String TAG = ExtendEventNotification.class.getSimpleName();

    @SerializedName("event_cover_url")
    public String eventCoverUrl;

    @SerializedName("event_end")
    public Date eventEnd;

    @SerializedName("event_id")
    public String eventIdentifier;

    @SerializedName("event_name")
    public String eventName;

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeExtendEvent;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionNone;
    }

    @Override
    public String getEventId() {
        // The event id is the only identifier this type reports to callers of the base-class
        // getters.
        return eventIdentifier;
    }

    @Override
    public String getAccountId() {
        return null;
    }

    @Override
    public String getAccountUsername() {
        return null;
    }

    @Override
    public String getPhotoId() {
        return null;
    }

    public static String getNotificationType() {
        // Static type key, paired with the enum value returned by getNotificationTypeEnum.
        return "extend_event";
    }

    public static ExtendEventNotification extendEventNotificationFromData(final String jsonData) {
        return GsonUtil.fromJson(jsonData, ExtendEventNotification.class);
    }

    @Override
    public void configureViewHolderRow(NotificationViewHolder vh) {
        // Show extend event
        vh.extendEventLayout.setVisibility(View.VISIBLE);

        // Populate text
        final String text = String.format(Locale.US,
                "\"%s\" Event is ending soon, Extend event for", decodedEventname());
        // With eventName null the quoted name is empty, giving "\"\" Event is ending soon, Extend
        // event for".
        vh.extendEventTextView.setText(text);

        // Hide round images, show event cover in square left image if present
        vh.rightImageView.setVisibility(View.INVISIBLE);
        vh.leftImageView.setVisibility(View.INVISIBLE);
        // The round images are made INVISIBLE rather than GONE, so they keep their layout space
        // while the square image fills the left slot.
        vh.squareLeftImageView.setVisibility(View.VISIBLE);

        // With no cover URL the square image is still made visible, but nothing is loaded into it
        // here.
        if (!TextUtils.isEmpty(eventCoverUrl)) {
            Picasso.with(vh.squareLeftImageView.getContext())
                    .load(eventCoverUrl)
                    .into(vh.squareLeftImageView);
        }
    }

    public String decodedEventname() {
        // The null guard gives "" instead of passing null to the decoder.
        return eventName != null ? PPTextUtils.decodeUTF8EncodedString(eventName) : "";
    }

}
