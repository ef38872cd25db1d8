/*
 * Keeps the signed-in user's in-app notification list in memory, saves it to SharedPreferences,
 * and registers or removes the device's Firebase push token with the backend. Incoming push or
 * Firestore payloads are checked against the local user id, turned into typed notifications by
 * NotificationHelperUtil, and handed to addNotificationItem. That method stores each item keyed by
 * ppIdentifier, raises the unread count, saves the list and posts bus events on the main thread.
 * The map and unread count are shared state guarded by m_syncObject, and the single instance loads
 * saved items once in its constructor. The token methods are static and report through callbacks,
 * where a null argument means success and a string describes the failure.
 */
package com.zennerix.util.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.reflect.TypeToken;
import com.zennerix.ZenneRixApp;
import com.zennerix.UserData;
import com.zennerix.busevents.notification_events.UserNotificationAddedEvent;
import com.zennerix.busevents.notification_events.UserNotificationsUpdatedEvent;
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
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single holder of the notification list; instance methods assume the constructor has already
 * built the map through loadNotifications.
 */
public class NotificationCenter {

    // region - Private Vars
    private static final String TAG = "NotificationCenter";
    /**
     * Created by the first sharedInstance call and never cleared by this class, so the saved list
     * is loaded from preferences only once.
     */
    private static NotificationCenter s_sharedInstance = null;

    /**
     * Payload key whose value must equal the local user id, otherwise the incoming payload is
     * dropped.
     */
    private static final String PPNC_TARGET_ID_KEY = "target_id";

    /**
     * Keyed by ppIdentifier, which addNotificationItem fills from identifier when empty;
     * loadNotifications creates this map, so it is null until the constructor has run.
     */
    private 				Map<String, BaseNotification>   m_notifications;
    /**
     * Raised once per added item and once per unread item loaded; setNotificationsRead and
     * loadNotifications set it back to zero.
     */
    private 				int                             m_unreadNotificationCount;
    /**
     * Lock shared by every method that reads or changes m_notifications, plus the save and load
     * steps, so a save sees a consistent list.
     */
    private final			Object							m_syncObject                                    = new Object();

    /**
     * Name of the SharedPreferences file that holds both the identifier list and the per-item type
     * and data entries read in loadNotifications.
     */
    public static final 	String                          NOTIFICATION_SAVE_ITEM_PREFERENCE               = "notifications";
    /**
     * Holds a JSON array of identifiers; each identifier also selects the keys
     * "notification_type_" plus id and "notification_map_" plus id for that item's saved data.
     */
    private static final 	String                          NOTIFICATION_SAVE_ITEM_IDS_KEY                  = "notification_ids";
    // endregion

    // region - Public Interfaces
    public interface RegisterPushTokenCallback {
        /**
         * errorOrNull is null when the backend accepted the token, otherwise a short message
         * naming the step that failed.
         */
        void onPushTokenRegistered(final String errorOrNull);
    }

    public interface DeletePushTokenCallback {
        /**
         * Same convention as registration: null on success, a message otherwise.
         */
        void onPushTokenDeleted(final String errorOrNull);
    }
    // endregion

    // region - Public Functions
    public static NotificationCenter sharedInstance(final Context appContext) {
        // Later calls return the existing instance and ignore their context argument.
        if (s_sharedInstance == null) {
            s_sharedInstance = new NotificationCenter(appContext);
        }

        return s_sharedInstance;
    }

    /**
     * Needs a logged-in account, then asks Firebase for the install instance id asynchronously and
     * sends both the token and that id to the backend; each branch shown calls the callback at
     * most once.
     */
    public static void registerNotificationTokenWithBackend(final String notificationToken, final RegisterPushTokenCallback callback) {
        // Checked before any Firebase work so a logged-out caller gets an immediate "Not logged
        // in" answer.
        if (UserData.getUserAccount() == null || TextUtils.isEmpty(UserData.getAuthenticationToken())) {
            if (null != callback) {
                callback.onPushTokenRegistered("Not logged in");
            }
            return ;
        }

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                // The instance id is sent with the token, so a failed task, a null result or an
                // empty id ends the call here.
                if (!task.isSuccessful() || task.getResult() == null || TextUtils.isEmpty(task.getResult().getId())) {
                    Log.e(TAG, "Failed to get install instance id in order to register push token");
                    if (callback != null) {
                        callback.onPushTokenRegistered("Failed to get instance id");
                    }
                    return;
                }

                // Fails only when both the caller's token and Firebase's token are empty; either
                // one alone is enough to continue.
                if (TextUtils.isEmpty(notificationToken) && TextUtils.isEmpty(task.getResult().getToken())) {
                    Log.e(TAG, "Failed to get firebase notification token order to register push token");
                    if (callback != null) {
                        callback.onPushTokenRegistered("Notification push token not provided");
                    }
                    return;
                }

                // The caller's token is used unless it is null; for example, a null argument with
                // a Firebase token "t1" registers "t1".
                final String token = (notificationToken == null) ? task.getResult().getToken() : notificationToken;
                // The backend answer arrives through RetrofitCallback, which splits it into
                // success and failure below.
                RestAPI.registerFirebasePushToken(token, task.getResult().getId(), new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
                    @Override
                    public void success(Responses.BaseResponse response) {
                        Log.i(TAG, "Notification token successfully registered");
                        if (callback != null) {
                            callback.onPushTokenRegistered(null);
                        }
                    }

                    @Override
                    public void failure() {
                        Log.e(TAG, "Notification token failed to register");
                        if (callback != null) {
                            callback.onPushTokenRegistered("Failed token register call");
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirrors the registration flow, but sends the user's auth token with the delete request.
     */
    public static void deleteNotificationTokenFromBackend(final String notificationToken, final DeletePushTokenCallback callback) {
        if (UserData.getUserAccount() == null || TextUtils.isEmpty(UserData.getAuthenticationToken())) {
            if (null != callback) {
                callback.onPushTokenDeleted("Not logged in");
            }
            return ;
        }

        // Read before the asynchronous Firebase call so the delete request uses the auth token
        // current at call time, even if user data changes before the task completes.
        final String userAuthToken = UserData.getAuthenticationToken();
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful() || task.getResult() == null || TextUtils.isEmpty(task.getResult().getId())) {
                    Log.e(TAG, "Failed to get install instance id in order to register push token");
                    if (callback != null) {
                        callback.onPushTokenDeleted("Failed to get instance id");
                    }
                    return;
                }

                // As in registration, the request goes ahead when either the argument or the
                // Firebase token is non-empty.
                if (TextUtils.isEmpty(notificationToken) && TextUtils.isEmpty(task.getResult().getToken())) {
                    Log.e(TAG, "Failed to get firebase notification token order to register push token");
                    if (callback != null) {
                        callback.onPushTokenDeleted("Notification token not provided");
                    }
                    return;
                }

                // Same choice as registration: a non-null argument takes precedence over the
                // Firebase token.
                final String token = (notificationToken == null) ? task.getResult().getToken() : notificationToken;
                RestAPI.deleteFirebasePushToken(userAuthToken, token, task.getResult().getId(), new RetrofitCallback<Responses.BaseResponse>(ZenneRixApp.getAppContext()) {
                    @Override
                    public void success(Responses.BaseResponse response) {
                        Log.i(TAG, "Notification token successfully deleted");
                        if (callback != null) {
                            callback.onPushTokenDeleted(null);
                        }
                    }

                    @Override
                    public void failure() {
                        Log.e(TAG, "Notification token failed to delete");
                        if (callback != null) {
                            callback.onPushTokenDeleted("Failed token delete call");
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes each item's own saved entry first, while the items are still in the map, then
     * empties the map and writes the now empty identifier list.
     */
    public void clearAllNotifications(final Context context) {
        synchronized (m_syncObject) {
            for (BaseNotification notification : m_notifications.values()) {
                notification.removeSavedNotificationItem(context);
            }

            m_notifications.clear();
        }

        // Called after the lock is released; saveNotifications takes the same lock again itself.
        saveNotifications(context);
    }

    /**
     * Marks every stored item read through its own setNotificationWasRead and zeroes the unread
     * count under the lock.
     */
    public void setNotificationsRead(final Context context) {
        synchronized (m_syncObject) {
            for (BaseNotification notification : m_notifications.values()) {
                notification.setNotificationWasRead(context);
            }

            m_unreadNotificationCount = 0;
        }

        // Fire off an event letting all interested parties know the notification items have been updated
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Subscribers are notified on the main thread, so any UI work they do in response
                // runs there.
                BusProvider.get().post(new UserNotificationsUpdatedEvent());
            }
        });
    }

    /**
     * Returns a new list sorted newest first; the caller may reorder or change it without
     * affecting the stored map.
     */
    public ArrayList<BaseNotification> getNotifications() {
        synchronized (m_syncObject) {
            ArrayList<BaseNotification> notifications = new ArrayList<>(m_notifications.values());
            notifications.sort(new Comparator<BaseNotification>() {
                @Override
                public int compare(BaseNotification t1, BaseNotification t2) {
                    // Items without a created value sort after all dated items; for example dates
                    // 5, null and 9 sort to 9, 5, null.
                    if (t1.created == null && t2.created == null) {
                        return 0;
                    } else if (t1.created == null) {
                        return 1;
                    } else if (t2.created == null) {
                        return -1;
                    }

                    // Arguments are swapped so later dates come first, giving descending order.
                    return t2.created.compareTo(t1.created);
                }
            });

            return notifications;
        }
    }

    /**
     * Looks up by map key only, so it matches ppIdentifier values, and returns false while the map
     * is still null.
     */
    public boolean doesNotificationExistWithPPIdentifier(final String ppIdentifier) {
        synchronized (m_syncObject) {
            return (m_notifications != null && m_notifications.containsKey(ppIdentifier));
        }
    }

    /**
     * Read without taking m_syncObject.
     */
    public int getUnreadNotificationsCount() { return m_unreadNotificationCount; }

    /**
     * Inserts a new item unless its identifier or ppIdentifier is already a key, then saves and
     * notifies listeners.
     */
    public void addNotificationItem(final Context context, final BaseNotification item) {
        synchronized (m_syncObject) {
            // Both ids are checked because the key may be either one; an item with empty
            // ppIdentifier and identifier "n1" is rejected when "n1" is already stored.
            if (m_notifications.containsKey(item.identifier) || m_notifications.containsKey(item.ppIdentifier)) {
                Log.i(TAG, "Notification with Id already in list");
                return ;
            }
            // Filled in before the put so the item is stored under a non-empty key and the saved
            // copy carries that same value.
            if (TextUtils.isEmpty(item.ppIdentifier)) {
                item.ppIdentifier = item.identifier;
            }

            m_unreadNotificationCount++;
            m_notifications.put(item.ppIdentifier, item);
        }
        // Writes the whole list, including the new item, to preferences once the in-memory update
        // is complete.
        saveNotifications(context);

        // Fire off an event letting all interested parties know the notification items have been updated
        ThreadUtil.executeOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The list-updated event is posted before the added event, which carries the new
                // item to subscribers.
                BusProvider.get().post(new UserNotificationsUpdatedEvent());
                BusProvider.get().post(new UserNotificationAddedEvent(item));
            }
        });
    }

    /**
     * Handles a push payload: drops it unless it targets the local user, then converts and adds
     * it.
     */
    public void onNotificationPayloadReceived(final Context context, final Map<String, String> payload) {
        String userId = UserData.getLocalUserId();
        // A missing local user id, a missing target key or a different target id each lead to the
        // discard branch.
        if (TextUtils.isEmpty(userId) || !payload.containsKey(PPNC_TARGET_ID_KEY) || !userId.equals(payload.get(PPNC_TARGET_ID_KEY))) {
            Log.i(TAG, "Discarding Push notification, for invalid user");
            return ;
        }
        Log.i(TAG, "Received Push Notification for local user");

        // Conversion runs in two steps; a null result from either step drops the payload without
        // adding anything.
        Map<String, String> processedPayload = NotificationHelperUtil.convertPushDataToNotificationMap(payload);
        BaseNotification notification = (processedPayload != null) ? NotificationHelperUtil.notificationFromPushData(processedPayload) : null;
        if (notification != null) {
            addNotificationItem(context, notification);
        }
    }

    /**
     * Follows exactly the same checks and conversion as onNotificationPayloadReceived, only the
     * log text differs.
     */
    public void onNotificationFromFirestoreReceived(final Context context, final Map<String, String> payload) {
        String userId = UserData.getLocalUserId();
        if (TextUtils.isEmpty(userId) || !payload.containsKey(PPNC_TARGET_ID_KEY) || !userId.equals(payload.get(PPNC_TARGET_ID_KEY))) {
            Log.i(TAG, "Discarding Push notification, for invalid user");
            return ;
        }
        Log.i(TAG, "Received Push Notification from Firestore");

        Map<String, String> processedPayload = NotificationHelperUtil.convertPushDataToNotificationMap(payload);
        BaseNotification notification = (processedPayload != null) ? NotificationHelperUtil.notificationFromPushData(processedPayload) : null;
        if (notification != null) {
            addNotificationItem(context, notification);
        }
    }
    // endregion

    // region - Private Functions
    private NotificationCenter(final Context appContext) {
        // Loading in the constructor means sharedInstance returns an instance whose map and unread
        // count already reflect saved data.
        loadNotifications(appContext);
    }

    /**
     * Rebuilds the map and unread count from preferences: reads the identifier list, then each
     * item's type and data, and creates the matching notification class.
     */
    private void loadNotifications(final Context appContext) {
        synchronized (m_syncObject) {
            // State is reset first, so an empty or unreadable save leaves an empty map with zero
            // unread.
            m_unreadNotificationCount = 0;
            m_notifications = new HashMap<>();

            // Reads from ZenneRixApp's application context; the appContext parameter is not used
            // in this method.
            SharedPreferences sharedPreferences = ZenneRixApp.getAppContext().getSharedPreferences(NOTIFICATION_SAVE_ITEM_PREFERENCE, Context.MODE_PRIVATE);
            String jsonList = sharedPreferences.getString(NOTIFICATION_SAVE_ITEM_IDS_KEY, "");
            if (TextUtils.isEmpty(jsonList)) {
                return;
            }

            // Parses the JSON array of identifiers; a null or empty result returns with the empty
            // map.
            ArrayList<String> itemIds = (ArrayList<String>) GsonUtil.fromJson(jsonList, new TypeToken<ArrayList<String>>() {}.getType());
            if (itemIds == null || itemIds.size() <= 0) {
                return;
            }

            // Each identifier forms two keys; identifier "abc" reads "notification_type_abc" and
            // "notification_map_abc".
            for (String lifetimeVal : itemIds) {
                String typeString = "notification_type_" + lifetimeVal;
                String dataString = "notification_map_" + lifetimeVal;
                String type = sharedPreferences.getString(typeString, "");
                String data = sharedPreferences.getString(dataString, "");

                // Items missing either the type or the data entry are skipped rather than failing
                // the whole load.
                if (TextUtils.isEmpty(type) || TextUtils.isEmpty(data)) {
                    continue;
                }

                // Each branch compares the saved type with a notification class's type string and
                // calls that class's factory; a type matching no branch leaves null.
                BaseNotification notification = null;
                if (type.equals(LikePhotoNotification.getNotificationType())) {
                    notification = LikePhotoNotification.likePhotoNotificationFromData(data);
                } else if (type.equals(LikeEventNotification.getNotificationType())) {
                    notification = LikeEventNotification.likeEventNotificationFromData(data);
                } else if (type.equals(CommentPhotoNotification.getNotificationType())) {
                    notification = CommentPhotoNotification.commentPhotoNotificationFromData(data);
                } else if (type.equals(CommentEventNotification.getNotificationType())) {
                    notification = CommentEventNotification.commentEventNotificationFromData(data);
                } else if (type.equals(SharedPhotoNotification.getNotificationType())) {
                    notification = SharedPhotoNotification.sharedPhotoNotificationFromData(data);
                } else if (type.equals(SharedEventNotification.getNotificationType())) {
                    notification = SharedEventNotification.sharedEventNotificationFromData(data);
                } else if (type.equals(InviteToEventNotification.getNotificationType())) {
                    notification = InviteToEventNotification.inviteToEventNotificationFromData(data);
                } else if (type.equals(FollowedNotification.getNotificationType())) {
                    notification = FollowedNotification.followedNotificationFromData(data);
                } else if (type.equals(CalberelPickUpNotification.getNotificationType())) {
                    notification = CalberelPickUpNotification.calberelPickUpNotificationFromData(data);
                } else if (type.equals(RecommendedEventNotification.getNotificationType())) {
                    notification = RecommendedEventNotification.recommendedEventNotificationFromData(data);
                } else if (type.equals(SetProfilePhotoNotification.getNotificationType())) {
                    notification = SetProfilePhotoNotification.setProfilePhotoNotificationFromData(data);
                } else if (type.equals(InviteFriendsNotification.getNotificationType())) {
                    notification = InviteFriendsNotification.inviteFriendsNotificationFromData(data);
                } else if (type.equals(ExtendEventNotification.getNotificationType())) {
                    notification = ExtendEventNotification.extendEventNotificationFromData(data);
                } else if (type.equals(PhotoFlaggedNotification.getNotificationType())) {
                    notification = PhotoFlaggedNotification.photoFlaggedNotificationFromData(data);
                } else if (type.equals(NewChatNotification.getNotificationType())) {
                    notification = NewChatNotification.newChatNotificationFromData(data);
                } else if (type.equals(AddedToMyStoryNotification.getNotificationType())) {
                    notification = AddedToMyStoryNotification.addedToMyStoryNotificationFromData(data);
                } else if (type.equals(InvitedToTellStoryNotification.getNotificationType())) {
                    notification = InvitedToTellStoryNotification.invitedToTellStoryNotificationFromData(data);
                } else if (type.equals(CreatedEventStoryNotification.getNotificationType())) {
                    notification = CreatedEventStoryNotification.createdEventStoryNotificationFromData(data);
                } else if (type.equals(StoryDeclinedNotification.getNotificationType())) {
                    notification = StoryDeclinedNotification.storyDeclinedNotificationFromData(data);
                }

                // Unknown types and data the factory could not turn into an item are skipped here.
                if (notification == null) {
                    continue;
                }

                // Stored under the rebuilt item's ppIdentifier, the same key addNotificationItem
                // uses.
                m_notifications.put(notification.ppIdentifier, notification);

                // Only items still marked unread add to the count, so a reload keeps the badge
                // total for unread items.
                if (!notification.read) {
                    m_unreadNotificationCount++;
                }
            }
        }
    }

    /**
     * Writes the identifier list under NOTIFICATION_SAVE_ITEM_IDS_KEY and asks each listed item to
     * save its own entry.
     */
    private void saveNotifications(final Context appContext) {
        synchronized (m_syncObject) {
            SharedPreferences.Editor editor = ZenneRixApp.getAppContext().getSharedPreferences(NOTIFICATION_SAVE_ITEM_PREFERENCE, Context.MODE_PRIVATE).edit();

            List<String> itemIds = new ArrayList<>();
            for (BaseNotification notification : m_notifications.values()) {
                String identifier = notification.identifier;
                // Items with an empty identifier are neither listed nor saved, so they are not
                // restored by loadNotifications.
                if (TextUtils.isEmpty(identifier)) {
                    continue;
                }

                itemIds.add(identifier);
                // Each item writes its own data using the passed context, separate from the
                // identifier list below.
                notification.saveNotificationItem(appContext);
            }

            // Replaces the whole stored list at once; apply queues the write without waiting for
            // it to reach disk.
            editor.putString(NOTIFICATION_SAVE_ITEM_IDS_KEY, GsonUtil.toJson(itemIds));
            editor.apply();
        }
    }
    // endregion
}
