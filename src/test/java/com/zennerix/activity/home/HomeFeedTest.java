/*
 * Robolectric tests of the Home screen, run against a backend started once for the class. Static
 * helpers register accounts through RestAPI and switch the stored auth token to act as another
 * account. They also create events, upload photos, and launch Home from the intent the launcher
 * starts. Each test then picks views in the top-bar spinner and reads event names off the laid-out
 * rows, waiting on the main looper with AppTestSupport.idleUntil. The token in UserData is shared
 * state: the last signedInAs before startHome decides whose Home opens, and HomeSearchTest reuses
 * these public helpers on the same terms.
 */
package com.zennerix.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zennerix.AppTestSupport.call;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;

import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.ShadowGooglePlayServicesUtil;
import com.zennerix.UserData;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.login.LoginActivity;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RestAPI.FileUploadService;
import com.zennerix.util.GsonUtil;
import com.zennerix.view.helperballoons.HelperBalloon;
import com.zennerix.view.new_design.top_bar.StylishTopBarHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import retrofit.Callback;

/** Home: the feed by each view of the top-bar spinner, liking from a card, opening an event. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp", shadows = ShadowGooglePlayServicesUtil.class)
public class HomeFeedTest {
    @BeforeClass
    public static void backend() {
        // The real spinner reports a selection once; Robolectric's own setSelection reports it twice.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Started once for the whole class, and each test registers usernames and event names of
        // its own, so no test's expected lists depend on which tests ran before it.
        AppTestSupport.startBackend();
    }

    @AfterClass
    public static void spinnersAsBefore() {
        // Clearing the property lets later test classes in the same JVM get Robolectric's default
        // spinner behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Registers an account and stores its auth token as the sign-in does. */
    public static Responses.Register signedInAs(String username, String city) {
        // The same username fills two of the name fields, and the next one is always Tester, which
        // is why other tests expect shown names such as "wombatcarl Tester".
        Responses.Register r = call(cb -> RestAPI.register(username + "@example.com", "secret12", username, username, "Tester", city, cb));
        // From here on every RestAPI call and the next Home launch act as this account, until
        // another signedInAs or an as call changes the token.
        UserData.setAuthenticationToken(r.key);
        return r;
    }

    /** Runs a call as the account with this token. */
    public static <T> T as(String token, Consumer<Callback<T>> request) {
        // The current token is saved so the finally block can put it back even when the request
        // fails or throws. For example, after as(carl.key, ...) in a test where ann signed in
        // last, ann is still the stored account.
        String mine = UserData.getAuthenticationToken();
        UserData.setAuthenticationToken(token);
        try {
            return call(request);
        } finally {
            UserData.setAuthenticationToken(mine);
        }
    }

    /** Creates an event (a day long, from now) as the account with this token, inviting the given accounts. */
    public static String event(String token, String name, double lat, double lng, String password, String... invited) {
        // Each invited id becomes a Person typed as an app user; with no ids given the list is
        // empty and the event has no invitees.
        List<Responses.Person> invitees = new ArrayList<>();
        for (String id : invited) {
            Responses.Person p = new Responses.Person();
            p.id = id;
            p.type = Responses.Person.TYPE_ZENNERIX_USER;
            invitees.add(p);
        }
        // The event starts now and ends 86400000 ms (24 hours) later. The flag after the password
        // is 0 for an empty password and 1 otherwise, so "pw1" gives 1 and "" gives 0.
        Responses.SaveEvent saved = as(token, cb -> RestAPI.createEvent(name, lat, lng, 0.5, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                0, password, password.isEmpty() ? 0 : 1, 1, invitees, "radius", null, cb));
        // Only the new event's id is returned; callers pass it to likes, invites and photo links.
        return saved.event.id;
    }

    /** Uploads a small photo taken at lat/lng as the account with this token, linked to the given events. */
    public static Responses.UploadResponse photo(String token, double lat, double lng, String... eventIds) throws Exception {
        // The photo is a real 8x8 bitmap written as JPEG at quality 90 into a temp file, so the
        // upload sends a decodable image.
        File jpg = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Robolectric's MimeTypeMap holds only the mappings a test adds, so the jpg type is
        // registered here before the upload.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        // The metadata lists the event ids to link plus the GPS coordinates; with no ids the list
        // is empty, which leaves the photo unlinked, as the gallery test relies on.
        String meta = GsonUtil.toJson(Map.of("event_id", List.of(eventIds), "gps_latitude", lat, "gps_longitude", lng));
        return as(token, cb -> RestAPI.uploadMedia(RuntimeEnvironment.getApplication(), Uri.fromFile(jpg), "u" + jpg.getName(), jpg.getName(),
                FileUploadService.FileUploadType.FileUploadTypePhoto, meta, null, cb));
    }

    /** The launcher, which goes on to Home with the stored token; the user grants what the app asks. */
    public static HomeActivity startHome() {
        // ButterKnife ignores clicks until a posted runnable runs; one left by an earlier test never does.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // Granting these up front means the app's permission checks succeed without any request
        // prompt appearing during the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS);
        // The launcher is set up fully; with a token already stored, the intent it starts next is
        // the one used to build Home, so Home receives whatever extras the launcher put on it.
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Home counts as ready once the top-bar spinner is visible, and every test drives it only
        // after this point.
        AppTestSupport.idleUntil(() -> spinner(home).getVisibility() == View.VISIBLE);
        return home;
    }

    public static Spinner spinner(HomeActivity home) {
        // The cast assumes Home's top bar is a StylishTopBarHome; any other bar throws
        // ClassCastException here.
        return ((StylishTopBarHome) home.getStylishTopBar()).getTopBarSpinner();
    }

    /** The device reports this position. */
    public static void locatedAt(double lat, double lng) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled first so that the simulated fix comes from an active
        // provider.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time so it is not older than the rest of the test.
        l.setTime(System.currentTimeMillis());
        // Robolectric stores this as the last known location and delivers it to any registered
        // listeners.
        shadowOf(lm).simulateLocation(l);
    }

    /** Picks a view in the top-bar spinner and waits for its list; returns the event names shown. */
    static List<String> showView(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        HomeListFragment feed = feed(home);
        // The old adapter is kept so the wait below can tell when the selection has replaced it
        // with a new one.
        RecyclerView.Adapter<?> before = list.getAdapter();
        spinner(home).setSelection(position);
        // The wait needs both a new adapter and the fetcher to have finished loading. A new
        // adapter alone can still be empty while its request is out.
        AppTestSupport.idleUntil(() -> list.getAdapter() != before && !feed.m_dataFetcher.isLoading());
        // Only rows laid out on screen are read. The tall screen in the class's Config lets every
        // card of these short lists be laid out at once.
        return texts(list, R.id.event_name_text_view);
    }

    static HomeListFragment feed(HomeActivity home) {
        return (HomeListFragment) homeChild(home, "HomeListFragment");
    }

    /** HomeFragment keeps its list and search pages in its own child manager. */
    public static Fragment homeChild(HomeActivity home, String tag) {
        // Only the first HomeFragment in the activity's manager is searched; the result is null
        // when there is none or when no child has this tag.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        return null;
    }

    static View card(HomeActivity home, String eventName) {
        // Only attached rows are scanned, so a card scrolled out of view is not found.
        ViewGroup list = home.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.event_name_text_view);
            if (name != null && name.getText().toString().equals(eventName)) {
                return list.getChildAt(i);
            }
        }
        // Failing with the event name makes a missing card show up as a readable test failure
        // instead of a null view later on.
        throw new AssertionError("no card " + eventName);
    }

    @Test
    public void browseFeedByEachView() {
        // Carl and dora are registered before ann, so ann's token is the one left stored and Home
        // opens as ann.
        Responses.Register carl = signedInAs("feedcarl", "Bergen"), dora = signedInAs("feeddora", "Oslo");
        Responses.Register ann = signedInAs("feedann", "Oslo");
        HomeFeedTest.<Responses.FollowUser>as(ann.key, cb -> RestAPI.followUser(carl.account.id, cb));
        HomeFeedTest.<Responses.FollowUser>as(ann.key, cb -> RestAPI.followUser(dora.account.id, cb));
        HomeFeedTest.<Responses.FollowUser>as(dora.key, cb -> RestAPI.followUser(ann.account.id, cb));
        // Harbour is made by carl, invites ann and has no password; ann likes it below, so it is
        // the one event with a like.
        String harbour = event(carl.key, "Feed Harbour", -54.28, -36.50, "", ann.account.id);
        event(carl.key, "Feed Tokyo", 35.68, 139.69, "");
        event(dora.key, "Feed Gig", -54.29, -36.51, "");
        event(ann.key, "Feed Picnic", -54.25, -36.45, "");
        HomeFeedTest.<Responses.VoteResult>as(ann.key, cb -> RestAPI.likeEvent(harbour, cb));
        // The device sits at Harbour. Harbour, Gig and Picnic are all within a few hundredths of a
        // degree of it, while Tokyo is far away.
        locatedAt(-54.28, -36.50);

        HomeActivity home = startHome();
        // The stories frame shows on the default view, before any spinner pick.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_stories_frame_layout).getVisibility());
        showView(home, 1);
        // The order is read from the fetcher's results rather than from the rows. Checking each
        // adjacent pair is enough to prove the whole list is sorted by likes plus photos in
        // descending order.
        List<?> featured = feed(home).m_dataFetcher.getResultsArray();
        for (int i = 1; i < featured.size(); i++) {
            Event a = (Event) featured.get(i - 1), b = (Event) featured.get(i);
            assertTrue("most liked and photographed first", a.like_aggr + a.photo_count >= b.like_aggr + b.photo_count);
        }
        // Position 2 gives the three events near the device and leaves out Tokyo.
        assertEquals(List.of("Feed Harbour", "Feed Gig", "Feed Picnic"), showView(home, 2));
        // Position 3 gives Picnic, which ann made, and Harbour, the event she is invited to and
        // has liked.
        assertEquals(List.of("Feed Picnic", "Feed Harbour"), showView(home, 3));
        // Position 4 gives only Picnic, ann's own event.
        assertEquals(List.of("Feed Picnic"), showView(home, 4));
        // Position 5 gives only Harbour, the event ann liked; the like test later uses the same
        // position to check likes.
        assertEquals(List.of("Feed Harbour"), showView(home, 5));
        assertEquals(List.of("Feed Harbour"), showView(home, 6));
        // Position 7 gives only Gig, made by dora, the one account ann follows that follows her
        // back.
        assertEquals(List.of("Feed Gig"), showView(home, 7));
        // Position 8 gives the events of carl and dora, the accounts ann follows, and leaves out
        // her own Picnic.
        assertEquals(List.of("Feed Gig", "Feed Tokyo", "Feed Harbour"), showView(home, 8));
    }

    @Test
    public void likeAndUnlikeFromACard() {
        Responses.Register carl = signedInAs("likecarl", "Bergen");
        event(carl.key, "Like Harbour", 59.91, 10.75, "");
        signedInAs("likeann", "Oslo");
        // This runs as likeann, whose token is the one stored last, so ann follows carl and his
        // event appears under position 8.
        call((Callback<Responses.FollowUser> cb) -> RestAPI.followUser(carl.account.id, cb));
        HomeActivity home = startHome();
        showView(home, 8);
        ImageButton like = card(home, "Like Harbour").findViewById(R.id.event_like_image_button);
        like.performClick();
        // Both the enabled state and the active icon are awaited, so the check does not pass on
        // the icon alone while the button is still disabled.
        AppTestSupport.idleUntil(() -> like.isEnabled() && liked(like));
        assertEquals(List.of("Like Harbour"), showView(home, 5));
        // Showing position 8 again builds a fresh adapter, so the card is looked up anew. The
        // active icon now has to come from the reloaded data, not from the earlier tap.
        showView(home, 8);
        ImageButton again = card(home, "Like Harbour").findViewById(R.id.event_like_image_button);
        assertTrue(liked(again));
        again.performClick();
        AppTestSupport.idleUntil(() -> again.isEnabled() && !liked(again));
        assertEquals(List.of(), showView(home, 5));
    }

    static boolean liked(ImageButton like) {
        // The shadow reports the resource a drawable was inflated from; any other drawable counts
        // as not liked.
        return shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite_active;
    }

    @Test
    public void openEventsWithAndWithoutPassword() {
        Responses.Register carl = signedInAs("opencarl", "Bergen");
        event(carl.key, "Open Harbour", 59.91, 10.75, "");
        event(carl.key, "Open Dinner", 59.91, 10.75, "pw1");
        signedInAs("openann", "Oslo");
        call((Callback<Responses.FollowUser> cb) -> RestAPI.followUser(carl.account.id, cb));
        HomeActivity home = startHome();
        showView(home, 8);
        // An open event starts the detail screen straight away, with the event serialized into the
        // EVENT_JSON extra.
        card(home, "Open Harbour").findViewById(R.id.event_photo_click_capture_view).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("EVENT_JSON").contains("Open Harbour"));

        card(home, "Open Dinner").findViewById(R.id.event_photo_click_capture_view).performClick();
        // A password event shows a dialog instead of opening. The wrong password ends in a toast
        // and no started activity.
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.password)).setText("wrong");
        prompt.findViewById(R.id.ok).performClick();
        AppTestSupport.idleUntil(() -> "Incorrect password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Each tap opens a new dialog, so the latest one is fetched again rather than reusing the
        // first.
        card(home, "Open Dinner").findViewById(R.id.event_photo_click_capture_view).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.password)).setText("pw1");
        again.findViewById(R.id.ok).performClick();
        // Peeking waits without taking the intent off the queue, so the next line can still take
        // it.
        AppTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        opened = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("EVENT_JSON").contains("\"valid\""));
        // The detail screen is built from the very intent Home started, which checks that the
        // passed JSON is enough to show the event's name.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, opened).setup().get();
        assertTrue(AppTestSupport.texts(detail.getWindow().getDecorView()).contains("Open Dinner"));
    }

    @Test
    public void myGalleryAndAPhotosEventLinks() throws Exception {
        Responses.Register ann = signedInAs("galann", "Oslo");
        String picnic = event(ann.key, "Gallery Picnic", 59.91, 10.75, ""), walk = event(ann.key, "Gallery Walk", 59.91, 10.75, "");
        // This photo is linked to both events; the second upload is linked to none.
        String linked = photo(ann.key, 59.91, 10.75, picnic, walk).photo.photo_id;
        photo(ann.key, 59.91, 10.75);
        HomeActivity home = startHome();
        // Position 9 swaps the feed for the gallery frame, so the wait is on that frame and its
        // two photo tiles rather than on the feed.
        spinner(home).setSelection(9);
        AppTestSupport.idleUntil(() -> home.findViewById(R.id.my_gallery_frame_layout).getVisibility() == View.VISIBLE
                && gallery(home) != null && gallery(home).getChildCount() == 2);

        // The second tile holds the photo linked to both events, and the first holds the unlinked
        // one uploaded after it.
        gallery(home).getChildAt(1).performLongClick();
        Dialog links = ShadowDialog.getLatestDialog();
        RecyclerView events = links.findViewById(R.id.my_gallery_recycler_view);
        // The rows appear before their host names are filled in, so the wait also requires that
        // neither host text is empty.
        AppTestSupport.idleUntil(() -> texts(events, R.id.host_text_view).size() == 2 && !texts(events, R.id.host_text_view).contains(""));
        assertEquals(List.of("Gallery Picnic", "Gallery Walk"), texts(events, R.id.name_text_view));
        // The first row is Gallery Picnic, so after the unlink only Gallery Walk should stay
        // linked.
        events.getChildAt(0).findViewById(R.id.unlink_click_capture_view).performClick();
        Responses.GetPhotoLinkEvents[] left = {null};
        // The one-element array lets the lambda keep the last server reply, which is then read
        // below. The wait polls the server until the unlink is stored, not just until the row has
        // gone.
        AppTestSupport.idleUntil(() -> events.getChildCount() == 1 && (left[0] = call(cb -> RestAPI.getPhotoLinkEvents(linked, cb))).events.size() == 1);
        assertEquals(List.of(walk), List.of(left[0].events.get(0).id));
        // The trash button stays hidden while the photo is still linked to an event.
        assertEquals(View.GONE, links.findViewById(R.id.trash_button).getVisibility());
        events.getChildAt(0).findViewById(R.id.primary_content_layout).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(walk, opened.getStringExtra("EVENT_ID"));
        links.dismiss();

        // The unlinked photo shows its trash button, and deleting it after confirming closes the
        // dialog and leaves one tile in the gallery.
        gallery(home).getChildAt(0).performLongClick();
        Dialog unlinked = ShadowDialog.getLatestDialog();
        AppTestSupport.idleUntil(() -> unlinked.findViewById(R.id.trash_button).getVisibility() == View.VISIBLE);
        unlinked.findViewById(R.id.trash_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> !unlinked.isShowing() && gallery(home).getChildCount() == 1);
    }

    static RecyclerView gallery(HomeActivity home) {
        // The search stays inside the gallery frame; the result is null until that frame holds its
        // list, which is why the waits check for null.
        return home.findViewById(R.id.my_gallery_frame_layout).findViewById(R.id.photos_recyclerview);
    }

    /** The texts of this text view in each row of a list. */
    public static List<String> texts(RecyclerView list, int textId) {
        // Rows are read in screen order, and a row without this text view is skipped; a list with
        // no attached rows gives an empty list.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void helpModeOnAndOff() {
        signedInAs("helpann", "Oslo");
        HomeActivity home = startHome();
        CheckBox help = home.findViewById(R.id.drawer_help_mode_check_box);
        // Help mode starts off for a new account.
        assertFalse(help.isChecked());
        // The drawer is opened first because the check box is inside it.
        toggleDrawer(home);
        help.performClick();
        // The check box writes straight through to UserData, so the setting is stored as soon as
        // it is clicked.
        assertTrue(UserData.isHelpModeEnabled());
        // Closing and reopening the drawer is what makes the balloons show, with the notifications
        // hint first.
        toggleDrawer(home);
        toggleDrawer(home);
        assertEquals("See your notifications.", ((HelperBalloon) home.getHelperBalloonLayout().getChildAt(0)).getText());

        help.performClick();
        assertFalse(UserData.isHelpModeEnabled());
        // With help mode off, the same close and reopen leaves the balloon layout empty.
        toggleDrawer(home);
        toggleDrawer(home);
        assertEquals(0, home.getHelperBalloonLayout().getChildCount());
    }

    /** Taps the top bar's drawer button (which opens or closes the drawer) and draws frames until the slide ends. */
    static void toggleDrawer(HomeActivity home) {
        home.findViewById(R.id.drawer_click_capture_view).performClick();
        View root = home.getWindow().getDecorView();
        // The bitmap is the size of the laid-out window; a root with zero width or height would
        // make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty frames of 20 ms give 800 ms of time, and each frame is drawn, so animations that
        // advance while drawing keep moving.
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
        // A further second of idle lets any callbacks still queued from the slide run before the
        // caller checks the result.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
