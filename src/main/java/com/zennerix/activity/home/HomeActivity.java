/*
 * Hosts the home screen. It installs a HomeFragment as the default fragment and acts as listener
 * for the home top bar and several child fragments. It turns their callbacks into navigation by
 * starting other activities with extras, often JSON built by GsonUtil. onCreate sets m_homeTopBar,
 * m_dropboxHelper and m_eventUtil, which later callbacks rely on. onResume and onPause pair the
 * event-bus registration, so onWifiConnectionChanged is delivered only while the activity is
 * resumed. onResume also prompts once for Wi-Fi or GPS and refreshes geofilters from the last
 * location. The login tasks run at most once per instance, either from onCreate or from the first
 * Wi-Fi event that finds a connection.
 */
package com.zennerix.activity.home;

import android.app.ActivityOptions;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.events.EventDetailActivity;
import com.zennerix.activity.gallery.FullscreenGalleryActivity;
import com.zennerix.activity.home.home_search.user_search.SearchAddFriendsFragment;
import com.zennerix.activity.home.home_search.user_search.SearchContactsFragment;
import com.zennerix.activity.home.homestories.HomeStoriesFragment;
import com.zennerix.activity.leaderboard.LeaderboardFragment;
import com.zennerix.activity.new_design.chat.RecentChatsActivity;
import com.zennerix.activity.new_design.event_details.create_event.EventEditActivity;
import com.zennerix.activity.new_design.notifications.NotificationsActivity;
import com.zennerix.activity.stories.preview.RemoteMyStoryPreviewActivity;
import com.zennerix.activity.stories.select.StorySelectUserItemsActivity;
import com.zennerix.busevents.WifiStateChangedEvent;
import com.zennerix.data.datamanagers.geofilters.GeofiltersManager;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.BaseEvent;
import com.zennerix.model.event.Event;
import com.zennerix.model.story.ContributorStory;
import com.zennerix.model.story.EventStory;
import com.zennerix.model.story.FriendStory;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.BusProvider;
import com.zennerix.util.DropboxHelper;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.GoogleMapsUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.HelpBalloonUtil;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.ShareUtil;
import com.zennerix.util.common.NavigationUtil;
import com.zennerix.util.common.OnLoginTaskManager;
import com.zennerix.util.event.EventUtil;
import com.zennerix.util.event.invitees.InviteeGroupDataManager;
import com.zennerix.view.new_design.top_bar.StylishTopBarBase;
import com.zennerix.view.new_design.top_bar.StylishTopBarHome;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends PPStylishTopBarActivity
        implements HomeFragment.Listener,
        HomeListBaseFragment.Listener,
        LeaderboardFragment.Listener,
        MyGalleryPhotosFragment.MyGalleryPhotosFragmentListener,
        HomeStoriesFragment.Listener,
        StylishTopBarHome.HomeBarListener,
        SearchAddFriendsFragment.Listener,
        SearchContactsFragment.Listener
{
    /**
     * Log tag for the error paths in onClickPhoto and sendInviteSmsToPerson.
     */
    static final String TAG = "HomeActivity";


    /**
     * Set by getDefaultFragment. The search, map and list handlers call into it without a null
     * check, so they depend on the default fragment having been created first.
     */
    private HomeFragment m_homeFragment;
    /**
     * Set in onCreate from the base class's top bar. The notification and chat badge updates go
     * through it.
     */
    private StylishTopBarHome m_homeTopBar;
    /**
     * One-shot flags, so the Wi-Fi and GPS checks each run at most once per activity instance
     * rather than on every resume.
     */
    private boolean m_checkedWifi, m_checkedGps;
    private DropboxHelper m_dropboxHelper;
    /**
     * Guards OnLoginTaskManager so it runs at most once per instance, whether from onCreate with a
     * connection or later from a Wi-Fi event.
     */
    private boolean m_loginInitializationCalled;

    private EventUtil m_eventUtil;

    @Override
    public boolean hasNavDrawer() {
        return true;
    }

    @Override
    protected boolean usesLocationServices() {
        return true;
    }

    @Override
    protected boolean refreshAvailable() {
        return false;
    }

    @Override
    protected boolean supportsDrawer() {
        return true;
    }

    /**
     * Also caches the created fragment in m_homeFragment, so the top-bar and menu handlers can
     * switch it between map, list and search views.
     */
    @Override
    protected Fragment getDefaultFragment(@Nullable Bundle extras) {
        m_homeFragment = HomeFragment.newInstance();
        return m_homeFragment;
    }

    @Override
    protected int getContentViewResource() {
        return R.layout.activity_stylish_top_bar_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HelpBalloonUtil.sharedInstance().initialize(this);

        // The content layout must provide a StylishTopBarHome. Any other top bar type fails fast
        // here, because the badge updates and click callbacks need the home-specific listener.
        StylishTopBarBase top_bar = getStylishTopBar();
        if(!(top_bar instanceof StylishTopBarHome)) {
            throw new RuntimeException("No Home Top Bar found in Home Activity");
        }
        m_homeTopBar = (StylishTopBarHome) top_bar;
        m_homeTopBar.setHomeBarListener(this);

        m_dropboxHelper = new DropboxHelper();
        // Kept for onClickCameraButton, which launches the camera through it.
        m_eventUtil = EventUtil.sharedInstance();

        // Both checks start unchecked, so the first onResume decides whether to prompt.
        m_checkedWifi = false;
        m_checkedGps = false;

        // Sync the local Invitee Group database with the server-side database
        InviteeGroupDataManager.sharedInstance(this).syncInviteeGroupsWithServer(this);

        // Without a connection the login tasks are deferred, and onWifiConnectionChanged starts
        // them once a connection appears. The flag is set first so that path skips them when they
        // already ran here.
        if(NetworkUtil.hasInternetConnection(this)) {
            m_loginInitializationCalled = true;

            OnLoginTaskManager.registerNotificationTokenAndLoadChats(getApplicationContext(),
                    new OnLoginTaskManager.LoginTasksCallback() {
                        // The completion callback is empty, so any value passed in userId_if_error
                        // has no effect here.
                        @Override
                        public void onLoginTasksComplete(@Nullable String userId_if_error) {
                        }
                    });
        }

        // Requested on every creation for as long as any storage permission is missing.
        if (!hasPermissions(STORAGE_PERMISSIONS))
            requestPermissions(STORAGE_PERMISSIONS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so bus events such as WifiStateChangedEvent
        // reach this activity only between those two calls.
        BusProvider.get().register(this);

        // At most one check prompts per resume. If the Wi-Fi check returns true, the GPS check
        // waits, and because m_checkedGps is still false it runs on the next resume. For example,
        // the first resume shows the Wi-Fi dialog, the second runs the GPS check, and later
        // resumes do neither.
        boolean dialogShown = false;
        if(!m_checkedWifi) {
            m_checkedWifi = true;
            dialogShown = NetworkUtil.checkPromptUserEnableWifi(this);
        }
        if(!dialogShown && !m_checkedGps) {
            m_checkedGps = true;
            NetworkUtil.checkPromptUserEnableGps(this);
        }

        // The same helper instance that onShareDropbox uses for login is notified on every resume.
        m_dropboxHelper.onParentActivityResumed(this);

        @SuppressWarnings("Convert2Lambda")
        GetLocationCallback callback = new GetLocationCallback() {
            @Override
            public void onLocationRetrieved(final Location location) {
                // A null location or a failed retrieval leaves geofilters untouched. Otherwise
                // they are refreshed for the current position on each resume.
                if(location != null)
                    GeofiltersManager.INSTANCE.refreshGeofilters(new LatLng(location.getLatitude(), location.getLongitude()));
            }

            @Override
            public void onLocationRetrieveFailed() { }
        };
        getLastLocation(callback);
    }

    private void initTopBar() {
        return;
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume.
        BusProvider.get().unregister(this);
        super.onPause();
    }

    @Override public void onOpenFilter() {
        m_drawerController.closeDrawerIfOpen();
    }


    @Override
    public void onDrawerClicked(final @NonNull StylishTopBarHome topbarHome) {
        m_drawerController.toggleDrawerOpen();
    }

    @Override
    public void onCreateEventClicked(@NonNull StylishTopBarHome topbarHome) {
        m_drawerController.closeDrawerIfOpen();
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
        // While the home fragment shows its search view, the event editor gets the last searched
        // place as INITIAL_LATITUDE and INITIAL_LONGITUDE. With no searched place, or outside
        // search, it opens without an initial location.
        if(m_homeFragment != null && m_homeFragment.showingSearchFragment()) {
            LatLng searchPlacesLautLng = m_homeFragment.getLastSearchPlacesLocation();
            Intent intent = new Intent(this, EventEditActivity.class);
            if(searchPlacesLautLng != null) {
                intent.putExtra("INITIAL_LATITUDE",  searchPlacesLautLng.latitude);
                intent.putExtra("INITIAL_LONGITUDE", searchPlacesLautLng.longitude);
            }
            startActivity(intent, transitionActivityOptions.toBundle());
        } else {
            startActivity(new Intent(this, EventEditActivity.class), transitionActivityOptions.toBundle());
        }
    }

    @Override
    public void onChatClicked(@NonNull StylishTopBarHome topbarHome) {
        m_drawerController.closeDrawerIfOpen();
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
        startActivity(new Intent(this, RecentChatsActivity.class), transitionActivityOptions.toBundle());
    }

    @Override
    public void onNotificationsClicked(@NonNull StylishTopBarHome topbarHome) {
        m_drawerController.closeDrawerIfOpen();
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
        startActivity(new Intent(this, NotificationsActivity.class), transitionActivityOptions.toBundle());
    }

    @Override
    public void onSearchClicked(@NonNull StylishTopBarHome topbarHome) {
        // Opens the map view and swaps the drawer button for a back button. onMapBackAction and
        // closeSearchFragment undo this through onListClicked.
        m_homeFragment.onClickViewMap();
        m_drawerController.closeDrawerIfOpen();
        m_drawerController.switchToBackButton();
    }


    @Override
    public void showNotificationsAlert(boolean shouldShow) {
        // Called through a child fragment's listener. It toggles the badge on the home top bar,
        // which onCreate guarantees is a StylishTopBarHome.
        m_homeTopBar.updateHasNotifications(shouldShow);
    }

    @Override
    public void showChatMessagesAlert(boolean shouldShow) {
        m_homeTopBar.updateHasUnreadChatMessages(shouldShow);
    }

    /**
     * Performs the same steps as onSearchClicked. The MenuItem argument is not read.
     */
    public void onMapClicked(MenuItem item) {
        m_homeFragment.onClickViewMap();
        m_drawerController.closeDrawerIfOpen();
        m_drawerController.switchToBackButton();
    }

    /**
     * Returns to the list view and restores the drawer button. The item argument is never read,
     * which lets onMapBackAction and closeSearchFragment pass null.
     */
    public void onListClicked(MenuItem item) {
        m_homeFragment.onClickViewList();
        m_drawerController.closeDrawerIfOpen();
        m_drawerController.switchToDrawerButton();
    }

    public void onAddEventClicked(MenuItem item) {
        m_drawerController.closeDrawerIfOpen();
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
        startActivity(new Intent(this, EventEditActivity.class), transitionActivityOptions.toBundle());
    }

    @Override
    public void onMapBackAction() {
        onListClicked(null);
    }

    @Override
    public void closeSearchFragment() {
        onListClicked(null);
    }

    @Override
    public void onClickCreator(String creatorId) {
        NavigationUtil.viewAccountFromAccountId(creatorId, this);
    }

    @Override
    public void onClickEvent(final Event evt, String triggerPhotoId, String photoSortOrder) {
        // The whole event is passed as JSON with EVENT_NEEDS_REFRESH set to true. The trigger
        // photo id and sort order are forwarded unchanged, even when null.
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(evt));
        intent.putExtra("EVENT_NEEDS_REFRESH", true);
        intent.putExtra("EVENT_TRIGGERED_PHOTO", triggerPhotoId);
        intent.putExtra("EVENT_INITIAL_PHOTO_SORT", photoSortOrder);
        startActivity(intent);
    }

    @Override
    public void onAddToMyStoryClicked() {
        Intent intent = new Intent(this, StorySelectUserItemsActivity.class);
        startActivity(intent);
    }

    @Override
    public void openEventStory(EventStory eventstory) {
        // Builds a one-photo gallery. The story becomes the single BasePhoto at POSITION 0, and
        // the event list holds one BaseEvent carrying only the id and name of the story's event.
        Responses.BasePhoto photo = Responses.BasePhoto.basePhotoFromEventStory(eventstory);
        ArrayList<Responses.BasePhoto> plist = new ArrayList<>();
        plist.add(photo);
        List<BaseEvent> listEvents = new ArrayList<>(1);
        BaseEvent be = new BaseEvent();
        be.id = eventstory.event.id;
        be.name = eventstory.event.name;
        listEvents.add(be);
        String eventsjson = GsonUtil.toJson(listEvents);
        String photojson = GsonUtil.toJson(plist);

        Intent intent = new Intent(this, FullscreenGalleryActivity.class);
        intent.putExtra("EVENTS_JSON",         eventsjson);
        intent.putExtra("PHOTO_LIST_JSON",        photojson);
        intent.putExtra("POSITION",       0);

        startActivity(intent);
    }

    @Override
    public void openFriendMyStory(String user_id, FriendStory friendstory) {
        String friendstory_json = GsonUtil.toJson(friendstory);

        Intent intent_story = new Intent(this, RemoteMyStoryPreviewActivity.class);
        intent_story.putExtra("ITEM_DEFAULT_SECONDS", 3);
        intent_story.putExtra("USER_ID", user_id);
        // FRIEND_STORY_JSON is attached only for a non-null story. Without it, the preview
        // receives just USER_ID and the 3-second item default.
        if(friendstory != null) {
            intent_story.putExtra("FRIEND_STORY_JSON", friendstory_json);
        }
        startActivity(intent_story);
    }

    @Override
    public void openTellContributorStory(ContributorStory cstory) {
        Intent intent_story = new Intent(this, EventDetailActivity.class);
        // cstory, its eventstory and that story's event must be non-null. Every other extra is
        // guarded down its whole chain, so a story missing a contributor, permissions, data or
        // account still opens with EVENT_ID and TELL_STORY_ID.
        intent_story.putExtra("EVENT_ID",      cstory.eventstory.event.id);
        intent_story.putExtra("TELL_STORY_ID", cstory.eventstory.id);

        if(cstory.eventstory.contributor != null &&
           cstory.eventstory.contributor.permissions != null &&
           cstory.eventstory.contributor.permissions.commentary != null) {
            intent_story.putExtra("TELL_STORY_TYPE", cstory.eventstory.contributor.permissions.commentary);
        }

        if(cstory.eventstory.contributor != null &&
           cstory.eventstory.contributor.data != null) {
            // Only data is null-checked, so the message put here may itself be null.
            intent_story.putExtra("TELL_STORY_MESSAGE", cstory.eventstory.contributor.data.message);
        }
        if(cstory.eventstory.account != null &&
           cstory.eventstory.account.username != null) {
            intent_story.putExtra("TELL_STORY_INVITER_NAME", cstory.eventstory.account.username);
        }

        startActivity(intent_story);
    }

    @Override
    public void openUserAccount(String user_id) {
        NavigationUtil.viewAccountFromAccountId(user_id, this);
    }

    @Override
    public void openManageTellStories() {
        NavigationUtil.viewManageTellingStories(this);
    }

    @Override
    public void onMyGalleryEventClicked(BaseEvent baseEvent) {
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EVENT_ID", baseEvent.getId());
        intent.putExtra("EVENT_NEEDS_REFRESH", true);
        startActivity(intent);
    }

    @Override
    public void onClickPhoto(List<Responses.CommonPhoto> photoList, int pageSize, RestAPI.PhotoSort sortOrder, int photoIndex, int photosAvailable) {
        // Opens the user's own gallery. Besides the current page of photos, it passes PAGE_SIZE,
        // AVAILABLE_PHOTO_COUNT and the sort order (an enum, carried as a Serializable extra), and
        // sets LOCAL_USER_GALLERY, which the explore overload below does not.
        Intent intent = new Intent(this, FullscreenGalleryActivity.class);
        intent.putExtra("PHOTO_LIST_JSON", GsonUtil.toJson(photoList));
        intent.putExtra("PAGE_SIZE", pageSize);
        intent.putExtra("SORT_ORDER", sortOrder);
        intent.putExtra("POSITION", photoIndex);
        intent.putExtra("AVAILABLE_PHOTO_COUNT", photosAvailable);
        intent.putExtra("LOCAL_USER_GALLERY", true);
        startActivity(intent);
    }

    @Override
    public void onClickEvent(Event event) {
        // Like the three-argument onClickEvent, but with no trigger photo or sort order.
        Intent intent = new Intent(this, EventDetailActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        intent.putExtra("EVENT_NEEDS_REFRESH", true);
        startActivity(intent);
    }

    @Override
    public void onClickShareEvent(Event event, ArrayList<String> photoIds) {
        ShareUtil.createShareEventDialog(this, null, event, null, true);
    }

    @Override
    public void onDirectionsClicked(LatLng location, Event event) {
        Intent intent = GoogleMapsUtil.getDirectionsIntent(location, event);
        startActivity(intent);
    }

    @Override
    public void onClickPhoto(List<Event> eventList,
                             List<Responses.CommonPhoto> photoList,
                             int position) {
        // A null event list logs an error and opens nothing. The photo list is not checked.
        if (eventList == null) {
            Log.e(TAG, "onClickPhoto: A photo was clicked on Explore view but the events list is null.");
            return;
        }

        // Each Event is flattened to a BaseEvent holding only id, name and creator_username, in
        // list order. Three events, for example, give a three-element EVENTS_JSON array, while
        // POSITION indexes into the photo list.
        List<BaseEvent> flatList = new ArrayList<>(eventList.size());
        for (Event event : eventList) {
            BaseEvent basicEvent = new BaseEvent();
            basicEvent.id = event.id;
            basicEvent.name = event.name;
            basicEvent.creator_username = event.creator_username;
            flatList.add(basicEvent);
        }

        String eventsJson = GsonUtil.toJson(flatList);
        String photosJson = GsonUtil.toJson(photoList);

        Intent intent = new Intent(this, FullscreenGalleryActivity.class);
        intent.putExtra("EVENTS_JSON", eventsJson);
        intent.putExtra("PHOTO_LIST_JSON", photosJson);
        intent.putExtra("POSITION", position);
        startActivity(intent);
    }

    @Override
    public void onShareDropbox() {
        // Starts login on the helper that onResume notifies through onParentActivityResumed.
        m_dropboxHelper.loginToDropbox(this);
    }

    @Override
    public void onClickCreateEvent() {
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
        startActivity(new Intent(this, EventEditActivity.class), transitionActivityOptions.toBundle());
    }

    @Override
    public void onClickCameraButton() {
        m_eventUtil.launchZenneRixCamera(this, false);
    }

    @Override
    public void openAccountForPerson(Person selected_person) {
        NavigationUtil.viewAccountFromAccountId(selected_person.userId, selected_person.fullName(), this);
    }

    @Override
    public void sendInviteSmsToPerson(Person selected_person) {
        // The local user's name is needed for the message text, so nothing is sent when there is
        // no local user.
        Person user_person = UserData.getLocalUserPerson();
        if (user_person == null) {
            Log.e(TAG, "ERROR: sendInviteSmsToPerson called but local user is null");
            return;
        }
        String message = String.format(Locale.US, "Your friend %s has invited you to join them on ZenneRix! Get the app at www.app-download.example", user_person.fullName());

        // The mms-sms MIME type targets the messaging app, with the recipient in address and the
        // text in sms_body.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", message);
        sendIntent.putExtra("address", selected_person.phone);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onWifiConnectionChanged(final WifiStateChangedEvent wifiChangedEvent) {
        // Run the login tasks once a connection becomes available, if they were not run yet
        if (NetworkUtil.hasInternetConnection(this) && !m_loginInitializationCalled) {
            // The flag is set before starting because Wi-Fi events keep arriving while the
            // activity is resumed, and only the first one that finds a connection should run the
            // login tasks.
            m_loginInitializationCalled = true;
            OnLoginTaskManager.registerNotificationTokenAndLoadChats(getApplicationContext(),
                    new OnLoginTaskManager.LoginTasksCallback() {
                        @Override
                        public void onLoginTasksComplete(@Nullable String userId_if_error) {
                        }
                    });
        }
    }
}
