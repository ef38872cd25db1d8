/*
 * Tests notifications in Robolectric against the started backend. Pushes are built as FCM data
 * messages and handed straight to PPFirebaseMessagingService.onMessageReceived. The tests then
 * check that NotificationsActivity lists them and that each row starts the matching screen with
 * the right extras. A second path fills the list from Firestore copies through
 * OnLoginTaskManager's sync and reads the result from NotificationCenter. A connectivity broadcast
 * that turns Wi-Fi off while uploads wait for Wi-Fi must raise a system notification whose action
 * opens the notification settings.
 */
package com.zennerix.activity.new_design.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.UserData;
import com.zennerix.activity.account.NotificationAccountSettingsActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.model.notifications.BaseNotification;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.services.PPFirebaseMessagingService;
import com.zennerix.stubserver.StubServer;
import com.zennerix.util.common.OnLoginTaskManager;
import com.zennerix.util.notification.NotificationCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * Builds a data message addressed to the local user; kv holds key, value pairs and must have
     * even length, and a later pair overrides type or target_id.
     */
    private static void push(PPFirebaseMessagingService fcm, String id, String type, String... kv) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("target_id", UserData.getLocalUserId());
        // id is appended to the timestamp text, so a single digit keeps it well formed and a
        // larger id is a later push.
        data.put("created", "2026-01-0" + id + " 10:00:00");
        for (int i = 0; i < kv.length; i += 2) {
            data.put(kv[i], kv[i + 1]);
        }
        // id also gives the message id, as "m" + id, which the listed notification carries as its
        // identifier.
        fcm.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m" + id).setData(data).build());
    }

    @Test
    public void pushTokenRegisteredThenPushesListedAndEachOpensItsTarget() throws Exception {
        Responses.Register bob = AppTestSupport.register("notebob");
        UserData.setAuthenticationToken(bob.key);
        // The event and photo are created under bob's token, so they belong to the account the
        // pushes name.
        String eventId = AppTestSupport.newEvent("Bob's gig").id;
        String photoId = AppTestSupport.newPhoto(eventId);
        AppTestSupport.register("noteann");
        // With no token, the service below runs as if nobody were signed in.
        UserData.setAuthenticationToken(null);
        // the token comes before sign-in, so it waits in the preferences until Home starts
        PPFirebaseMessagingService fcm = Robolectric.setupService(PPFirebaseMessagingService.class);
        fcm.onNewToken("fcm-token-1");
        // Home is built from the sign-in intent, and the stored token is sent after it starts.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.signIn("noteann")).setup().get();
        // Index 0 of the push state is the map of tokens registered for the user.
        AppTestSupport.idleUntil(() -> ((Map<?, ?>) StubServer.pushState("noteann").get(0)).containsValue("fcm-token-1"));
        String b = bob.account.id;
        push(fcm, "1", "like_event", "account_id", b, "account_username", "notebob", "event_id", eventId, "event_name", "Bob's gig");
        push(fcm, "2", "like_photo", "account_id", b, "account_username", "notebob", "photo_id", photoId);
        push(fcm, "3", "followed", "account_id", b, "account_username", "notebob");
        push(fcm, "4", "new_chat_message", "account_id", b, "account_username", "notebob", "message", "hi there");
        push(fcm, "5", "added_mystory", "account_id", b, "account_username", "notebob");

        home.findViewById(R.id.notifications_click_capture_view).performClick();
        NotificationsActivity list = Screens.started(NotificationsActivity.class);
        RecyclerView rows = list.findViewById(R.id.notifications_recycler_view);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Scrolling and a manual layout make the row at i bound, so its view holder exists.
            rows.scrollToPosition(i);
            rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
            rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.notification_row_click_capture_view).performClick();
            AtomicReference<Intent> intent = new AtomicReference<>();
            // Keeps the last started activity that names a component, so a later null or
            // componentless intent cannot overwrite it.
            AppTestSupport.idleUntil(() -> {
                Intent next = shadowOf(list).getNextStartedActivity();
                intent.set(next != null && next.getComponent() != null ? next : intent.get());
                return intent.get() != null;
            });
            // Records the short class name and the extras bundle printed as text, which the
            // prefixes below are matched against.
            opened.add(intent.get().getComponent().getShortClassName() + " " + intent.get().getExtras());
        }
        // newest first: story, chat, follower, photo, event
        String[] expected = {"RemoteMyStoryPreviewActivity Bundle[{USER_ID=" + b, "MessagingActivity Bundle[{remote_user_json={\"userId\":\"" + b,
                "AccountActivity Bundle[{profile_id=" + b, "FullscreenGalleryActivity Bundle[{PHOTO_LIST_JSON=[{", "EventDetailActivity"};
        for (int i = 0; i < 5; i++) {
            assertTrue(opened.get(i), opened.get(i).contains(expected[i]));
        }
        // The photo and event screens must carry the ids created above.
        assertTrue(opened.get(3).contains("\"id\":\"" + photoId + "\"") && opened.get(4).contains("\"id\":\"" + eventId + "\""));
    }

    @Test
    public void onlyNewPushesForMeOfAKnownKindAreListedAndTheFirestoreSyncAddsTheLastThreeDays() {
        Responses.Account ann = Screens.signedInAs("ruleann").account;
        PPFirebaseMessagingService fcm = Robolectric.setupService(PPFirebaseMessagingService.class);
        // Two pushes share id 7: the first is kept and the second, a like_event, must not replace
        // it.
        push(fcm, "7", "followed", "account_id", "1", "account_username", "x");
        push(fcm, "7", "like_event", "account_id", "1", "event_id", "1");
        // An unknown type and a push whose target_id is not the local user are both dropped.
        push(fcm, "8", "no_such_kind");
        push(fcm, "9", "followed", "target_id", "999");

        String server = RestAPI.serverAddress().replace("/", "").replace(".", "");
        CollectionReference copies = FirebaseFirestore.getInstance().collection(server + "_notifications")
                .document("notif_" + ann.id).collection("notifications");
        for (String id : new String[] {"fs1", "fs2"}) {
            Map<String, Object> copy = new HashMap<>();
            copy.put("identifier", id);
            copy.put("pp_identifier", id);
            copy.put("type", "followed");
            copy.put("target_id", ann.id);
            copy.put("account_id", "1");
            // fs1 is created now and fs2 four days ago, four times 86400000 ms, so only fs1 lies
            // inside the last three days.
            copy.put("created", new Date(System.currentTimeMillis() - (id.equals("fs1") ? 0 : 4 * 86400000L)));
            copies.add(copy);
        }
        AtomicReference<String> synced = new AtomicReference<>();
        // The callback records the error it is given; "done null" means the sync reported none.
        OnLoginTaskManager.syncPushNotificationsWithFirestore(RuntimeEnvironment.getApplication(), error -> synced.set("done " + error));
        AppTestSupport.idleUntil(() -> synced.get() != null);

        Map<String, String> listed = new HashMap<>();
        // Maps each listed notification's identifier to its class name, so both presence and kind
        // can be checked.
        for (BaseNotification n : NotificationCenter.sharedInstance(RuntimeEnvironment.getApplication()).getNotifications()) {
            listed.put(n.identifier, n.getClass().getSimpleName());
        }
        assertEquals("done null", synced.get());
        assertEquals("FollowedNotification", listed.get("m7"));
        assertEquals("FollowedNotification", listed.get("fs1"));
        assertTrue(listed.toString(), !listed.containsKey("m8") && !listed.containsKey("m9") && !listed.containsKey("fs2"));
    }

    @Test
    public void wifiLostWhileUploadsWaitForItShowsANotificationThatOpensTheSettings() {
        Screens.signedInAs("wifiann");
        // Uploads are set to wait for Wi-Fi, which is the case where losing it raises a
        // notification.
        UserData.setWifiUploads(true);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Wi-Fi connected first, then disconnected, each announced by a connectivity broadcast.
        for (boolean on : new boolean[] {true, false}) {
            shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling the main looper delivers the broadcast before notifications are counted.
            shadowOf(Looper.getMainLooper()).idle();
            // Connected leaves no notification; losing Wi-Fi posts exactly one.
            assertEquals(on ? 0 : 1, shadowOf(notifications).size());
        }
        Notification wifiOff = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Waiting for Wi-Fi", wifiOff.extras.getString(Notification.EXTRA_TITLE));

        // The first action's pending intent is unwrapped to the intent it would start, and the
        // settings screen is built from it.
        Intent configure = shadowOf(wifiOff.actions[0].actionIntent).getSavedIntent();
        NotificationAccountSettingsActivity settings = Robolectric.buildActivity(NotificationAccountSettingsActivity.class, configure).setup().get();
        assertTrue(AppTestSupport.texts(settings.getWindow().getDecorView()).contains("Wait for Wi-Fi"));
        settings.onBackPressed();
        // Going back from settings opened this way starts Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
