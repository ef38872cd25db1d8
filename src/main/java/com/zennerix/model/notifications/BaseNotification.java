/*
 * Defines what every notification shares: the JSON fields common to all kinds, the type strings
 * that name each kind in the data, and default answers that subclasses override for type, click
 * actions, ids and row drawing. An instance can be written to, and removed from, a private
 * SharedPreferences file named notifications, keyed by its identifier. Marking one as read sets
 * the flag first and then rewrites that stored entry. The defaults describe an unknown
 * notification with no action, no ids, an empty username and a row that is left untouched.
 */
package com.zennerix.model.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.zennerix.activity.new_design.notifications.NotificationViewHolder;
import com.zennerix.util.GsonUtil;

import java.util.Date;

public class BaseNotification {

    private static final String TAG = "BaseNotification";

    /**
     * These are the wire values of the type field, one for each NotificationType except Unknown;
     * each subclass returns its own value through a static getNotificationType.
     */
    public static final String NOTIFICATION_TYPE_LIKE_PHOTO_VALUE = "like_photo";
    public static final String NOTIFICATION_TYPE_LIKE_EVENT_VALUE = "like_event";
    public static final String NOTIFICATION_TYPE_COMMENT_PHOTO_VALUE = "comment_photo";
    public static final String NOTIFICATION_TYPE_COMMENT_EVENT_VALUE = "comment_event";
    public static final String NOTIFICATION_TYPE_SHARED_PHOTO_VALUE = "shared_photo";
    public static final String NOTIFICATION_TYPE_SHARED_EVENT_VALUE = "shared_event";
    public static final String NOTIFICATION_TYPE_INVITE_TO_EVENT_VALUE = "invite_to_event";
    public static final String NOTIFICATION_TYPE_FOLLOWED_VALUE = "followed";
    public static final String NOTIFICATION_TYPE_CALBEREL_PICK_UP_VALUE = "calberel_pick_up";
    public static final String NOTIFICATION_TYPE_RECOMMENDED_EVENT_VALUE = "recommended_event";
    public static final String NOTIFICATION_TYPE_SET_PROFILE_PHOTO_VALUE = "set_profile_photo";
    public static final String NOTIFICATION_TYPE_INVITE_FRIENDS_VALUE = "invite_friends";
    public static final String NOTIFICATION_TYPE_EXTEND_EVENT_VALUE = "extend_event";
    public static final String NOTIFICATION_TYPE_PHOTO_FLAGGED_VALUE = "photo_flagged";
    public static final String NOTIFICATION_TYPE_NEW_CHAT_VALUE = "new_chat_message";
    public static final String NOTIFICATION_TYPE_ADD_MY_STORY_VALUE = "added_mystory";
    public static final String NOTIFICATION_TYPE_INVITED_TO_TELL_STORY_VALUE = "invite_tell_story";
    public static final String NOTIFICATION_TYPE_CREATED_EVENT_STORY_VALUE = "created_event_story";
    public static final String NOTIFICATION_TYPE_STORY_DECLINED_VALUE = "story_declined";

    // Enumerates the possible notification types that can be received
    public enum NotificationType {
        NotificationTypeLikePhoto,
        NotificationTypeLikeEvent,
        NotificationTypeCommentPhoto,
        NotificationTypeCommentEvent,
        NotificationTypeSharedPhoto,
        NotificationTypeSharedEvent,
        NotificationTypeInviteToEvent,
        NotificationTypeFollowed,
        NotificationTypeCalberelPickUp,
        NotificationTypeRecommendedEvent,
        NotificationTypeSetProfilePhoto,
        NotificationTypeInviteFriends,
        NotificationTypeExtendEvent,
        NotificationTypePhotoFlagged,
        NotificationTypeNewChat,
        NotificationTypeAddMyStory,
        NotificationTypeInvitedToTellStory,
        NotificationTypeCreatedEventStory,
        NotificationTypeStoryDeclined,
        /**
         * Returned by the base getNotificationTypeEnum, so any instance whose class does not
         * override it reports this value.
         */
        NotificationTypeUnknown
    }

    // Enumerates the actions that can be taken for the notification
    public enum NotificationAction {
        NotificationActionOpenEvent,
        NotificationActionOpenPhoto,
        NotificationActionOpenAccount,
        NotificationActionSetProfilePhoto,
        NotificationActionExtendEvent,
        NotificationActionOpenDirections,
        NotificationActionOpenUserMyStory,
        NotificationActionOpenChat,
        /**
         * Returned by both base click-action methods.
         */
        NotificationActionNone
    }

    /**
     * Despite the SUFFIX names, these are placed before the identifier. Identifier abc is stored
     * under notification_type_abc and notification_map_abc, and save and remove build the same two
     * keys.
     */
    public static final String NOTIFICATION_SAVE_ITEM_TYPE_SUFFIX_KEY = "notification_type_";
    public static final String NOTIFICATION_SAVE_ITEM_MAP_SUFFIX_KEY = "notification_map_";

    /**
     * These fields are shared by every subclass and are filled from the JSON keys named in the
     * annotations.
     */
    @SerializedName("identifier")
    public String identifier;
    @SerializedName("type")
    public String type;
    @SerializedName("created")
    public Date created;
    @SerializedName("pp_identifier")
    public String ppIdentifier;
    /**
     * A primitive flag, so it stays false when the JSON has no read key.
     */
    @SerializedName("read")
    public boolean read;

    // Default empty constructor
    public BaseNotification() {}

    // region Configuration Methods

    public NotificationType getNotificationTypeEnum() {
        // Each subclass overrides this with its own constant.
        return NotificationType.NotificationTypeUnknown;
    }

    public boolean isRead() { return this.read; }

    /**
     * The flag is set before saving so that the stored JSON already carries read as true. The save
     * uses apply, so the disk write is queued and this method returns before it completes.
     */
    public void setNotificationWasRead(final Context context) {
        this.read = true;
        saveNotificationItem(context);
    }

    public NotificationAction getClickAction() {
        return NotificationAction.NotificationActionNone;
    }

    public String getEventId() {
        return null;
    }

    public String getPhotoId() {
        return null;
    }

    public String getAccountId() {
        return null;
    }

    public String getAccountUsername() {
        // The base version returns an empty string rather than null, unlike the id getters.
        return "";
    }

    public NotificationAction getLeftImageClickAction() {
        return NotificationAction.NotificationActionNone;
    }

    /**
     * Static methods are not overridden; each subclass declares its own, and a call made through
     * this class yields an empty string.
     */
    public static String getNotificationType() {
        return "";
    }

    // endregion

    // region Shared Preferences Save and Remove Methods

    public void saveNotificationItem(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // The raw type string is kept under its own key, next to the full JSON, so it can be read
        // without parsing the stored object.
        editor.putString(NOTIFICATION_SAVE_ITEM_TYPE_SUFFIX_KEY + this.identifier, this.type);
        // Serializes the runtime object, so a subclass instance stores its own fields as well as
        // the shared ones.
        editor.putString(NOTIFICATION_SAVE_ITEM_MAP_SUFFIX_KEY + this.identifier, GsonUtil.toJson(this));
        // apply commits the edit to memory at once and writes it to disk in the background.
        editor.apply();
    }

    public void removeSavedNotificationItem(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Removes both keys written by saveNotificationItem; removing a key that is not stored has
        // no effect.
        editor.remove(NOTIFICATION_SAVE_ITEM_TYPE_SUFFIX_KEY + this.identifier);
        editor.remove(NOTIFICATION_SAVE_ITEM_MAP_SUFFIX_KEY + this.identifier);
        editor.apply();
    }

    // endregion

    // region Cell Configuration Methods

    public void configureViewHolderRow(final NotificationViewHolder viewHolder) {}

    // endregion
}
