/*
 * Exercises an event's detail screen against the stub backend: what a guest sees, check-in rules,
 * the info card, likes, comments, photo removal, sharing, camera mutes and sponsor links. Most
 * tests create the event as one user with Screens.signedInAs, switch to another, and open the
 * screen from Home with EventScreens.open. They then wait with idleUntil for asynchronous loads
 * before asserting. newDevice before each test and closeAll after it keep one test's device and
 * screens from the next; where a test needs two accounts, it swaps the stored tokens.
 */
package com.zennerix.activity.events;

import static com.zennerix.activity.events.EventScreens.next;
import static com.zennerix.activity.events.EventScreens.tap;
import static com.zennerix.activity.events.EventScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.UserData;
import com.zennerix.busevents.UserAccountChangedEvent;
import com.zennerix.util.BusProvider;
import com.zennerix.activity.camera.CameraActivity;
import com.zennerix.activity.gallery.FullscreenGalleryActivity;
import com.zennerix.activity.gallery.GalleryPhotoProductFragment;
import com.zennerix.activity.new_design.account.AccountActivity;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.share.walgreenscheckout.CalberelCheckoutActivity;
import com.zennerix.stubserver.StubServer;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.event.MutedEventsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** An event's screen, its tabs and what they lead to. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class EventDetailTest {
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    @Before
    public void device() {
        // Runs before each test, so the device state each test starts from, and changes with
        // deviceAt, is set afresh.
        EventScreens.newDevice();
    }

    @After
    public void closeScreens() {
        // Closes the screens a test opened, so none outlive it.
        EventScreens.closeAll();
    }

    @Test
    public void guestSeesEventWithPhotosMapAndTimeline() {
        Screens.signedInAs("evshooter");
        Event event = EventScreens.publicEvent("Harbour regatta");
        EventScreens.photo(event);
        EventScreens.photo(event);
        Screens.signedInAs("evviewer");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        View root = detail.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> "1".equals(((TextView) view(detail, R.id.guests_count)).getText().toString()));
        // Waits for the three-word address to load, since the info list is read next.
        AppTestSupport.idleUntil(() -> "///lomaga.labega.bolina".equals(((TextView) view(detail, R.id.w_three_w_address)).getText().toString()));
        List<String> info = AppTestSupport.texts(view(detail, R.id.recyclerview));
        // Both the event's name and its address must be among the panel's texts.
        assertTrue(info.toString(), info.contains("Harbour regatta") && info.contains("///lomaga.labega.bolina"));
        assertEquals("2", ((TextView) view(detail, R.id.image_count)).getText().toString());

        // Opens the photos tab; its list fills with the two photos.
        tap(detail, R.id.image_button_layout);
        RecyclerView photos = (RecyclerView) view(detail, R.id.photos_recyclerview);
        AppTestSupport.idleUntil(() -> photos.getChildCount() == 2);

        // the map opens over the panel, with the timeline of who took the photos
        tap(detail, R.id.map_click_handler);
        // Two seconds of frames let the map and panel move into place.
        Screens.frames(detail, 2000);
        View timeline = view(detail, R.id.timeline_frame_layout);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(timeline).contains("evshooter"));
        assertEquals(View.VISIBLE, timeline.getVisibility());
        // One participant, since only evshooter took photos.
        assertEquals("1", ((TextView) view(detail, R.id.participants_count_text)).getText().toString());
        // the clock on the timeline takes a touch, so it can be dragged
        View clock = view(detail, R.id.timeline_widget_view);
        // true means the view consumed the down, which a later drag depends on.
        assertTrue(clock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, clock.getWidth() / 2f, clock.getHeight() / 2f, 0)));
    }

    @Test
    public void guestChecksInAndOut() {
        Screens.signedInAs("evcheckhost");
        Event event = EventScreens.publicEvent("Street fair");
        Event other = EventScreens.publicEvent("Flea market");
        Screens.signedInAs("evcheckguest");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        TextView bar = (TextView) view(detail, R.id.check_in_bar_text);
        AppTestSupport.idleUntil(() -> bar.getText().toString().equals("Check In"));
        tap(detail, R.id.check_in_bar_layout);
        AppTestSupport.idleUntil(() -> bar.getText().toString().equals("Check Out"));
        // The stored check-in is this event.
        assertEquals(event.id, UserData.getCheckinEvent().id);
        NotificationManager notifications = (NotificationManager) detail.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification checkedIn = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Checked in to Street fair", shadowOf(checkedIn).getContentTitle());
        // tapped, the notification opens the event
        ActivityController<NotificationEventDetailActivity> opened = Robolectric.buildActivity(NotificationEventDetailActivity.class,
                shadowOf(checkedIn.contentIntent).getSavedIntent()).setup();
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(opened.get().getWindow().getDecorView()).contains("Street fair"));
        opened.close();

        tap(detail, R.id.check_in_bar_layout);
        AppTestSupport.idleUntil(() -> bar.getText().toString().equals("Check In"));
        // Tapping again checks out: the stored check-in is cleared and the notification removed.
        assertNull(UserData.getCheckinEvent());
        assertEquals(0, shadowOf(notifications).size());

        // checked in here, another event's bar asks first; Cancel keeps the check-in and ends the bar's busy state
        tap(detail, R.id.check_in_bar_layout);
        AppTestSupport.idleUntil(() -> bar.getText().toString().equals("Check Out"));
        EventDetailActivity second = EventScreens.open(EventScreens.home(), other);
        TextView secondBar = (TextView) view(second, R.id.check_in_bar_text);
        View busy = view(second, R.id.busy_indicator);
        // Waits until the second screen is settled, with its bar offering check-in and its busy
        // indicator hidden.
        AppTestSupport.idleUntil(() -> secondBar.getText().toString().equals("Check In") && busy.getVisibility() == View.GONE);
        tap(second, R.id.check_in_bar_layout);
        // The busy indicator shows as soon as the bar is tapped, while the dialog asks.
        assertEquals(View.VISIBLE, busy.getVisibility());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You are checked in to Street fair. Check out of it?", shadowOf(ask).getMessage().toString());
        // The negative button is Cancel.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idleUntil(() -> true);
        assertEquals(View.GONE, busy.getVisibility());
        assertTrue(view(second, R.id.check_in_bar_layout).isEnabled());
        // The check-in to the first event is still stored.
        assertEquals(event.id, UserData.getCheckinEvent().id);
    }

    @Test
    public void checkInOnlyAtTheEventWhileItGoesOnAndOutWhenItEnds() {
        Screens.signedInAs("evrulehost");
        // Each token is kept, so the test can later act as host or guest by setting it instead of
        // signing in again.
        String host = UserData.getAuthenticationToken();
        // Starts one day and 90 s from now and lasts an hour, so the countdown begins with 1d.
        Event later = EventScreens.publicEvent("Tomorrow's market", EventScreens.LAT, 24 * 3600000L + 90000, 3600000L);
        Event now = EventScreens.publicEvent("Fish market");
        Screens.signedInAs("evruleguest");
        String guest = UserData.getAuthenticationToken();
        // not started: a countdown, no check-in
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), later);
        TextView bar = (TextView) view(detail, R.id.check_in_bar_text);
        AppTestSupport.idleUntil(() -> bar.getText().toString().startsWith("{ Event starts in 1d"));
        assertFalse(view(detail, R.id.check_in_bar_layout).isEnabled());
        // going on, but the device is miles away
        EventScreens.deviceAt(EventScreens.LAT + 0.1, EventScreens.LNG);
        EventDetailActivity far = EventScreens.open(EventScreens.home(), now);
        TextView farBar = (TextView) view(far, R.id.check_in_bar_text);
        AppTestSupport.idleUntil(() -> farBar.getText().toString().equals("{ You are 6+ miles from the Event }"));
        assertFalse(view(far, R.id.check_in_bar_layout).isEnabled());
        // there: checked in, then out by itself when the event ends
        EventScreens.deviceAt(EventScreens.LAT, EventScreens.LNG);
        // The host's token is set only to create the next event; the guest's is restored before
        // the screen opens.
        UserData.setAuthenticationToken(host);
        // Started a minute ago, so check-in is open right away.
        Event soonOver = EventScreens.publicEvent("Short concert", EventScreens.LAT, -60000, 80000); // ends in 20 s
        UserData.setAuthenticationToken(guest);
        EventDetailActivity there = EventScreens.open(EventScreens.home(), soonOver);
        TextView thereBar = (TextView) view(there, R.id.check_in_bar_text);
        AppTestSupport.idleUntil(() -> thereBar.getText().toString().equals("Check In"));
        tap(there, R.id.check_in_bar_layout);
        AppTestSupport.idleUntil(() -> UserData.getCheckinEvent() != null);
        // First the check-in is stored, then the app clears it by itself when the event ends, with
        // no tap from the test.
        AppTestSupport.idleUntil(() -> UserData.getCheckinEvent() == null);
        assertEquals("Event Ended", thereBar.getText().toString());
    }

    @Test
    public void infoCardGivesThreeWordAddressDirectionsAndCalendarEntry() {
        Screens.signedInAs("evinfohost");
        Event event = EventScreens.publicEvent("Boat show");
        // The device is 0.01 degrees north of the event, so the directions have a start distinct
        // from the destination.
        EventScreens.deviceAt(EventScreens.LAT + 0.01, EventScreens.LNG);
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        AppTestSupport.idleUntil(() -> "///lomaga.labega.bolina".equals(((TextView) view(detail, R.id.w_three_w_address)).getText().toString()));

        shadowOf(detail).clearNextStartedActivities(); // calendar access, asked for when the card showed
        tap(detail, R.id.get_directions);
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the device's position and daddr the event's, each with six decimals.
        assertEquals("http://maps.google.com/maps?saddr=59.920000,10.750000&daddr=59.910000,10.750000", directions.getDataString());

        // without calendar access the button asks for it and writes nothing; with it, the event goes in
        tap(detail, R.id.calendar_button);
        // Without calendar permission, the first tap inserts nothing.
        assertTrue(shadowOf(detail.getContentResolver()).getInsertStatements().isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        tap(detail, R.id.calendar_button);
        // With permission granted, the second tap inserts the event, and the first insert is read
        // back.
        ContentValues entry = shadowOf(detail.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Boat show", entry.getAsString(CalendarContract.Events.TITLE));
        // Start and end go in as milliseconds taken straight from the event's dates.
        assertEquals(event.date_start.getTime(), (long) entry.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(event.date_end.getTime(), (long) entry.getAsLong(CalendarContract.Events.DTEND));
    }

    @Test
    public void guestLikesEventAndSeesWhoLikedIt() {
        Screens.signedInAs("evlikehost");
        Event event = EventScreens.publicEvent("Kite festival");
        Screens.signedInAs("evliker");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        shadowOf(detail).clearNextStartedActivities(); // calendar access, asked for when the card showed
        // Opens the likes tab, whose list shows who liked the event.
        tap(detail, R.id.like_button_layout);
        View likers = view(detail, R.id.likes_recyclerview);
        tap(detail, R.id.like_button);
        // First Last is the name shown for the liker once the like is in.
        AppTestSupport.idleUntil(() -> EventScreens.find(likers, "First Last") != null);
        assertEquals("1", ((TextView) view(detail, R.id.like_count)).getText().toString());
        tap(detail, R.id.like_button);
        AppTestSupport.idleUntil(() -> EventScreens.find(likers, "First Last") == null);
        // With no likes, the count shows empty text, not 0.
        assertEquals("", ((TextView) view(detail, R.id.like_count)).getText().toString());

        tap(detail, R.id.like_button);
        AppTestSupport.idleUntil(() -> EventScreens.find(likers, "First Last") != null);
        EventScreens.row(likers, "First Last").performClick();
        // A liker's row opens that account's screen.
        assertEquals(AccountActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guestCommentsThenDeletesComment() {
        Screens.signedInAs("evcommenthost");
        Event event = EventScreens.publicEvent("Book swap");
        Screens.signedInAs("evcommenter");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        // Opens the comments tab, where the comment box is.
        tap(detail, R.id.comment_button_layout);
        ((EditText) view(detail, R.id.comment_text)).setText("See you there!");
        tap(detail, R.id.post);
        View comments = view(detail, R.id.comments);
        AppTestSupport.idleUntil(() -> EventScreens.find(comments, "See you there!") != null);
        assertEquals("1", ((TextView) view(detail, R.id.comment_count)).getText().toString());

        // A long click on one's own comment offers deletion, and the positive button confirms.
        EventScreens.row(comments, "See you there!").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> EventScreens.find(comments, "See you there!") == null);
        // With no comments, the count also shows empty text.
        assertEquals("", ((TextView) view(detail, R.id.comment_count)).getText().toString());
    }

    @Test
    public void onlyCommentsAuthorOrEventCreatorDeletesIt() {
        // The owner's account is kept for the account-changed event posted later.
        Responses.Account owner = Screens.signedInAs("evcommentowner").account;
        String ownerToken = UserData.getAuthenticationToken();
        Event event = EventScreens.publicEvent("Poetry slam");
        Screens.signedInAs("evcommentauthor");
        // The comment is posted through the REST API as its author, not through the screen.
        AppTestSupport.<Responses.PostComment>call(cb -> RestAPI.postEventComment(event.id, "Great poems", cb));
        Screens.signedInAs("evbystander");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        tap(detail, R.id.comment_button_layout);
        View comments = view(detail, R.id.comments);
        AppTestSupport.idleUntil(() -> EventScreens.find(comments, "Great poems") != null);
        EventScreens.row(comments, "Great poems").performLongClick();
        // A user who is neither author nor creator gets no dialog at all from the long click.
        assertNull(ShadowDialog.getLatestDialog());

        UserData.setAuthenticationToken(ownerToken); // the creator signs in again
        // The account-changed event on the bus lets listening parts of the app pick up the owner's
        // account along with the restored token.
        BusProvider.get().post(new UserAccountChangedEvent(owner, null));
        EventDetailActivity mine = EventScreens.open(EventScreens.home(), event);
        tap(mine, R.id.comment_button_layout);
        View mineComments = view(mine, R.id.comments);
        AppTestSupport.idleUntil(() -> EventScreens.find(mineComments, "Great poems") != null);
        // The creator, not the author, may still delete the comment.
        EventScreens.row(mineComments, "Great poems").performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> EventScreens.find(mineComments, "Great poems") == null);
    }

    @Test
    public void creatorRemovesSelectedPhotos() {
        Screens.signedInAs("evphotohost");
        Event event = EventScreens.publicEvent("Sand castles");
        for (int i = 0; i < 3; i++) {
            EventScreens.photo(event);
        }
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        tap(detail, R.id.image_button_layout);
        RecyclerView photos = (RecyclerView) view(detail, R.id.photos_recyclerview);
        AppTestSupport.idleUntil(() -> photos.getChildCount() == 3);
        // The long click starts selection with the first photo; after that a plain click adds the
        // second.
        photos.getChildAt(0).performLongClick();
        photos.getChildAt(1).performClick();
        AppTestSupport.idleUntil(() -> true);
        // Shows the count selected out of a limit of 100.
        assertEquals("2/100 selected", ((TextView) view(detail, R.id.action_bar_title_view)).getText().toString());
        // a long click on another photo picks it too, and a second one lets it go; the count follows
        photos.getChildAt(2).performLongClick();
        AppTestSupport.idleUntil(() -> true);
        // The count goes from 2 to 3 when the third photo is picked, then back to 2 when it is let
        // go.
        assertEquals("3/100 selected", ((TextView) view(detail, R.id.action_bar_title_view)).getText().toString());
        photos.getChildAt(2).performLongClick();
        AppTestSupport.idleUntil(() -> true);
        assertEquals("2/100 selected", ((TextView) view(detail, R.id.action_bar_title_view)).getText().toString());
        tap(detail, R.id.trash_button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove 2 photos from this event?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list drops to one photo once the removal is done.
        AppTestSupport.idleUntil(() -> photos.getAdapter().getItemCount() == 1);
        assertEquals("1", ((TextView) view(detail, R.id.image_count)).getText().toString());
        // The server's own count confirms the removal, not just the screen.
        int left = AppTestSupport.<Responses.GetSingleEvent>call(cb -> RestAPI.getPublicEvent(event.id, null, null, cb)).event.photo_count;
        assertEquals(1, left);
    }

    @Test
    public void guestSharesEventToDropboxAndSelectedPhotosToPrint() {
        Screens.signedInAs("evsharehost");
        Event event = EventScreens.publicEvent("Jazz picnic");
        EventScreens.photo(event);
        EventScreens.photo(event);
        Screens.signedInAs("evsharer");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        shadowOf(detail).clearNextStartedActivities(); // calendar access, asked for when the card showed
        tap(detail, R.id.image_button_layout);
        RecyclerView photos = (RecyclerView) view(detail, R.id.photos_recyclerview);
        AppTestSupport.idleUntil(() -> photos.getChildCount() == 2);

        // the whole event to Dropbox: its sign-in page, then back with a token
        tap(detail, R.id.share_button);
        // With nothing selected, the share list offers a single item.
        AppTestSupport.idleUntil(() -> "Dropbox".equals(String.valueOf(items(ShadowAlertDialog.getLatestAlertDialog()))));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The service's sign-in page is requested as an intent, not opened.
        Intent signIn = shadowOf(detail).getNextStartedActivity();
        assertEquals("www.dropbox.com", signIn.getData().getHost());
        // Returning from sign-in is simulated with a view intent to the redirect URI, carrying the
        // token in its fragment; awayAndBack then takes the screen away and back so it handles
        // that intent.
        detail.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(signIn.getData().getQueryParameter("redirect_uri") + "#access_token=dbx-123&token_type=bearer")));
        EventScreens.awayAndBack(detail);
        // The success message names the event.
        AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Jazz picnic was shared to Dropbox.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // one selected photo to print
        photos.getChildAt(0).performLongClick();
        tap(detail, R.id.share_button);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Print Photos, Dropbox", items(choice));
        shadowOf(choice).clickOnItem(0);
        Intent print = shadowOf(detail).getNextStartedActivity();
        assertEquals(CalberelCheckoutActivity.class.getName(), print.getComponent().getClassName());
        // PHOTO_URLS is a JSON list with a single entry, for the one selected photo.
        assertEquals(1, GsonUtil.fromJson(print.getStringExtra("PHOTO_URLS"), List.class).size());
    }

    @Test
    public void ownerChoosesWhichNearbyEventsGetCameraUploads() {
        Screens.signedInAs("evmutehost");
        double beach = EventScreens.LAT + 0.5; // on its own, away from other tests' events
        EventScreens.deviceAt(beach, EventScreens.LNG);
        // Both events start now and last an hour at the same spot, where the device is.
        Event event = EventScreens.publicEvent("Beach volley", beach, 0, 3600000L);
        Event other = EventScreens.publicEvent("Ice cream stand", beach, 0, 3600000L);
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        shadowOf(detail).clearNextStartedActivities(); // calendar access, asked for when the card showed
        tap(detail, R.id.camera_button);
        CameraActivity camera = next(detail, CameraActivity.class);
        AppTestSupport.idleUntil(() -> { // the camera finds the events going on around it
            Screens.frames(camera, 1000);
            return view(camera, R.id.event_aic_count_layout).getVisibility() == View.VISIBLE;
        });
        // A long press on the events button opens the list of nearby events with mute controls.
        view(camera, R.id.events_button_layout).performLongClick();
        View events = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> EventScreens.find(events, "Ice cream stand") != null);
        EventScreens.tapRow(events, "Ice cream stand", R.id.mute_speaker_click_capture_view);
        // Only the tapped event is muted.
        assertTrue(MutedEventsUtil.getSharedInstance(camera).isEventMuted(other.id));
        assertFalse(MutedEventsUtil.getSharedInstance(camera).isEventMuted(event.id));

        // the muted event's own screen says so, and its bar opens the same choice to unmute it
        EventDetailActivity muted = EventScreens.open(EventScreens.home(), other);
        TextView bar = (TextView) view(muted, R.id.check_in_bar_text);
        // The bar of a muted event reads Muted.
        AppTestSupport.idleUntil(() -> bar.getText().toString().equals("Muted"));
        tap(muted, R.id.check_in_bar_layout);
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> EventScreens.find(again, "Ice cream stand") != null);
        EventScreens.tapRow(again, "Ice cream stand", R.id.unmute_speaker_click_capture_view);
        // Unmuted while the device is at the event, the bar reads Auto Checked In.
        AppTestSupport.idleUntil(() -> bar.getText().toString().equals("Auto Checked In"));
        assertFalse(MutedEventsUtil.getSharedInstance(camera).isEventMuted(other.id));
    }

    @Test
    public void guestOpensSponsorBannerAndProductBetweenPhotos() throws Exception {
        Screens.signedInAs("evsponsorhost");
        Event event = EventScreens.publicEvent("Surf contest");
        EventScreens.photo(event);
        EventScreens.photo(event);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 image is enough for the sponsor's banner and product picture.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StubServer.sponsorEvent(event.id, "https://shop.example", png.toByteArray(), "sunglasses");
        Screens.signedInAs("evsurfer");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        shadowOf(detail).clearNextStartedActivities(); // calendar access, asked for when the card showed
        tap(detail, R.id.image_button_layout);
        RecyclerView photos = (RecyclerView) view(detail, R.id.photos_recyclerview);
        AppTestSupport.idleUntil(() -> photos.getChildCount() == 2);
        tap(detail, R.id.sponsor_banner);
        // The banner opens the sponsor's URL.
        assertEquals("https://shop.example", shadowOf(detail).getNextStartedActivity().getDataString());

        photos.getChildAt(0).performClick();
        FullscreenGalleryActivity gallery = next(detail, FullscreenGalleryActivity.class);
        ViewPager pager = (ViewPager) view(gallery, R.id.fullscreen_gallery_view_pager);
        // Two photos make three pages, so one extra page sits among them.
        AppTestSupport.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Page 1, right after the first photo, is the product page, as the cast below assumes.
        pager.setCurrentItem(1, false);
        Screens.frames(gallery, 2000);
        assertEquals(View.VISIBLE, view(gallery, R.id.buy_from_amazon_image).getVisibility());
        // instantiateItem on a page the pager has already made gives back its existing fragment,
        // whose view is then searched.
        ViewGroup page = (ViewGroup) ((GalleryPhotoProductFragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        page.getChildAt(page.getChildCount() - 1).performClick(); // the tap-catching cover over the product picture
        // The product link is the sponsor URL with /sunglasses appended.
        assertEquals("https://shop.example/sunglasses", shadowOf(gallery).getNextStartedActivity().getDataString());
    }

    /**
     * Joins the dialog's list items with ", "; a null dialog gives the empty string, so waits that
     * call this before any dialog shows keep polling instead of throwing.
     */
    private static String items(AlertDialog dialog) {
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; dialog != null && i < dialog.getListView().getAdapter().getCount(); i++) {
            out.add(String.valueOf(dialog.getListView().getAdapter().getItem(i)));
        }
        return String.join(", ", out);
    }
}
