/*
 * Pulls the local user's recent notification documents from Firestore and passes each one that the
 * NotificationCenter does not yet hold to it as a string map, then reports the outcome through
 * SyncNotificationsCallback. syncPushNotifications builds the document path from the REST server
 * address and the local user id, queries the "created" field for the last FILTER_DAYS days, and on
 * completion converts each document with firebaseNotificationMapToPushNotificationMap. One lazily
 * created shared instance keeps the two path keys, and every sync call overwrites them before
 * querying.
 */
package com.zennerix.data.datamanagers.firebase.notifications;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.zennerix.UserData;
import com.zennerix.data.datamanagers.firebase.FirebaseDataManager;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.notification.NotificationCenter;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotificationDataHandler
{
    /**
     * Used twice: as the suffix of the per-server top-level collection name and as the name of the
     * per-user subcollection.
     */
    private static String               NOTIFICATIONS_COLLECTION_KEY = "notifications";
    private static String               NOTIFICATIONS_CREATED_KEY    = "created";
    private static String               NOTIFICATIONS_USER_ID_KEY    = "user_id";

    // how many days back should we filter the notifications from?
    private static int                  FILTER_DAYS                  = 3;

    /**
     * Receives null when the query succeeded, even with no documents, and an error message when it
     * failed.
     */
    public interface SyncNotificationsCallback
    {
        public void onComplete(final String error);
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static NotificationDataHandler sharedInstance()
    {
        if (s_sharedInstance == null)
        {
            s_sharedInstance = new NotificationDataHandler();
        }
        return s_sharedInstance;
    }

    // base notifications key for this server
    private String                      m_baseNotificationsCollectionKey;

    // user specific notifications document key
    private String                      m_userNotificationsDocumentKey;

    /**
     * The query runs asynchronously, so this returns before any notification is delivered; context
     * is used inside the completion listener to reach NotificationCenter.
     */
    public void syncPushNotifications(final Context context,
                                      final SyncNotificationsCallback callback)
    {
        //  build the base notifications key using this backend's server address
        //      note: a.com == acom
        m_baseNotificationsCollectionKey = RestAPI.serverAddress().replace("/", "")
                .replace(".", "") + "_" + NOTIFICATIONS_COLLECTION_KEY;

        // local user specific notifications key, the actual document key is prefixed
        //  with the name "notif_"
        m_userNotificationsDocumentKey = "notif_" + UserData.getLocalUserId();

        // The path is <server key>_notifications / notif_<user id> / notifications, where the
        // server key drops every "/" and "." from the address, so an address "a.b/c" gives the top
        // collection "abc_notifications".
        CollectionReference notificationsCollection = FirebaseDataManager
                .getSharedInstance()
                .getFirestoreDatabase()
                .collection(m_baseNotificationsCollectionKey)
                .document(m_userNotificationsDocumentKey)
                .collection(NOTIFICATIONS_COLLECTION_KEY);

        // prepare the minimum date to query from, default: notifications dated within
        // the past three (3) days will be queried
        long currentDateInMilliSeconds = new Date().getTime();
        // The product is computed in int: 3 × 3600 × 24 × 1000 = 259,200,000 ms, which fits, while
        // any FILTER_DAYS above 24 would pass the int limit before being subtracted from the long.
        Date threeDaysDate = new Date(currentDateInMilliSeconds - FILTER_DAYS * 3600 * 24 * 1000);

        // create firestore query
        Query query = notificationsCollection
                .whereGreaterThanOrEqualTo(NOTIFICATIONS_CREATED_KEY, threeDaysDate);

        // asynchronously execute the query...
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>()
        {
            @Override
            public void onComplete(Task<QuerySnapshot> task)
            {
                // A successful query with zero documents falls to the else branch and only logs,
                // yet the callback below still reports success.
                if (task.isSuccessful() && task.getResult()!= null && task.getResult()
                        .getDocuments().size() > 0)
                {
                    List<DocumentSnapshot> result = task.getResult().getDocuments();

                    for (DocumentSnapshot document : result)
                    {
                        Map<String, Object> data = document.getData();

                        if (data != null)
                        {
                            // Documents without a non-empty pp_identifier are skipped, since that
                            // value is the key used to detect notifications already held.
                            final String ppIdentifier = (String) data.get("pp_identifier");
                            if (TextUtils.isEmpty(ppIdentifier))
                            {
                                Log.e(TAG, "Missing PP Identifier, skipping adding notification from firestore");
                                continue;
                            }

                            // Checking before forwarding keeps a notification received earlier, by
                            // push or a previous sync, from being added twice.
                            if (!NotificationCenter.sharedInstance(context)
                                    .doesNotificationExistWithPPIdentifier(ppIdentifier))
                            {
                                Map<String, String> pushMap = firebaseNotificationMapToPushNotificationMap(
                                        data);

                                NotificationCenter.sharedInstance(context)
                                        .onNotificationFromFirestoreReceived(context, pushMap);
                            }
                        }
                    }
                }
                else
                {
                    Log.w(TAG, "No Push Notifications retreived from Firestore");
                }

                // Runs after every document has been handed over, so the caller sees a finished
                // sync.
                callback.onComplete(task.isSuccessful() ? null
                        : "Failed to get push notifications from firestore");
            }
        });
    }

    // CONVERT firebase notification map to the same map used from push notifications

    private static Map<String, String> firebaseNotificationMapToPushNotificationMap(
                                                                                    final Map<String, Object> firebaseMap)
    {
        // Every value becomes a string: Strings are copied, Timestamps are formatted by
        // FormattingUtil.dateToNotificationTypeString, and anything else goes through
        // String.valueOf, so a null value becomes "null" and a number 5 becomes "5".
        Map<String, String> pushNotificationMap = new HashMap<>();

        final Iterator<Map.Entry<String, Object>> entries = firebaseMap.entrySet()
                .iterator();
        // An explicit Iterator lets each entry be removed from firebaseMap after it is copied, so
        // the caller's map is empty when this returns.
        while (entries.hasNext())
        {
            Map.Entry<String, Object> entry = entries.next();

            final String key = entry.getKey();
            final Object value = entry.getValue();

            if (value instanceof String)
            {
                pushNotificationMap.put(key, (String) value);
            }
            else if (value instanceof Timestamp)
            {
                Date date = ((Timestamp) value).toDate();
                pushNotificationMap.put(key, FormattingUtil.dateToNotificationTypeString(date));
            }
            else
            {
                pushNotificationMap.put(key, String.valueOf(value));
            }

            // clean
            entries.remove();
        }

        return pushNotificationMap;
    }

    // PRIVATE CLASS MEMBERS

    private static NotificationDataHandler s_sharedInstance;
    private static final String         TAG = "NotificationDataHandler";
}
