/*
 * Turns the string key/value data of a push message into typed notification objects.
 * convertPushDataToNotificationMap copies a fixed set of keys into a fresh map, and gives up when
 * no identifier is found. notificationFromPushData reads the "type" value, resolves it through
 * NOTIFICATION_TYPE_VALUES via notificationTypeFromValue, serializes the whole map to JSON with
 * GsonUtil, and passes that JSON to the factory of the matching notification class. The only
 * shared state is the static type map, filled once when the class loads. Neither method calls the
 * other, so the caller decides whether to filter the data before building a notification.
 */
package com.zennerix.util.notification;

import android.text.TextUtils;
import android.util.Log;

import com.zennerix.model.notifications.AddedToMyStoryNotification;
import com.zennerix.model.notifications.BaseNotification;
import com.zennerix.model.notifications.CommentEventNotification;
import com.zennerix.model.notifications.CommentPhotoNotification;
import com.zennerix.model.notifications.CreatedEventStoryNotification;
import com.zennerix.model.notifications.ExtendEventNotification;
import com.zennerix.model.notifications.FollowedNotification;
import com.zennerix.model.notifications.InviteFriendsNotification;
import com.zennerix.model.notifications.InviteToEventNotification;
import com.zennerix.model.notifications.InvitedToTellStoryNotification;
import com.zennerix.model.notifications.LikeEventNotification;
import com.zennerix.model.notifications.LikePhotoNotification;
import com.zennerix.model.notifications.NewChatNotification;
import com.zennerix.model.notifications.PhotoFlaggedNotification;
import com.zennerix.model.notifications.RecommendedEventNotification;
import com.zennerix.model.notifications.SetProfilePhotoNotification;
import com.zennerix.model.notifications.SharedEventNotification;
import com.zennerix.model.notifications.SharedPhotoNotification;
import com.zennerix.model.notifications.StoryDeclinedNotification;
import com.zennerix.model.notifications.CalberelPickUpNotification;
import com.zennerix.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NotificationHelperUtil {

	/**
	 * Log tag for the unknown-type error in notificationFromPushData.
	 */
	private static final String TAG                          = NotificationHelperUtil.class.getSimpleName();

	// Identifier
	public static final String PPGCNNOTIFICATION_IDENTIFIER_KEY = "gcm.message_id";
	/**
	 * Fallback source of the identifier when the push data has no "gcm.message_id" key. It is also
	 * the output key under which convertPushDataToNotificationMap stores the identifier, whichever
	 * input key supplied it.
	 */
	public static final String PUSH_NOTIFICATION_KEY_IDENTIFIER = "identifier";

	public static final String PUSH_NOTIFICATION_KEY_PP_IDENTIFIER   = "pp_identifier";
	/**
	 * Same string as PUSH_NOTIFICATION_KEY_TYPE. Both methods here read and write the type through
	 * this constant.
	 */
	public static final String PPNC_KEY_TYPE                         = "type";
	/**
	 * Each key from here down is copied unchanged by convertPushDataToNotificationMap when its
	 * value is present and non-empty, so input and output share the same key strings.
	 */
	public static final String PUSH_NOTIFICATION_KEY_CREATED         = "created";
	public static final String PUSH_NOTIFICATION_KEY_ACCOUNT_ID      = "account_id";
	public static final String PUSH_NOTIFICATION_KEY_ACCOUNT_USERNAME    = "account_username";
	public static final String PUSH_NOTIFICATION_KEY_ACCOUNT_PROFILE_PIC = "account_profile_pic";
	public static final String PUSH_NOTIFICATION_KEY_PHOTO_ID        = "photo_id";
	public static final String PUSH_NOTIFICATION_KEY_EVENT_ID        = "event_id";
	public static final String PUSH_NOTIFICATION_KEY_EVENT_NAME      = "event_name";
	public static final String PUSH_NOTIFICATION_KEY_COMMENT_ID      = "comment_id";
	public static final String PUSH_NOTIFICATION_KEY_COMMENT         = "comment";
	public static final String PUSH_NOTIFICATION_KEY_STORE_ID        = "store_id";
	public static final String PUSH_NOTIFICATION_KEY_STORE_LAT       = "store_lat";
	public static final String PUSH_NOTIFICATION_KEY_STORE_LON       = "store_lon";
	/**
	 * These wire names start with "address_", not "store_". Match payloads by the string value
	 * rather than by the constant name.
	 */
	public static final String PUSH_NOTIFICATION_KEY_STORE_ADDRESS_FORMATTED = "address_formatted";
	public static final String PUSH_NOTIFICATION_KEY_STORE_STREET_NUMBER     = "address_street_number";
	public static final String PUSH_NOTIFICATION_KEY_STORE_STREET            = "address_street";
	public static final String PUSH_NOTIFICATION_KEY_STORE_CITY              = "address_city";
	public static final String PUSH_NOTIFICATION_KEY_STORE_STATE             = "address_state";
	public static final String PUSH_NOTIFICATION_KEY_STORE_ZIP               = "address_zip";
	public static final String PUSH_NOTIFICATION_KEY_STORE_COUNTRY           = "address_country";
	public static final String PUSH_NOTIFICATION_KEY_SHARE_TYPE      = "share_type";
	public static final String PUSH_NOTIFICATION_KEY_FLAG_REASON     = "reason";
	public static final String PUSH_NOTIFICATION_KEY_PHOTO_URL       = "photo_url";
	public static final String PUSH_NOTIFICATION_KEY_EVENT_COVER_URL = "event_cover_url";
	public static final String PUSH_NOTIFICATION_KEY_IS_FOLLOWING    = "is_following";
	public static final String PUSH_NOTIFICATION_KEY_EVENT_END       = "event_end";
	public static final String PUSH_NOTIFICATION_KEY_PHOTO_TYPE      = "photo_type";
	public static final String PUSH_NOTIFICATION_KEY_MESSAGE         = "message";
	public static final String PUSH_NOTIFICATION_KEY_STORY_TYPE      = "story_type";
	/**
	 * Holds the same "type" value as PPNC_KEY_TYPE and is not read inside this class.
	 */
	public static final String PUSH_NOTIFICATION_KEY_TYPE            = "type";


	// Types
	public static final Map<String, BaseNotification.NotificationType> NOTIFICATION_TYPE_VALUES = new HashMap<String, BaseNotification.NotificationType>() {{
		// Keys must match the wire value exactly and case-sensitively, so "Like_Photo" or a value
		// with a trailing space resolves to NotificationTypeUnknown. A new type needs an entry
		// here and a case in notificationFromPushData; an enum constant without a case falls to
		// default and yields null.
		put("like_photo", BaseNotification.NotificationType.NotificationTypeLikePhoto);
		put("like_event", BaseNotification.NotificationType.NotificationTypeLikeEvent);
		put("comment_photo", BaseNotification.NotificationType.NotificationTypeCommentPhoto);
		put("comment_event", BaseNotification.NotificationType.NotificationTypeCommentEvent);
		put("shared_photo", BaseNotification.NotificationType.NotificationTypeSharedPhoto);
		put("shared_event", BaseNotification.NotificationType.NotificationTypeSharedEvent);
		put("invite_to_event", BaseNotification.NotificationType.NotificationTypeInviteToEvent);
		put("followed", BaseNotification.NotificationType.NotificationTypeFollowed);
		put("calberel_pick_up", BaseNotification.NotificationType.NotificationTypeCalberelPickUp);
		put("recommended_event", BaseNotification.NotificationType.NotificationTypeRecommendedEvent);
		put("set_profile_photo", BaseNotification.NotificationType.NotificationTypeSetProfilePhoto);
		put("invite_friends", BaseNotification.NotificationType.NotificationTypeInviteFriends);
		put("extend_event", BaseNotification.NotificationType.NotificationTypeExtendEvent);
		put("photo_flagged", BaseNotification.NotificationType.NotificationTypePhotoFlagged);
		// The wire value "new_chat_message" maps to NotificationTypeNewChat, and "added_mystory"
		// below maps to NotificationTypeAddMyStory. Wire strings and enum names do not line up
		// word for word.
		put("new_chat_message", BaseNotification.NotificationType.NotificationTypeNewChat);
		put("added_mystory", BaseNotification.NotificationType.NotificationTypeAddMyStory);
		put("invite_tell_story", BaseNotification.NotificationType.NotificationTypeInvitedToTellStory);
		put("created_event_story", BaseNotification.NotificationType.NotificationTypeCreatedEventStory);
		put("story_declined", BaseNotification.NotificationType.NotificationTypeStoryDeclined);
	}};


	/**
	 * Picks a factory by the "type" value and hands it the entire push map as JSON, so each
	 * factory parses only the fields it needs. For example, {"type":"followed","identifier":"x"}
	 * reaches FollowedNotification.followedNotificationFromData. A missing, unmapped or unhandled
	 * type returns null. pushData itself must not be null, because pushData.get would throw.
	 */
	public static BaseNotification notificationFromPushData(final Map<String, String> pushData) {

		// With the map as filled above, this never yields null. That matters because switching on
		// a null enum throws NullPointerException.
		BaseNotification.NotificationType notificationType = notificationTypeFromValue(pushData.get(PPNC_KEY_TYPE));

		// Serialized once before the switch, including keys the chosen type ignores. The same JSON
		// is built even when the type turns out to be unknown.
		String notificationJson = GsonUtil.toJson(pushData);
		BaseNotification resultNotification;

		// Each case maps one enum constant to one static factory on the matching notification
		// class. The factories return whatever they parse from the JSON.
		switch (notificationType) {
			case NotificationTypeLikePhoto:
				resultNotification = LikePhotoNotification.likePhotoNotificationFromData(notificationJson);
				break;
			case NotificationTypeLikeEvent:
				resultNotification = LikeEventNotification.likeEventNotificationFromData(notificationJson);
				break;
			case NotificationTypeCommentPhoto:
				resultNotification = CommentPhotoNotification.commentPhotoNotificationFromData(notificationJson);
				break;
			case NotificationTypeCommentEvent:
				resultNotification = CommentEventNotification.commentEventNotificationFromData(notificationJson);
				break;
			case NotificationTypeSharedPhoto:
				resultNotification = SharedPhotoNotification.sharedPhotoNotificationFromData(notificationJson);
				break;
			case NotificationTypeSharedEvent:
				resultNotification = SharedEventNotification.sharedEventNotificationFromData(notificationJson);
				break;
			case NotificationTypeInviteToEvent:
				resultNotification = InviteToEventNotification.inviteToEventNotificationFromData(notificationJson);
				break;
			case NotificationTypeFollowed:
				resultNotification = FollowedNotification.followedNotificationFromData(notificationJson);
				break;
			case NotificationTypeCalberelPickUp:
				resultNotification = CalberelPickUpNotification.calberelPickUpNotificationFromData(notificationJson);
				break;
			case NotificationTypeRecommendedEvent:
				resultNotification = RecommendedEventNotification.recommendedEventNotificationFromData(notificationJson);
				break;
			case NotificationTypeSetProfilePhoto:
				resultNotification = SetProfilePhotoNotification.setProfilePhotoNotificationFromData(notificationJson);
				break;
			case NotificationTypeInviteFriends:
				resultNotification = InviteFriendsNotification.inviteFriendsNotificationFromData(notificationJson);
				break;
			case NotificationTypeExtendEvent:
				resultNotification = ExtendEventNotification.extendEventNotificationFromData(notificationJson);
				break;
			case NotificationTypePhotoFlagged:
				resultNotification = PhotoFlaggedNotification.photoFlaggedNotificationFromData(notificationJson);
				break;
			case NotificationTypeNewChat:
				resultNotification = NewChatNotification.newChatNotificationFromData(notificationJson);
				break;
			case NotificationTypeAddMyStory:
				resultNotification = AddedToMyStoryNotification.addedToMyStoryNotificationFromData(notificationJson);
				break;
			case NotificationTypeInvitedToTellStory:
				resultNotification = InvitedToTellStoryNotification.invitedToTellStoryNotificationFromData(notificationJson);
				break;
			case NotificationTypeCreatedEventStory:
				resultNotification = CreatedEventStoryNotification.createdEventStoryNotificationFromData(notificationJson);
				break;
			case NotificationTypeStoryDeclined:
				resultNotification = StoryDeclinedNotification.storyDeclinedNotificationFromData(notificationJson);
				break;
			// Only this path logs anything. The caller still receives null and must check for it.
			case NotificationTypeUnknown:
				Log.e(TAG, "Unknown notification type");
				resultNotification = null;
				break;
			// Any NotificationType constant without its own case above lands here and returns null
			// silently, with no log line.
			default:
				resultNotification = null;
				break;
		}

		return resultNotification;
	}

	/**
	 * Resolves a wire type string to its enum constant. For example, "like_photo" gives
	 * NotificationTypeLikePhoto, while null, "" or an unlisted string gives
	 * NotificationTypeUnknown. The null check runs before the map is touched, so a null argument
	 * never reaches the lookup.
	 */
	public static BaseNotification.NotificationType notificationTypeFromValue(final String type) {

		if (type != null && NOTIFICATION_TYPE_VALUES.containsKey(type)) {
			return NOTIFICATION_TYPE_VALUES.get(type);
		}
		return BaseNotification.NotificationType.NotificationTypeUnknown;
	}

	/**
	 * Builds a new map holding only the identifier, the type and the listed keys whose values are
	 * non-empty; pushData itself is left unchanged. For example,
	 * {"gcm.message_id":"m1","type":"followed","account_id":"7","comment":""} becomes
	 * {"identifier":"m1","type":"followed","account_id":"7"}. Keys outside the list are dropped.
	 * Returns null when no identifier can be found.
	 */
	public static Map<String, String> convertPushDataToNotificationMap(final Map<String, String> pushData) {
		Map<String, String> newDataObj = new HashMap<>();

		String identifier;
		// "gcm.message_id" wins whenever the key exists, even if its value is empty. In that case
		// the "identifier" key is never consulted, and the method returns null below.
		if (pushData.containsKey(PPGCNNOTIFICATION_IDENTIFIER_KEY)) {
			identifier = pushData.get(PPGCNNOTIFICATION_IDENTIFIER_KEY);
		} else {
			identifier = pushData.get(PUSH_NOTIFICATION_KEY_IDENTIFIER);
		}

		// A null or empty identifier returns null rather than a partial map, so callers must
		// handle null.
		if (TextUtils.isEmpty(identifier)) {
			return null;
		} else {

			String type = pushData.get(PPNC_KEY_TYPE);

			newDataObj.put(PUSH_NOTIFICATION_KEY_IDENTIFIER, identifier);
			// The type key is always present in the output. A missing type is stored as "", which
			// notificationTypeFromValue later resolves to NotificationTypeUnknown.
			newDataObj.put(PPNC_KEY_TYPE, type == null ? "" : type);

			String keyValue;
			// Every block from here on follows one rule: read the key, skip it if null or empty,
			// otherwise copy it under the same key. The blocks do not depend on each other, so
			// their order does not affect the result.
			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_CREATED);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_CREATED, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_PP_IDENTIFIER);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_PP_IDENTIFIER, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_ACCOUNT_ID);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_ACCOUNT_ID, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_ACCOUNT_USERNAME);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_ACCOUNT_USERNAME, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_ACCOUNT_PROFILE_PIC);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_ACCOUNT_PROFILE_PIC, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_PHOTO_ID);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_PHOTO_ID, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_EVENT_ID);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_EVENT_ID, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_EVENT_NAME);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_EVENT_NAME, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_COMMENT_ID);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_COMMENT_ID, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_COMMENT);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_COMMENT, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_SHARE_TYPE);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_SHARE_TYPE, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_ID);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_ID, keyValue);
			}

			// Coordinates are copied as text without parsing or range checks, so a malformed value
			// passes through unchanged.
			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_LAT);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_LAT, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_LON);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_LON, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_ADDRESS_FORMATTED);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_ADDRESS_FORMATTED, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_STREET_NUMBER);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_STREET_NUMBER, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_STREET);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_STREET, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_CITY);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_CITY, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_STATE);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_STATE, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_ZIP);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_ZIP, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORE_COUNTRY);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORE_COUNTRY, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_FLAG_REASON);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_FLAG_REASON, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_PHOTO_URL);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_PHOTO_URL, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_EVENT_COVER_URL);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_EVENT_COVER_URL, keyValue);
			}

			// Kept as the raw string (for example "true"). Interpreting it is left to whatever
			// reads the map.
			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_IS_FOLLOWING);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_IS_FOLLOWING, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_EVENT_END);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_EVENT_END, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_PHOTO_TYPE);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_PHOTO_TYPE, keyValue);
			}

			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_MESSAGE);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_MESSAGE, keyValue);
			}

			// This is the last copied field. The "type" entry is not copied again here because it
			// was already set above from the same key.
			keyValue = pushData.get(PUSH_NOTIFICATION_KEY_STORY_TYPE);
			if (!TextUtils.isEmpty(keyValue)) {
				newDataObj.put(PUSH_NOTIFICATION_KEY_STORY_TYPE, keyValue);
			}

			// The result is a plain HashMap, so its iteration order does not follow the order in
			// which the keys were added.
			return newDataObj;
		}
	}
}
