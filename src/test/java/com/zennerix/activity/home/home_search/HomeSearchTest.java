/*
 * Robolectric tests of Home's search page, reusing HomeFeedTest's helpers for accounts, events,
 * photos and launching Home, and its class setup and teardown. Each test opens the search page
 * from the top bar and picks a tab, then waits until that tab's child fragment is resumed. It then
 * types queries, taps rows or map pins, and checks rows, toasts, stored follows, and the intents
 * Home starts. A nested content provider stands in for the phone's contacts. The map tests reach
 * the GoogleMap through its SupportMapFragment and read its markers by reflection.
 */
package com.zennerix.activity.home.home_search;

import static com.zennerix.activity.home.HomeFeedTest.event;
import static com.zennerix.activity.home.HomeFeedTest.signedInAs;
import static com.zennerix.activity.home.HomeFeedTest.startHome;
import static com.zennerix.activity.home.HomeFeedTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zennerix.AppTestSupport;
import com.zennerix.R;
import com.zennerix.Screens;
import com.zennerix.ShadowGooglePlayServicesUtil;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.gallery.FullscreenGalleryActivity;
import com.zennerix.activity.home.HomeActivity;
import com.zennerix.activity.home.HomeFeedTest;
import com.zennerix.activity.home.home_search.user_search.HomeSearchPeopleFragment;
import com.zennerix.activity.home.home_search.user_search.SearchContactsFragment;
import com.zennerix.activity.leaderboard.LeaderboardFragment;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Home's search page: events by name, people to follow, phone contacts to invite, an area on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp", shadows = {ShadowGooglePlayServicesUtil.class, HomeSearchTest.ThreadedFilter.class})
public class HomeSearchTest {
    /** A filter works on its own thread, as on a device (Robolectric's runs it on the calling thread). */
    @Implements(Filter.class)
    public static class ThreadedFilter {
        /**
         * The Filter instance being shadowed, which Robolectric injects.
         */
        @RealObject private Filter m_real;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // The call goes to the framework's own Filter.filter through the reflector, instead of
            // Robolectric's replacement that runs filtering in place.
            reflector(Real.class, m_real).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface Real {
            @Direct void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    @BeforeClass
    public static void backend() {
        // Delegating to HomeFeedTest sets the same spinner property and uses the same backend
        // startup, so the two classes behave alike.
        HomeFeedTest.backend();
    }

    @AfterClass
    public static void spinnersAsBefore() {
        HomeFeedTest.spinnersAsBefore();
    }

    /** Home, then the top bar's search, then the search page's tab at this index (0 people, 1 places, 2 events). */
    static <T extends Fragment> T searchTab(HomeActivity home, int tab, Class<T> page) {
        home.findViewById(R.id.search_click_capture_view).performClick();
        // The search page is a child of HomeFragment, found by tag, and is only waited on once it
        // reports itself visible.
        HomeSearchFragment search = (HomeSearchFragment) HomeFeedTest.homeChild(home, "HomeSearchFragment");
        AppTestSupport.idleUntil(search::isVisible);
        clickTab(search.getView(), tab);
        // The page is looked up again on each check because the tab's fragment may not exist yet
        // when the tab is first clicked.
        AppTestSupport.idleUntil(() -> page(search, page) != null && page(search, page).isResumed());
        return page(search, page);
    }

    static <T extends Fragment> T page(Fragment parent, Class<T> type) {
        // Returns the first child fragment of the given class, or null when none has been added
        // yet.
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    static void clickTab(View page, int tab) {
        ViewGroup tabs = page.findViewById(R.id.header_tabs_linear_layout);
        // The tab index is the child's position in the header layout, so tab 0 is its first child.
        tabs.getChildAt(tab).findViewById(R.id.tab_click_capture_view).performClick();
    }

    @Test
    public void searchEventsByName() {
        Responses.Register carl = signedInAs("findcarl", "Bergen");
        // Two event names contain Quokka and one does not, so the search has to match part of a
        // name.
        event(carl.key, "Quokka Fest", 59.91, 10.75, "");
        event(carl.key, "Big Quokka Night", 59.91, 10.75, "");
        event(carl.key, "Kayak Day", 59.91, 10.75, "");
        signedInAs("findann", "Oslo");
        HomeActivity home = startHome();
        View page = searchTab(home, 2, HomeSearchEventsFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        EditText box = page.findViewById(R.id.search_edit_text);
        // The query is in lower case and only starts once the search action is sent, so a match
        // has to ignore case.
        box.setText("quokka");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idleUntil(() -> list.getChildCount() == 2);
        // Both matches are listed, Big Quokka Night before Quokka Fest.
        assertEquals(List.of("Big Quokka Night", "Quokka Fest"), texts(list, R.id.event_name_text_view));

        // "quokkas" matches neither name, so the no-results text shows and the list is empty.
        box.setText("quokkas");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.idleUntil(() -> page.findViewById(R.id.no_results_text_view).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void findPeopleAndFollowThem() {
        Responses.Register carl = signedInAs("wombatcarl", "Bergen");
        signedInAs("wombatann", "Oslo");
        HomeActivity home = startHome();
        View page = searchTab(home, 0, HomeSearchPeopleFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        EditText box = page.findViewById(R.id.search_edit_text);
        box.setText("wo");
        // Two letters leave the pre-search hint showing instead of running a search.
        AppTestSupport.idleUntil(() -> page.findViewById(R.id.pre_search_text_view).getVisibility() == View.VISIBLE);
        box.setText("wombatc");
        // "wombatc" matches wombatcarl but not wombatann, so exactly one row is awaited.
        AppTestSupport.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of("wombatcarl Tester"), texts(list, R.id.name_text_view));
        TextView follow = list.getChildAt(0).findViewById(R.id.add_friend_button);
        follow.performClick();
        AppTestSupport.idleUntil(() -> "Unfollow".equals(follow.getText().toString()));
        // The follow is checked on the server too, through the token of the signed-in account,
        // ann.
        Responses.GetFollowing following = AppTestSupport.call(cb -> RestAPI.getFollowing(com.zennerix.UserData.getLocalUserId(), cb));
        assertEquals(carl.account.id, following.following.get(0).id);
    }

    /** The phone's contacts: Nina with a number, Otto without one. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String where, String[] args, String order) {
            // Any query on the phone numbers URI gets the same single number, whatever contact it
            // asks about.
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[] {"+47 555 01234"});
                return phones;
            }
            // Any other URI gets null, the usual provider answer for a URI it does not serve.
            if (!uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            // Otto has no phone number and Nina has one, so only Nina should be offered for an SMS
            // invite.
            c.addRow(new Object[] {"1", "Otto Nophone", 0});
            c.addRow(new Object[] {"2", "Nina Numbat", 1});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void inviteAPhoneContactBySms() {
        // Registering under the contacts authority sends the app's contact queries to this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        signedInAs("smsann", "Oslo");
        HomeActivity home = startHome();
        HomeSearchPeopleFragment people = searchTab(home, 0, HomeSearchPeopleFragment.class);
        clickTab(people.getView(), 1);
        SearchContactsFragment contacts = page(people, SearchContactsFragment.class);
        RecyclerView list = contacts.getView().findViewById(R.id.recycler_view);
        // A single row shows that Otto, who has no number, is filtered out.
        AppTestSupport.idleUntil(() -> list.getChildCount() == 1);
        assertEquals(List.of("Nina Numbat"), texts(list, R.id.name_text_view));
        list.getChildAt(0).findViewById(R.id.add_friend_button).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        // The invite opens the SMS app with Nina's number and a prefilled body naming the inviting
        // account.
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("+47 555 01234", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("Your friend smsann Tester has invited you"));
    }

    @Test
    public void exploreAnAreaFoundBySearchingAPlace() throws Exception {
        // Carl's account city, Zurlake, matches the fair both by its name and by its city; dora's
        // city Zurvale has no events.
        Responses.Register carl = signedInAs("mapcarl", "Zurlake");
        String fair = event(carl.key, "Zurlake Fair", 47.37, 8.54, "");
        HomeFeedTest.photo(carl.key, 47.37, 8.54, fair);
        signedInAs("mapdora", "Zurvale");
        signedInAs("mapann", "Oslo");
        HomeActivity home = startHome();
        LeaderboardFragment map = searchTab(home, 1, LeaderboardFragment.class);
        AutoCompleteTextView place = map.getView().findViewById(R.id.select_location_search);
        // "zurl" gives two suggestions: the event with its city, then the city itself.
        typePlace(place, "zurl");
        assertEquals(2, place.getAdapter().getCount());
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            found.add(place.getAdapter().getItem(i).toString());
        }
        assertEquals(List.of("Zurlake Fair, Zurlake", "Zurlake"), found);
        // The listener is called directly with the row position and id, and null parent and view,
        // to pick the city suggestion.
        place.getOnItemClickListener().onItemClick(null, null, 1, 1);
        AppTestSupport.idleUntil(() -> map.getLastSearchLocation() != null);
        // The city is placed at its event's latitude.
        assertEquals(47.37, map.getLastSearchLocation().latitude, 1e-6);

        // a city whose accounts made no events has no location
        typePlace(place, "zurv");
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppTestSupport.idleUntil(() -> "Place not found. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed pick also clears the search box.
        assertEquals("", place.getText().toString());

        map.getView().findViewById(R.id.set_area_button).performClick();
        // the results panel slides up over the map, which zooms out with it
        SlidingUpPanelLayout panel = map.getView().findViewById(R.id.sliding_layout);
        Screens.frames(home, 1500);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        RecyclerView results = map.getView().findViewById(R.id.recyclerview);
        // The area holds the fair, which has a photo, so it shows as one result.
        AppTestSupport.idleUntil(() -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        AppTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(FullscreenGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The result opens the fullscreen gallery with the events passed as JSON.
        assertTrue(gallery.getStringExtra("EVENTS_JSON").contains("Zurlake Fair"));

        // The current adapter is kept so the wait can see the sort change swap in a new one.
        RecyclerView.Adapter<?> photos = results.getAdapter();
        ((android.widget.Spinner) map.getView().findViewById(R.id.sort_spinner)).setSelection(1);
        AppTestSupport.idleUntil(() -> results.getAdapter() != photos && results.getChildCount() == 1 && map.getView().findViewById(R.id.results_loading_spinner).getVisibility() != View.VISIBLE);
        // After sorting, a tap on the row's photo opens the event's detail screen rather than the
        // gallery.
        results.getChildAt(0).findViewById(R.id.photo).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("EVENT_JSON").contains("Zurlake Fair"));
    }

    @Test
    public void tappingAnEventsPinOnTheMapOpensIt() throws Exception {
        Responses.Register carl = signedInAs("pincarl", "Pinvale");
        // Two events at the same point, each with a photo, give two results after sorting.
        HomeFeedTest.photo(carl.key, 46.95, 7.44, event(carl.key, "Pinvale Fair", 46.95, 7.44, ""));
        HomeFeedTest.photo(carl.key, 46.95, 7.44, event(carl.key, "Pinvale Market", 46.95, 7.44, ""));
        signedInAs("pinann", "Oslo");
        HomeActivity home = startHome();
        LeaderboardFragment map = searchTab(home, 1, LeaderboardFragment.class);
        AutoCompleteTextView place = map.getView().findViewById(R.id.select_location_search);
        typePlace(place, "pinv");
        place.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AppTestSupport.idleUntil(() -> map.getLastSearchLocation() != null);
        map.getView().findViewById(R.id.set_area_button).performClick();
        Screens.frames(home, 1500);
        ((android.widget.Spinner) map.getView().findViewById(R.id.sort_spinner)).setSelection(1);
        RecyclerView results = map.getView().findViewById(R.id.recyclerview);
        AppTestSupport.idleUntil(() -> results.getChildCount() == 2 && map.getView().findViewById(R.id.results_loading_spinner).getVisibility() != View.VISIBLE);

        // every other shown event has a pin, titled with its place in the list: a tap on the first one opens that event
        SupportMapFragment mapFragment = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // The next line reads the map at once, so this relies on the callback running during
        // getMapAsync.
        AtomicReference<GoogleMap> google = new AtomicReference<>();
        mapFragment.getMapAsync(google::set);
        // The private m_markers field of the map is read by reflection to get the pins it has
        // placed.
        List<Marker> markers = ReflectionHelpers.getField(google.get(), "m_markers");
        Marker pin = markers.stream().filter(m -> "0".equals(m.getTitle())).findFirst().get();
        // The pin's position is turned into a screen point so a real touch can be sent there.
        Point at = google.get().getProjection().toScreenLocation(pin.getPosition());
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a tap, sent 5 px above the pin's
        // point.
        mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
        mapFragment.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
        AppTestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Both events' names contain Pinvale, so this checks only that one of them opened.
        assertTrue(detail.getStringExtra("EVENT_JSON").contains("Pinvale"));
    }

    /** Types into the map's place search and waits for its suggestions. */
    private static void typePlace(AutoCompleteTextView place, String text) {
        AtomicBoolean listed = new AtomicBoolean();
        // The flag is set when the adapter reports a change, which is when new suggestions have
        // been published.
        DataSetObserver observer = new DataSetObserver() {
            @Override public void onChanged() { listed.set(true); }
        };
        // The observer is registered before typing so a change that comes quickly is not missed.
        place.getAdapter().registerDataSetObserver(observer);
        place.setText(text);
        AppTestSupport.idleUntil(listed::get);
        // Removing the observer keeps it from firing during later typing in the same test.
        place.getAdapter().unregisterDataSetObserver(observer);
    }
}
