/*
 * Checks the upload queue using the camera tests' helpers. One test holds a photo back on mobile
 * data until a Wi-Fi connection is broadcast. The other keeps a failed upload, announces it in a
 * notification and retries it from the log-out dialog. Each test signs in a new user, takes one
 * photo with tap and reads queue counts from the shared UploadManager before polling the backend.
 */
package com.zennerix.activity.camera;

import static com.zennerix.activity.camera.CameraTest.awaitPhotos;
import static com.zennerix.activity.camera.CameraTest.camera;
import static com.zennerix.activity.camera.CameraTest.home;
import static com.zennerix.activity.camera.CameraTest.quickEvent;
import static com.zennerix.activity.camera.CameraTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zennerix.AppTestSupport;
import com.zennerix.PPDrawerController;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.UserData;
import com.zennerix.activity.account.AccountSettingsActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.stubserver.StubServer;
import com.zennerix.util.event.EventUtil;
import com.zennerix.util.event.MutedEventsUtil;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.util.upload.UploadPhotoUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** The upload queue: waiting for Wi-Fi when the setting asks, and failed uploads retried. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadQueueTest {
    @BeforeClass
    public static void backend() {
        // Starts the same stub server the camera tests use, once for this class.
        AppTestSupport.startBackend();
    }

    @Before
    public void newProcess() {
        AppTestSupport.clicksTaken();
        AppTestSupport.dropSingletons(EventUtil.class, UploadManager.class, UploadPhotoUtil.class, MutedEventsUtil.class);
    }

    @Test
    public void photoWaitsForWifiWhenTheSettingAsks() {
        HomeActivity home = home("queuewifi1");
        Screens.tapDrawer(home, PPDrawerController.NavEntry.Settings);
        // The setting is turned on through the settings screen as a user would, and the stored
        // value is checked before any photo is taken.
        Screens.tap(Screens.started(AccountSettingsActivity.class).getWindow().getDecorView(), "Wait for Wi-Fi");
        assertTrue(UserData.getWifiUploads());
        String event = quickEvent();
        tap(camera(home, false).findViewById(R.id.camera_button));
        // mobile data only: the photo stays queued
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // After the first 40 s the photo must be in the queue; the second 40 s, 80 s in all, then
        // shows it stays there.
        AppTestSupport.idleUntil(() -> UploadManager.sharedInstance(home).getQueueItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(1, UploadManager.sharedInstance(home).getQueueItemCount());

        Context app = RuntimeEnvironment.getApplication();
        // The connectivity shadow now reports Wi-Fi as connected, and the broadcast below tells
        // the app to look again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Only now does the photo reach the event.
        assertEquals(1, awaitPhotos(event, 1).size());
    }

    @Test
    public void uploadsThatFailedWhileTheServerWasDownAreRetriedFromTheLogOutDialog() {
        HomeActivity home = home("queueretry1");
        // Stub server calls fail from here until the finally block.
        StubServer.setDown(true);
        try {
            tap(camera(home, false).findViewById(R.id.camera_button));
            AppTestSupport.idleUntil(() -> UploadManager.sharedInstance(home).getFailedQueueItemCount() == 1);
        } finally {
            // In finally, so the server is up again for later tests even if the wait above fails.
            StubServer.setDown(false);
        }
        // The failed item has left the main queue and is counted only as failed.
        assertEquals(0, UploadManager.sharedInstance(home).getQueueItemCount());
        // a notification tells of it until the retry
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification failed = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Upload Failed", failed.extras.getString(Notification.EXTRA_TITLE));
        // The text lines and the plain text both carry the count of failures, 1 here.
        assertEquals("1 uploads failed. Tap to retry.", failed.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        assertEquals("1 uploads failed. Tap to retry.", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Screens.tapDrawer(home, PPDrawerController.NavEntry.Logout);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Logging out with a failed upload asks first, and the positive button sends the retry.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("1 uploads have not finished"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // it goes up without its event, whose lookup failed too
        assertEquals(1, awaitPhotos(null, 1).size());
        assertEquals(0, UploadManager.sharedInstance(home).getFailedQueueItemCount());
        // Once the retry succeeds, the failure notification is gone.
        assertEquals(0, shadowOf(notifications).size());
    }
}
