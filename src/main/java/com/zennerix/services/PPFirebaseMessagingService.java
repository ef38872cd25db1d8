/*
 * Firebase messaging service that saves each refreshed push token to private shared preferences,
 * registers it with the backend, and forwards incoming data payloads to NotificationCenter.
 * Messages without a data payload are logged and otherwise ignored.
 */
package com.zennerix.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zennerix.util.notification.NotificationCenter;

import java.util.Map;

/**
 * Receives data messages from Firebase.
 */
public class PPFirebaseMessagingService extends FirebaseMessagingService {

  public static final String FIREBASE_PREFS = "firebase_prefs";
  public static final String FIREBASE_TOKEN_KEY = "firebase_token";
  private static final String TAG = FirebaseMessagingService.class.getSimpleName();

  @Override
  public void onNewToken(final String token) {
    Log.d(TAG, "Refreshed token");

    final Context applicationContext = getApplicationContext();
    if (applicationContext != null) {
      final SharedPreferences sharedPref = applicationContext.getSharedPreferences(FIREBASE_PREFS, Context.MODE_PRIVATE);
      final SharedPreferences.Editor editor = sharedPref.edit();
      editor.putString(FIREBASE_TOKEN_KEY, token);
      // apply writes asynchronously; the token is registered with the backend even when no
      // application context was available to store it.
      editor.apply();
    }

    NotificationCenter.registerNotificationTokenWithBackend(token, null);
  }


  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.i(TAG, "Received Push Notification");
    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Map<String, String> data = remoteMessage.getData();
      if (remoteMessage.getMessageId() != null) {
        // The message id is copied into the payload map under a fixed key so NotificationCenter
        // receives it along with the other fields.
        data.put("gcm.message_id", remoteMessage.getMessageId());
      }
      String pp_identifier = data.get("pp_identifier");
      Log.d(TAG, "Message data payload: " + data + pp_identifier);

      NotificationCenter.sharedInstance(getApplicationContext()).onNotificationPayloadReceived(getApplicationContext(), data);
    }
  }

}
