/*
 * Models a store pick-up notification. It is parsed from a JSON string and drawn into a shared
 * notification row. The static factory fills the public fields through their SerializedName keys.
 * The type enum and click action tell callers that this row opens directions.
 * configureViewHolderRow writes the message, the icons, the date and a right-hand navigate icon
 * into the holder. The event, photo and account getters return null because the class holds no
 * such fields.
 */
package com.zennerix.model.notifications;

import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.zennerix.R;
import com.zennerix.activity.new_design.notifications.NotificationViewHolder;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;

import java.util.Locale;

public class CalberelPickUpNotification extends BaseNotification {

    private final static String TAG = CalberelPickUpNotification.class.getSimpleName();

    /**
     * Each field is filled from the JSON key named in its annotation. Gson leaves a field null
     * when its key is absent, so render code must check for null.
     */
    @SerializedName("store_id")
    public String storeIdentifier;

    @SerializedName("store_lat")
    public String storeLatitude;

    @SerializedName("store_lon")
    public String storeLongitude;

    @SerializedName("address_street")
    public String addressStreet;

    @SerializedName("address_city")
    public String addressCity;

    @SerializedName("address_state")
    public String addressState;

    @SerializedName("address_country")
    public String addressCountry;

    @SerializedName("address_zip")
    public String addressZip;

    @SerializedName("address_street_number")
    public String addressStreetNumber;

    @SerializedName("address_formatted")
    public String addressFormatted;

    /**
     * Returns whatever GsonUtil.fromJson yields for this class. How null or malformed input is
     * handled is left to that helper.
     */
    public static CalberelPickUpNotification calberelPickUpNotificationFromData(final String data) {
        return GsonUtil.fromJson(data, CalberelPickUpNotification.class);
    }

    @Override
    public NotificationType getNotificationTypeEnum() {
        return NotificationType.NotificationTypeCalberelPickUp;
    }

    @Override
    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionOpenDirections;
    }

    /**
     * Returns null, as do the next three getters, since a pick-up payload carries no event, photo
     * or account identifier.
     */
    @Override
    public String getEventId() {
        return null;
    }

    @Override
    public String getPhotoId() {
        return null;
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
    public void configureViewHolderRow(NotificationViewHolder holder) {
        holder.actionLayout.setVisibility(View.VISIBLE);

        // Null fields turn into empty strings so the text never shows "null". For example,
        // storeIdentifier "12" with no address gives "Pick up your photos at Store #12. " with the
        // trailing space kept.
        String messageText = String.format(Locale.US, "Pick up your photos at Store #%s. %s", (storeIdentifier == null ? "" : storeIdentifier), (addressFormatted == null ? "" : addressFormatted));
        holder.actionMessageTextView.setText(messageText);

        holder.actionIconImageView.setImageResource(R.drawable.new_chat_icon);

        // With no created time, the date view is cleared explicitly so it shows nothing rather
        // than keeping earlier text.
        if (created != null) {
            String date = FormattingUtil.stringDisplayDateTypeAtWithYear(created);
            holder.actionDateTextView.setText(date);
        } else {
            holder.actionDateTextView.setText("");
        }

        holder.leftImageView.setImageResource(R.drawable.calberel);

        holder.rightImageView.setVisibility(View.VISIBLE);
        holder.rightImageView.setImageResource(R.drawable.icon_navigate);
        holder.rightImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.rightImageView.setBackgroundResource(R.drawable.trans_back);
        // The inset is read from a dimension resource in pixels and applied equally to all four
        // sides of the small navigate icon.
        int padding = holder.rightImageView.getContext().getResources().getDimensionPixelSize(R.dimen.notification_right_small_image_padding);
        holder.rightImageView.setPadding(padding, padding, padding, padding);
    }

    // not serialized, helper methods

    public static String getNotificationType() {
        // A string key for this notification kind, held apart from the enum that
        // getNotificationTypeEnum returns.
        return "calberel_pick_up";
    }
}
