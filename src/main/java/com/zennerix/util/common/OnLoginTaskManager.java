/*
 * Runs the post-login chain of tasks and reports its end through one LoginTasksCallback.
 * registerNotificationTokenAndLoadChats sends a stored Firebase push token to the backend when one
 * exists, then calls loadRecentChats; that authenticates with Firebase if needed, triggers loading
 * of recent messages and hands on to syncPushNotificationsWithFirestore, which syncs notifications
 * and marks the local user active. The callback receives null or an error string from the sync, or
 * a fixed message when Firebase authentication fails. Each step can also be called alone, and each
 * checks authentication itself.
 */
package com.zennerix.util.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zennerix.data.datamanagers.firebase.FirebaseAuthManager;
import com.zennerix.data.datamanagers.firebase.activity.RecentActiveDataHandler;
import com.zennerix.data.datamanagers.firebase.messaging.RecentMessagesDataHandler;
import com.zennerix.data.datamanagers.firebase.notifications.NotificationDataHandler;
import com.zennerix.util.notification.NotificationCenter;

public class OnLoginTaskManager {
    private static final String TAG = OnLoginTaskManager.class.getSimpleName();

    /**
     * Receives null on success or an error message; it is invoked from whichever step ends the
     * chain.
     */
    public interface LoginTasksCallback {
        void onLoginTasksComplete(@Nullable final String error);
    }

    public static void registerNotificationTokenAndLoadChats(final Context context, final LoginTasksCallback callback) {

        SharedPreferences prefs = context.getSharedPreferences("firebase_prefs", Context.MODE_PRIVATE);
        // An empty default means no stored token, and then registration is skipped.
        final String firebaseToken = prefs.getString("firebase_token", "");
        if (!TextUtils.isEmpty(firebaseToken)) {
            NotificationCenter.registerNotificationTokenWithBackend(firebaseToken, new NotificationCenter.RegisterPushTokenCallback() {
                @Override
                public void onPushTokenRegistered(@Nullable String error) {
                    // The registration error is not checked; chats load whether or not
                    // registration succeeded.
                    loadRecentChats(context, callback);
                }
            });
        } else {
            loadRecentChats(context, callback);
        }
    }

    public static void loadRecentChats(final Context context, final LoginTasksCallback callback) {

        // When not authenticated, the message load and sync wait for Firebase sign-in; otherwise
        // they start at once.
        if (FirebaseAuthManager.sharedInstance().isAuthenticated() == false) {

            FirebaseAuthManager.sharedInstance().authenticateWithFirebase(new FirebaseAuthManager.FirebaseAuthCallback() {
                @Override
                public void firebaseAuthComplete(@Nullable String firebaseUserId, @Nullable String errorMessagae) {

                    // An empty or null error message counts as success; firebaseUserId is not
                    // used.
                    if (TextUtils.isEmpty(errorMessagae)) {

                        // trigger load of recent messages
                        RecentMessagesDataHandler.sharedInstance().loadMostRecentMessages();
                        // Message loading comes before the sync in both branches.
                        syncPushNotificationsWithFirestore(context, callback);

                    } else {
                        Log.e(TAG, "ERROR: failed to authenticate with firebase: " + errorMessagae);
                        // The raw Firebase error is logged, but the callback gets a fixed message.
                        callback.onLoginTasksComplete("Failed to authenticate with firebase");
                    }
                }
            });
        } else {
            // trigger load of recent messages
            RecentMessagesDataHandler.sharedInstance().loadMostRecentMessages();
            syncPushNotificationsWithFirestore(context, callback);
        }
    }

    /**
     * Synchronizes push notifications with firestore, authenticating with firebase first if needed.
     * @param context Context with which to sync notifications.
     */
    public static void syncPushNotificationsWithFirestore(final Context context, final LoginTasksCallback callback) {

        if (FirebaseAuthManager.sharedInstance().isAuthenticated() == false) {

            FirebaseAuthManager.sharedInstance().authenticateWithFirebase(new FirebaseAuthManager.FirebaseAuthCallback() {
                @Override
                public void firebaseAuthComplete(@Nullable String firebaseUserId, @Nullable String errorMessagae) {

                    if (TextUtils.isEmpty(errorMessagae)) {
                        // Trigger sync with firestore
                        NotificationDataHandler.sharedInstance().syncPushNotifications(context, new NotificationDataHandler.SyncNotificationsCallback() {
                            @Override
                            public void onComplete(@Nullable String erorr) {
                                callback.onLoginTasksComplete(erorr);
                            }
                        });
                        // notifyLocalUserActive is called after syncPushNotifications returns, not
                        // from its callback, so it does not depend on the sync's outcome.
                        RecentActiveDataHandler.notifyLocalUserActive();
                    } else {
                        Log.e(TAG, "ERROR: failed to authenticate with firebase: " + errorMessagae);
                        callback.onLoginTasksComplete("Failed to authenticate with firebase");
                    }
                }
            });
        } else {
            // Trigger sync with firestore
            NotificationDataHandler.sharedInstance().syncPushNotifications(context, new NotificationDataHandler.SyncNotificationsCallback() {
                @Override
                public void onComplete(@Nullable String erorr) {
                    // The sync's error, or null, is passed on unchanged as the result of the whole
                    // chain.
                    callback.onLoginTasksComplete(erorr);
                }
            });
            RecentActiveDataHandler.notifyLocalUserActive();
        }
    }
}
