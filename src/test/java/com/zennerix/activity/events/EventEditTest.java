/*
 * Robolectric tests that drive the event screens as a user would: creating an event from the home
 * screen, choosing its place and area, editing and deleting it, and inviting guests. Each test
 * signs in a distinct user, taps through real activities and waits on AppTestSupport.idleUntil for
 * asynchronous work. It then checks what is on screen and reads the stored event or guest groups
 * back from the backend through RestAPI. The backend starts once per class, each test gets a fresh
 * device, and every screen is closed afterwards, so the tests do not depend on their order.
 */
package com.zennerix.activity.events;

import static com.zennerix.activity.events.EventScreens.next;
import static com.zennerix.activity.events.EventScreens.tap;
import static com.zennerix.activity.events.EventScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.activity.createevent.SelectLocationFragment;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.home.home_search.HomeSearchTest;
import com.zennerix.activity.new_design.event_details.create_event.EventEditActivity;
import com.zennerix.activity.new_design.event_details.create_event.EventEditFragment;
import com.zennerix.activity.new_design.event_details.invite.InviteesActivity;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.event.invitees.InviteeGroupDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Making an event with its place and area, editing and deleting it, inviting guests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EventEditTest {
    /**
     * Runs once before any test, so every test shares the same backend and tells its data apart by
     * signing in a user of its own.
     */
    @BeforeClass
    public static void backend() {
        AppTestSupport.startBackend();
    }

    /**
     * Gives each test a new device state, so location settings or open screens from an earlier
     * test do not carry over.
     */
    @Before
    public void device() {
        EventScreens.newDevice();
    }

    /**
     * Closes every screen after each test, even a failed one, so no activity left open can leak
     * into the next test.
     */
    @After
    public void closeScreens() {
        EventScreens.closeAll();
    }

    /**
     * Free drawing is reached by pressing the shape switch twice from the default circle. The
     * saved area is then checked against the event's place.
     */
    @Test
    public void createEventWithFreeDrawnAreaOpensIt() {
        Screens.signedInAs("evmaker");
        HomeActivity home = EventScreens.home();
        tap(home, R.id.create_event_click_capture_view);
        EventEditActivity edit = next(home, EventEditActivity.class);
        ((EditText) view(edit, R.id.title_edit_text)).setText("Picnic in the park");

        tap(edit, R.id.set_location_button);
        // The location screen is built asynchronously, so its controls cannot be tapped until the
        // shape switch exists.
        AppTestSupport.idleUntil(() -> edit.findViewById(R.id.switch_complex_button) != null);
        tap(edit, R.id.switch_complex_button); // circle -> polygon
        tap(edit, R.id.switch_complex_button); // polygon -> free draw
        View canvas = view(edit, R.id.freedraw_geofence_edit_view);
        Screens.frames(edit, 16); // the drawing canvas sets itself up when first drawn
        drawSquare(canvas);
        tap(edit, R.id.done_button);
        // The first Done only leaves the location screen; waiting until the switch is gone ensures
        // the second Done hits the form's button, which saves and opens the event.
        AppTestSupport.idleUntil(() -> edit.findViewById(R.id.switch_complex_button) == null);

        tap(edit, R.id.done_button);
        EventDetailActivity detail = next(edit, EventDetailActivity.class);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(detail.getWindow().getDecorView()).contains("///lomaga.labega.bolina"));
        assertTrue(AppTestSupport.texts(detail.getWindow().getDecorView()).contains("Picnic in the park"));

        // the area saved is the square drawn round the place, closed
        Event shown = GsonUtil.fromJson(detail.getIntent().getStringExtra("EVENT_JSON"), Event.class);
        // The event is read back from the server by the id carried in the detail screen's intent,
        // so the check covers what was stored, not just what was shown.
        Event saved = AppTestSupport.<Responses.GetSingleEvent>call(cb -> RestAPI.getPublicEvent(shown.id, null, null, cb)).event;
        List<Double> area = saved.geofence.getCoordsList();
        // Coordinates come as a flat list of alternating latitude and longitude, so at least 8
        // entries means at least four corners.
        assertTrue(saved.geofence.isPolygonGeofence() && area.size() >= 8);
        // The first latitude equals the latitude of the last pair (at size minus 2), which shows
        // the ring was closed back to its start.
        assertEquals(area.get(0), area.get(area.size() - 2));
        // Stepping by 2 visits each pair. With a 0.01 degree tolerance, every corner must lie
        // close to the event's place, since the square was drawn round it.
        for (int i = 0; i < area.size(); i += 2) {
            assertEquals(EventScreens.LAT, area.get(i), 0.01);
            assertEquals(EventScreens.LNG, area.get(i + 1), 0.01);
        }
    }

    /**
     * Swaps in the HomeSearchTest.ThreadedFilter shadow for this test only. Suggestions are then
     * awaited through the adapter's observer rather than read straight after setText.
     */
    @Test
    @Config(shadows = HomeSearchTest.ThreadedFilter.class)
    public void placeFoundBySearchBecomesTheEventLocation() {
        Screens.signedInAs("evplacer");
        EventScreens.publicEvent("Harbour Fair", 59.95, 0, 3600000L);
        HomeActivity home = EventScreens.home();
        tap(home, R.id.create_event_click_capture_view);
        EventEditActivity edit = next(home, EventEditActivity.class);
        ((EditText) view(edit, R.id.title_edit_text)).setText("Boat race");
        tap(edit, R.id.set_location_button);
        // Waiting for the search adapter as well as the field matters: the observer below is
        // registered on that adapter and would fail on null.
        AppTestSupport.idleUntil(() -> edit.findViewById(R.id.select_location_search) != null
                && ((AutoCompleteTextView) edit.findViewById(R.id.select_location_search)).getAdapter() != null);
        // a new event has no radius yet: the slider starts at 90, where the drawn circle is
        assertEquals(90, ((SeekBar) view(edit, R.id.event_radius_seek_bar)).getProgress());
        AutoCompleteTextView search = (AutoCompleteTextView) view(edit, R.id.select_location_search);
        AtomicBoolean listed = new AtomicBoolean();
        // onChanged fires when the adapter's data set changes, so the flag is how the test knows
        // suggestions have arrived.
        search.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { listed.set(true); }
        });
        // three words are suggested and looked up by the what3words service: the pick moves to their square
        search.setText("///lomake.nokole.magina");
        AppTestSupport.idleUntil(listed::get);
        assertEquals("///lomake.nokole.magina", search.getAdapter().getItem(0));
        // Calls the listener directly for row 0, the suggestion checked just above. The parent and
        // view arguments are null and the id is 0.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        SelectLocationFragment map = (SelectLocationFragment) edit.getSupportFragmentManager().getFragments().stream()
                .filter(SelectLocationFragment.class::isInstance).findFirst().get();
        // The map's last search location starts out null and is set once the picked entry has been
        // resolved, so waiting for non-null avoids reading a stale value.
        AppTestSupport.idleUntil(() -> map.getLastSearchLocation() != null);
        assertEquals(59.95, map.getLastSearchLocation().latitude, 0.00005);
        assertEquals(EventScreens.LNG, map.getLastSearchLocation().longitude, 0.00005);
        // The flag is cleared before the next query, so the following wait sees only the new
        // suggestions and not the earlier change.
        listed.set(false);
        search.setText("harb");
        AppTestSupport.idleUntil(listed::get);
        assertEquals("Harbour Fair, Oslo", search.getAdapter().getItem(0)); // the maker's city
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Comparing with equals on a new LatLng waits until the map has moved to the fair's place,
        // not merely until any location is set.
        AppTestSupport.idleUntil(() -> new LatLng(59.95, EventScreens.LNG).equals(map.getLastSearchLocation()));

        // done: the map's centre becomes the event's place (the device has no geocoder: shown as coordinates) with its three words
        tap(edit, R.id.done_button);
        // The address line and the three-word text are both filled asynchronously after Done, so
        // the wait requires both before going on.
        TextView line = (TextView) view(edit, R.id.address_line_one_text), words = (TextView) view(edit, R.id.w3w_text);
        AppTestSupport.idleUntil(() -> "59.9500,10.7500".equals(line.getText().toString()) && words.getText().toString().equals("///lomake.nokole.magina"));
        // the preview map shows the area round the place in the see-through fill of its privacy (a new event is hidden), edged in the stroke colour
        EventEditFragment form = (EventEditFragment) edit.getSupportFragmentManager().getFragments().stream()
                .filter(EventEditFragment.class::isInstance).findFirst().get();
        // The preview map is a child fragment of the form, so it is looked up in the form's child
        // fragment manager, not the activity's.
        SupportMapFragment preview = (SupportMapFragment) form.getChildFragmentManager().findFragmentById(R.id.event_edit_map_fragment);
        // Waiting on both the count and the centre makes sure the circle checked is the one drawn
        // for the new place.
        AppTestSupport.idleUntil(() -> circles(preview).size() == 1 && circles(preview).get(0).getCenter().equals(new LatLng(59.95, EventScreens.LNG)));
        CircleOptions area = circles(preview).get(0);
        // Colours are compared as hex strings, so a mismatch reports readable ARGB values instead
        // of signed decimal ints.
        assertEquals(Integer.toHexString(edit.getColor(R.color.HOME_MAP_GEOFENCE_HIDDEN_stroke_color)), Integer.toHexString(area.getStrokeColor()));
        assertEquals(Integer.toHexString(edit.getColor(R.color.HOME_MAP_GEOFENCE_HIDDEN_fill_color)), Integer.toHexString(area.getFillColor()));
        tap(edit, R.id.done_button);
        EventDetailActivity detail = next(edit, EventDetailActivity.class);
        Event shown = GsonUtil.fromJson(detail.getIntent().getStringExtra("EVENT_JSON"), Event.class);
        Event saved = AppTestSupport.<Responses.GetSingleEvent>call(cb -> RestAPI.getPublicEvent(shown.id, null, null, cb)).event;
        assertEquals(new LatLng(59.95, EventScreens.LNG), saved.getLatLng());
    }

    /**
     * The event is edited once and checked on the detail screen. It is then opened for editing
     * again and deleted, and the server must list none of the user's own events.
     */
    @Test
    public void creatorEditsThenDeletesEvent() {
        Screens.signedInAs("evediter");
        Event event = EventScreens.publicEvent("Quiz night");
        HomeActivity home = EventScreens.home();
        EventDetailActivity detail = EventScreens.open(home, event);
        tap(detail, R.id.edit_details);
        EventEditActivity edit = next(detail, EventEditActivity.class);
        EditText title = (EditText) view(edit, R.id.title_edit_text);
        assertEquals("Quiz night", title.getText().toString());
        title.setText("Quiz night at the pub");
        tap(edit, R.id.done_button);
        EventScreens.back(edit, detail);
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(detail.getWindow().getDecorView()).contains("Quiz night at the pub"));

        tap(detail, R.id.edit_details);
        EventEditActivity again = next(detail, EventEditActivity.class);
        tap(again, R.id.delete_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Deleting must close the edit screen and the detail screen under it, since the event they
        // show no longer exists.
        AppTestSupport.idleUntil(() -> again.isFinishing() && detail.isFinishing());
        int left = AppTestSupport.<Responses.GetEvents>call(cb -> RestAPI.getEvents(RestAPI.EventView.my_events, null, null, 20, 0, 0, 0, null, null, cb))
                .events.size();
        assertEquals(0, left);
    }

    /**
     * The host follows both guests first so they appear in the invitee list. The guest count then
     * moves from 1 to 3 after two invites, and to 2 after Bob is dropped.
     */
    @Test
    public void creatorInvitesAndUninvitesGuestsAndSavesThemAsGroup() {
        // Each call to signedInAs switches the signed-in user. Ann and Bob are signed in only to
        // create their accounts and read their ids, and then the host is signed in for the rest.
        String ann = Screens.signedInAs("evguestann").account.id, bob = Screens.signedInAs("evguestbob").account.id;
        Screens.signedInAs("evhost");
        for (String id : new String[] {ann, bob}) {
            AppTestSupport.<Responses.FollowUser>call(cb -> RestAPI.followUser(id, cb));
        }
        Event event = EventScreens.publicEvent("Garden party");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), event);
        // A new event starts with a count of 1 before anyone is invited, which is the baseline the
        // later counts of 3 and 2 build on.
        AppTestSupport.idleUntil(() -> "1".equals(((TextView) view(detail, R.id.guests_count)).getText().toString()));

        tap(detail, R.id.invite_guest);
        InviteesActivity invitees = next(detail, InviteesActivity.class);
        View list = view(invitees, R.id.invitees_recycler_view);
        AppTestSupport.idleUntil(() -> EventScreens.find(list, "evguestbob") != null);
        EventScreens.tapRow(list, "evguestann", R.id.invitee_row_click_capture_view);
        EventScreens.tapRow(list, "evguestbob", R.id.invitee_row_click_capture_view);
        tap(invitees, R.id.group_button);
        Dialog group = ShadowDialog.getLatestDialog();
        ((EditText) group.findViewById(R.id.group_name_edit_text)).setText("Neighbours");
        group.findViewById(R.id.add_group_done_button).performClick();
        // The group shows as a row of its own in the same list once saved, which is how the test
        // knows the dialog's Done took effect.
        AppTestSupport.idleUntil(() -> EventScreens.find(list, "Neighbours") != null);
        tap(invitees, R.id.done_button);
        EventScreens.back(invitees, detail);
        AppTestSupport.idleUntil(() -> "3".equals(((TextView) view(detail, R.id.guests_count)).getText().toString()));
        // The group is checked on the server as well, with both members.
        AppTestSupport.idleUntil(() -> "[Neighbours: 2]".equals(groups()));

        // later (the app started again, its groups synced from the server) un-invites Bob and drops the group
        String serverId = AppTestSupport.<Responses.GetInviteeGroupsResponse>call(RestAPI::getInviteeGroups).groups.get(0).id;
        EventDetailActivity later = EventScreens.open(EventScreens.home(), event);
        // Waits until the local group store maps "Neighbours" to the server's id, so the later
        // delete acts on the group the server knows.
        AppTestSupport.idleUntil(() -> InviteeGroupDataManager.sharedInstance(later).getIdentifierForGroupName("Neighbours").equals(serverId));
        tap(later, R.id.invite_guest);
        InviteesActivity again = next(later, InviteesActivity.class);
        View againList = view(again, R.id.invitees_recycler_view);
        AppTestSupport.idleUntil(() -> EventScreens.find(againList, "evguestbob") != null);
        EventScreens.tapRow(againList, "evguestbob", R.id.invitee_row_click_capture_view);
        // Deleting the group uses its own capture view on the row, which is separate from the view
        // that toggles an invitee.
        EventScreens.tapRow(againList, "Neighbours", R.id.delete_group_click_capture_view);
        tap(again, R.id.done_button);
        EventScreens.back(again, later);
        AppTestSupport.idleUntil(() -> "2".equals(((TextView) view(later, R.id.guests_count)).getText().toString()));
        AppTestSupport.idleUntil(() -> "[]".equals(groups()));

        // Done with the guests unchanged only closes the list, with no result
        tap(later, R.id.invite_guest);
        InviteesActivity unchanged = next(later, InviteesActivity.class);
        AppTestSupport.idleUntil(() -> EventScreens.find(view(unchanged, R.id.invitees_recycler_view), "evguestann") != null);
        tap(unchanged, R.id.done_button);
        assertTrue(unchanged.isFinishing());
        // With no change to the guests, the screen finishes with RESULT_CANCELED, so the detail
        // screen gets nothing to apply.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unchanged).getResultCode());
    }

    @Test
    public void eventNeedsNameAndPlaceAndOnlyItsCreatorEditsIt() {
        Screens.signedInAs("evnoname");
        // Disabling every location provider leaves the device without a position, so the form has
        // no place to fall back on and the second check fails.
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : location.getAllProviders()) {
            shadowOf(location).setProviderEnabled(provider, false); // no fix: no place yet
        }
        HomeActivity home = EventScreens.home();
        tap(home, R.id.create_event_click_capture_view);
        EventEditActivity edit = next(home, EventEditActivity.class);
        tap(edit, R.id.done_button);
        // The name is checked before the place: with neither set, only the name message appears.
        assertEquals("Please enter an event name.", ShadowToast.getTextOfLatestToast());
        ((EditText) view(edit, R.id.title_edit_text)).setText("Somewhere");
        tap(edit, R.id.done_button);
        assertEquals("Please choose a location.", ShadowToast.getTextOfLatestToast());
        // A failed check only shows a toast and keeps the form open.
        assertFalse(edit.isFinishing());

        // someone else's event has no edit button
        EventScreens.deviceAt(EventScreens.LAT, EventScreens.LNG);
        Event theirs = EventScreens.publicEvent("Not mine");
        Screens.signedInAs("evnotcreator");
        EventDetailActivity detail = EventScreens.open(EventScreens.home(), theirs);
        assertEquals(View.GONE, view(detail, R.id.edit_details).getVisibility());
    }

    /** The signed-in user's guest groups on the server, as "name: member count". */
    private static String groups() {
        List<String> out = new java.util.ArrayList<>();
        AppTestSupport.<Responses.GetInviteeGroupsResponse>call(RestAPI::getInviteeGroups).groups.forEach(g -> out.add(g.name + ": " + g.members.size()));
        return out.toString();
    }

    /** The circles drawn on the map of a map fragment, as the stand-in map keeps them. */
    private static List<CircleOptions> circles(SupportMapFragment fragment) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        fragment.getMapAsync(map::set);
        return ReflectionHelpers.getField(map.get(), "m_circles");
    }

    /** A finger drawn round a square in the middle of the view. */
    private static void drawSquare(View canvas) {
        float w = canvas.getWidth(), h = canvas.getHeight();
        // The last point is one pixel below the first, so the stroke returns next to its start
        // without repeating the exact same point.
        float[][] points = {{w / 4, h / 4}, {w / 2, h / 4}, {3 * w / 4, h / 4}, {3 * w / 4, h / 2}, {3 * w / 4, 3 * h / 4}, {w / 2, 3 * h / 4},
                {w / 4, 3 * h / 4}, {w / 4, h / 2}, {w / 4, h / 4 + 1}};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is a press, the last a release and the seven between are moves, so
            // the canvas sees one unbroken stroke.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event keeps the same down time and is stamped 20 ms after the one before, so
            // the stroke lasts 160 ms.
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, points[i][0], points[i][1], 0));
        }
    }
}
