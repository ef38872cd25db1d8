/*
 * Hosts the event detail screen. It builds the detail fragment from intent extras, then acts as
 * the listener for that fragment and the photo, info, likes and comment fragments. Their callbacks
 * become navigation to the gallery, editor, invitee picker, story screens and account pages, or
 * are forwarded to the one detail fragment kept in m_eventDetailFragment. A multi-select state,
 * made of a flag and a selected count, changes the action bar title and back icon while items are
 * picked. Keyboard open/close and Dropbox resume events are also passed on.
 */
package com.zennerix.activity.events;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.zennerix.PPActivity;
import com.zennerix.R;
import com.zennerix.activity.comments.CommentFragment;
import com.zennerix.activity.gallery.FullscreenGalleryActivity;
import com.zennerix.activity.likes.LikesFragment;
import com.zennerix.activity.new_design.event_details.create_event.EventEditActivity;
import com.zennerix.activity.new_design.event_details.invite.InviteesActivity;
import com.zennerix.activity.photos.EventPhotosFragment;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.activity.stories.collaborators.StoryCollaboratorEventActivity;
import com.zennerix.activity.stories.select.StorySelectEventItemsActivity;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.util.ActivityDataSharer;
import com.zennerix.util.DropboxHelper;
import com.zennerix.util.FormattingUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.common.NavigationUtil;
import com.zennerix.util.event.EventUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class EventDetailActivity extends PPActivity implements EventDetailFragment.Listener,
        EventPhotosFragment.EventListener, EventDetailInfoFragment.Listener, PhotosFragment.MultiSelectPhotosListener,
        LikesFragment.Listener, CommentFragment.Listener {

    public static final String ARG_EVENT = "EVENT";
    public static final String ARG_EVENT_JSON = "EVENT_JSON";
    public static final String ARG_EVENT_NEEDS_REFRESH = "EVENT_NEEDS_REFRESH";
    public static final String ARG_TELL_STORY_ID = "TELL_STORY_ID";
    public static final String ARG_TELL_STORY_TYPE = "TELL_STORY_TYPE";
    public static final String ARG_TELL_STORY_MESSAGE = "TELL_STORY_MESSAGE";
    public static final String ARG_TELL_STORY_INVITER_NAME = "TELL_STORY_INVITER_NAME";
    public static final String ARG_TELL_STORY_SENT_BY_LOCAL = "TELL_STORY_SENT_BY_LOCAL";
    public static final String ARG_EVENT_GUEST_COUNT = "EVENT_GUEST_COUNT";
    public static final String ARG_EVENT_INITIAL_PHOTO_SORT = "EVENT_INITIAL_PHOTO_SORT";
    public static final String ARG_EVENT_TRIGGERED_PHOTO_ID = "EVENT_TRIGGERED_PHOTO";
    /**
     * Links the invitee picker launched in onAddInviteesClicked to its result in onActivityResult.
     */
    private static final int INVITEES_ACTIVITY_REQUEST_CODE = 0x43BF;
    private EventUtil m_eventUtil;
    private DropboxHelper m_dropboxHelper;
    /**
     * While true, setActionBarTitle ignores its argument and shows the selection count, and the
     * back icon becomes a close icon.
     */
    protected boolean m_multiSelectMode;
    /**
     * Last count shown in the multi-select title; reset to 0 whenever the default fragment is
     * built.
     */
    protected int m_selectedCount;
    /**
     * Stays null when getDefaultFragment finds neither an event JSON nor an event id, which is why
     * every forward below checks it first.
     */
    EventDetailFragment m_eventDetailFragment;

    @Override
    public boolean hasNavDrawer() {
        return false;
    }

    @Override
    protected boolean refreshAvailable() {
        return false;
    }

    @Override
    public boolean isActionBarHidden() {
        return true;
    }

    @Override
    protected boolean detectKeyboardEvents() {
        return true;
    }

    @Override
    public boolean usesLocationServices() {
        return true;
    }

    @Override
    protected Fragment getDefaultFragment(Bundle intentExtras) {
        // Building a fresh fragment also leaves multi-select mode, so the title and back icon
        // start out normal.
        m_multiSelectMode = false;
        m_selectedCount = 0;
        // A full event JSON takes priority over an id: when both keys are present, the id and
        // story extras are ignored.
        if (intentExtras.containsKey(ARG_EVENT_JSON)) {
            m_eventDetailFragment = EventDetailFragment.newInstance(intentExtras.getString(ARG_EVENT_JSON),
                    intentExtras.getBoolean(ARG_EVENT_NEEDS_REFRESH),
                    intentExtras.getString(ARG_EVENT_INITIAL_PHOTO_SORT),
                    intentExtras.getString(ARG_EVENT_TRIGGERED_PHOTO_ID));
            return m_eventDetailFragment;
        } else if (intentExtras.containsKey("EVENT_ID")) {
            String eventId = intentExtras.getString("EVENT_ID");
            String storyId = intentExtras.getString(ARG_TELL_STORY_ID);
            String tellStoryType = intentExtras.getString(ARG_TELL_STORY_TYPE);
            String tellStoryMessage = intentExtras.getString(ARG_TELL_STORY_MESSAGE);
            String tellStoryInviterName = intentExtras.getString(ARG_TELL_STORY_INVITER_NAME);
            boolean sentByLocal = intentExtras.getBoolean(ARG_TELL_STORY_SENT_BY_LOCAL, false);
            // An empty or missing story id opens the plain event; otherwise the story extras are
            // passed along too, with sentByLocal defaulting to false.
            if (TextUtils.isEmpty(storyId)) {
                m_eventDetailFragment = EventDetailFragment.newInstance(eventId);
            } else {
                m_eventDetailFragment = EventDetailFragment.newInstance(eventId, storyId, tellStoryType,
                        tellStoryMessage, tellStoryInviterName, sentByLocal);
            }
            return m_eventDetailFragment;
        }
        // With neither key present there is no default fragment to show.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both helpers are created here, before onResume first uses m_dropboxHelper.
        m_eventUtil = EventUtil.sharedInstance();
        m_dropboxHelper = new DropboxHelper();
    }

    @Override
    public void setupOptionsMenu(Menu menu) {
        String fragmentTitle = null;
        if (m_currentFragment != null) {
            fragmentTitle = m_currentFragment.getTitle();
        }
        // Falls back to the generic event details title when there is no current fragment or it
        // returns no title.
        if (fragmentTitle == null) {
            fragmentTitle = getString(R.string.event_details_title);
        }
        setActionBarTitle(fragmentTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is told about every resume; this pairs with loginToDropbox in onShareDropbox.
        m_dropboxHelper.onParentActivityResumed(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setActionBarTitle(String title) {
        // In multi-select the passed title is dropped: with 3 selected the bar reads "3/100
        // selected" whatever the fragment asks for.
        if (m_multiSelectMode) {
            setMultiSelectTitle(m_selectedCount);
        } else {
            super.setActionBarTitle(title);
        }
    }

    @Override
    public int getActionBarBackButtonResId() {
        return m_multiSelectMode ? R.drawable.ic_nav_close : R.drawable.ic_nav_arrow_back;
    }

    @Override
    protected void onKeyboardOpened() {
        // These callbacks arrive because detectKeyboardEvents returns true, and only the detail
        // fragment receives them.
        if (m_eventDetailFragment != null) {
            m_eventDetailFragment.onKeyboardOpened();
        }
    }

    @Override
    protected void onKeyboardClosed() {
        if (m_eventDetailFragment != null) {
            m_eventDetailFragment.onKeyboardClosed();
        }
    }

    @Override
    public void onClickShareEvent(Event event, ArrayList<String> excludedGroupIds) {
    }

    @Override
    public void onClickCameraButton() {
        m_eventUtil.launchZenneRixCamera(this, false);
    }

    @Override
    public void onClickStoryButton(final Event event, final String storyId, final String storyType) {
        Intent intent = new Intent(this, StorySelectEventItemsActivity.class);
        // The event travels as Gson JSON, and the story extras use the same key strings this class
        // defines as its own ARG_ constants.
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        intent.putExtra("TELL_STORY_ID", storyId);
        intent.putExtra("TELL_STORY_TYPE", storyType);
        startActivity(intent);
    }

    @Override
    public void onInviteesCountUpdated(int inviteeCount) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the invitee picker is handled, and data is read only in
        // that case.
        if (requestCode == INVITEES_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String inviteesListJson = data.getStringExtra("RESULT_INVITEES_LIST_JSON");
            if (!TextUtils.isEmpty(inviteesListJson)) {
                // A TypeToken keeps the generic element type, so Gson builds Person objects rather
                // than untyped maps.
                Type listType = new TypeToken<ArrayList<Person>>(){}.getType();
                ArrayList<Person> inviteesList = GsonUtil.fromJson(inviteesListJson, listType);
                if (m_eventDetailFragment != null) {
                    m_eventDetailFragment.onInviteesSelected(inviteesList);
                }
            }
        }
    }

    @Override
    public void onEventDetailsRefresh() {
        if (m_eventDetailFragment != null) {
            m_eventDetailFragment.onRefresh();
        }
    }

    @Override
    public void onEventDeleted() {
        // Nothing is left to show once the event is gone, so the screen closes.
        finish();
    }

    @Override
    public void onClickPhoto(final Event event, final List<Responses.CommonPhoto> photoList, final int pageSize,
                             final RestAPI.PhotoSort sortOrder, int position, final int availablePhotoCount) {
        Intent intent = new Intent(this, FullscreenGalleryActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        // The photo list does not go into the intent. It is stored in the shared
        // ActivityDataSharer under a random UUID, and only that key is sent for the gallery to
        // look it up.
        String photoListShareId = UUID.randomUUID().toString();
        ActivityDataSharer.sharedInstance().addDataForId(photoListShareId, photoList);
        intent.putExtra("PHOTO_LIST_SHARE_ID", photoListShareId);
        intent.putExtra("PAGE_SIZE", pageSize);
        intent.putExtra("SORT_ORDER", sortOrder);
        intent.putExtra("POSITION", position);
        intent.putExtra("AVAILABLE_PHOTO_COUNT", availablePhotoCount);
        startActivity(intent);
    }

    @Override
    public void onGuestClicked(String guestId) {
        NavigationUtil.viewAccountFromAccountId(guestId, this);
    }

    @Override
    public void onEditDetailsClicked(Event event, Set<Person> invitees) {
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent intent = new Intent(this, EventEditActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        intent.putExtra("INVITEES_LIST_JSON", GsonUtil.toJson(invitees));
        startActivity(intent, options.toBundle());
    }

    @Override
    public void onAddInviteesClicked(Event event, Set<Person> currentInviteeList) {
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
        Intent intent = new Intent(this, InviteesActivity.class);
        intent.putExtra("EVENT_ID", event.id);
        // A null invitee set is sent as an empty string rather than as JSON.
        String inviteesListJson = currentInviteeList != null ? GsonUtil.toJson(currentInviteeList) : "";
        intent.putExtra("INVITEES_LIST_JSON", inviteesListJson);
        // Started for a result so that onActivityResult receives the chosen invitees.
        startActivityForResult(intent, INVITEES_ACTIVITY_REQUEST_CODE, options.toBundle());
    }

    @Override
    public void requestInviteesRefresh() {
        if (m_eventDetailFragment != null) {
            m_eventDetailFragment.requestInviteesRefresh();
        }
    }

    @Override
    public void showMutedEventsDialog() {
        if (m_eventDetailFragment != null) {
            m_eventDetailFragment.showMutedEventsDialog();
        }
    }

    @Override
    public void onLikeUserTapped(Responses.EventLikeUser user) {
        NavigationUtil.viewAccountFromAccountId(user.id, this);
    }

    @Override
    public void onClickUser(String userId) {
        NavigationUtil.viewAccountFromAccountId(userId, this);
    }

    @Override
    public void onCollaboratorClicked(final Event event) {
        Intent intent = new Intent(this, StoryCollaboratorEventActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        startActivity(intent);
        // This screen is closed after the collaborator screen is launched, so going back from
        // there skips it.
        finish();
    }

    @Override
    public void onShareDropbox() {
        m_dropboxHelper.loginToDropbox(this);
    }

    void setMultiSelectTitle(int selectedCount) {
        m_selectedCount = selectedCount;
        // Calls the super method directly, because the overridden setActionBarTitle would call
        // back into this method endlessly. For example, 12 gives "12/100 selected".
        super.setActionBarTitle(m_selectedCount + "/100 selected");
    }

    @Override
    public void onStartSelecting() {
        // The flag is set before the title so that the count title is used; the first picked item
        // makes the count 1.
        m_multiSelectMode = true;
        setMultiSelectTitle(1);
        m_drawerController.update();
        if (m_eventDetailFragment != null) {
            m_eventDetailFragment.onSelectModeStarted();
        }
    }

    @Override
    public void onSelectCountChanged(int selectedCount) {
        // A count of zero goes through onBackPressed instead of showing "0/100 selected".
        if (selectedCount == 0) {
            onBackPressed();
        } else {
            setMultiSelectTitle(selectedCount);
        }
    }

    @Override
    public void onFinishedSelecting() {
        // Without a current fragment this returns early, so multi-select mode stays on.
        if (m_currentFragment == null) {
            return;
        }
        // Cleared before setActionBarTitle, because otherwise the override would show the count
        // title again.
        m_multiSelectMode = false;
        String fragmentTitle = m_currentFragment.getTitle();
        setActionBarTitle(fragmentTitle != null ? fragmentTitle : getString(R.string.event_details_title));
        m_drawerController.update();
        if (m_eventDetailFragment != null) {
            m_eventDetailFragment.onSelectModeFinished();
        }
    }

    @Override
    public void onPlotPhotoLongClicked(Event event, List<Responses.BasePhoto> photoList, int pageSize,
                                       RestAPI.PhotoSort sortOrder, int position, int availablePhotoCount) {
        // The list must be non-empty, since the first photo seeds the minimum creation time.
        long minTime = photoList.get(0).created.getTime();
        // Scans for the earliest creation time and logs each new minimum as it is found.
        for (Responses.BasePhoto basePhoto : photoList) {
            if (basePhoto.created.getTime() < minTime) {
                minTime = basePhoto.created.getTime();
                Log.i("TAG", "(PHOTO_DEBUG) New min time=" + FormattingUtil.formatDateAndTime(this, basePhoto.created));
            }
        }
        // From here the gallery is launched exactly as in onClickPhoto, with the list shared under
        // a UUID key.
        Intent intent = new Intent(this, FullscreenGalleryActivity.class);
        intent.putExtra("EVENT_JSON", GsonUtil.toJson(event));
        String photoListShareId = UUID.randomUUID().toString();
        ActivityDataSharer.sharedInstance().addDataForId(photoListShareId, photoList);
        intent.putExtra("PHOTO_LIST_SHARE_ID", photoListShareId);
        intent.putExtra("PAGE_SIZE", pageSize);
        intent.putExtra("SORT_ORDER", sortOrder);
        intent.putExtra("POSITION", position);
        intent.putExtra("AVAILABLE_PHOTO_COUNT", availablePhotoCount);
        startActivity(intent);
    }

    @Override
    public void openEvent(final Event event) {
        NavigationUtil.viewEvent(event, this);
    }
}
