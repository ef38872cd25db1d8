/*
 * Shows one event as a map above a sliding panel that holds a tab pager (Info, Photos, Likes,
 * Comments) and a timeline. The event comes either as JSON or as an ID. Once the map helper
 * reports the map ready, the fragment parses the JSON or calls onRefresh, whose result is posted
 * on the bus as EventChangedEvent. The subscriber for that event copies it into m_event and marks
 * details as loaded. The private onEventChanged then builds the pager, data fetcher, share helper
 * and timeline once, and starts the invitee, plot and photo fetches, whose listener callbacks feed
 * the Info page, timeline and map helper. Bus subscriptions made in onAttach keep counts, photo
 * pages and labels in step until onDetach unregisters them and cancels fetching.
 */
package com.zennerix.activity.events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.zennerix.Constants;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.activity.comments.CommentFragment;
import com.zennerix.activity.comments.EventCommentsFragment;
import com.zennerix.activity.events.timeline.EventTimelineFragment;
import com.zennerix.activity.likes.LikesFragment;
import com.zennerix.activity.photos.EventPhotosFragment;
import com.zennerix.activity.photos.PhotosFragment;
import com.zennerix.busevents.WifiStateChangedEvent;
import com.zennerix.busevents.count_changed_events.CommentsCountUpdatedEvent;
import com.zennerix.busevents.count_changed_events.LikeChangedEvent;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.event_changes.EventCheckInEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.busevents.event_changes.EventDeletedEvent;
import com.zennerix.busevents.event_changes.MultiplePhotosDeletedEvent;
import com.zennerix.busevents.photo_events.GalleryPhotoViewedEvent;
import com.zennerix.busevents.photo_events.PhotoDeletedEvent;
import com.zennerix.busevents.photo_events.PhotoRemovedFromEventBusEvent;
import com.zennerix.busevents.photo_events.SetCoverPhotoEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.story_events.StoryUploadFinishedEvent;
import com.zennerix.model.PlotEvent;
import com.zennerix.model.PlotPhoto;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.DynamicFragmentPagerAdapter;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.HelpBalloonUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.ThreadUtil;
import com.zennerix.util.ViewUtil;
import com.zennerix.util.common.CommonUtil;
import com.zennerix.util.event.EventPhotoSortUtil;
import com.zennerix.util.event.MutedEventsUtil;
import com.zennerix.util.upload.UploadManager;
import com.zennerix.view.DisableableViewPager;
import com.zennerix.view.EmptyPagerAdapter;
import com.zennerix.view.camera.CameraEventsDialog;
import com.zennerix.view.helperballoons.HelperBalloonLayout;
import com.zennerix.view.new_design.common.MapLoadingCoverView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventDetailFragment extends PPFragment implements
        View.OnLayoutChangeListener,
        HelperBalloonLayout.DismissListener,
        EventDetailsDataFetcher.EventDataFetcherListener,
        EventDetailMapHelper.EventDetailMapListener,
        EventDetailMapHelper.EventDetailMapHelperCompliant,
        EventTimelineFragment.EventTimelineFragmentListener,
        EventDetailShareHelper.Listener,
        EventDetailsToolbarWidget.EventDetailsToolbarWidgetListener,
        CameraEventsDialog.CameraEventDialogListener {

    private static final String TAG = "EventDetailFragment";
    /**
     * Delay before the fallback in scheduleForceAnimateOutMapCover forces the loading cover off
     * the map: 1000 ms after onViewCreated schedules it.
     */
    private static final long MAP_COVER_ANIMATE_OUT_AFTER_MILLIS = 1000;

    /**
     * Builds a fragment for an event already serialized as JSON. An empty or null sort or photo ID
     * is left out of the arguments, so the matching fields keep their default null. The story flag
     * is written as false explicitly.
     */
    public static EventDetailFragment newInstance(final String eventJSON, final boolean needsRefresh, final String initialPhotoSort, final String triggeredPhotoId) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString("EVENT_JSON", eventJSON);
        args.putBoolean("EVENT_NEEDS_REFRESH", needsRefresh);
        if (!TextUtils.isEmpty(initialPhotoSort)) {
            args.putString("EVENT_INITIAL_PHOTO_SORT", initialPhotoSort);
        }
        if (!TextUtils.isEmpty(triggeredPhotoId)) {
            args.putString("EVENT_TRIGGERED_PHOTO", triggeredPhotoId);
        }
        args.putBoolean("TELL_STORY_SENT_BY_LOCAL", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment for a story invitation. Only the event ID is known, so EVENT_NEEDS_REFRESH
     * is true and onMapInitialized fetches the event. A non-empty tellStoryID makes
     * nonSelectRightButtonType pick the instructions button and keeps the collaborator button
     * hidden.
     */
    public static EventDetailFragment newInstance(String eventID, String tellStoryID, String storyType, final String inviterMessage, String inviterName, boolean isSentStory) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString("EVENT_ID", eventID);
        args.putBoolean("EVENT_NEEDS_REFRESH", true);
        args.putString("TELL_STORY_ID", tellStoryID);
        args.putString("TELL_STORY_TYPE", storyType);
        args.putString("TELL_STORY_MESSAGE", inviterMessage);
        args.putString("TELL_STORY_INVITER_NAME", inviterName);
        args.putBoolean("TELL_STORY_SENT_BY_LOCAL", isSentStory);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment from an event ID alone. With no JSON, onMapInitialized hides the view
     * until the fetched event reaches onEventChanged.
     */
    public static EventDetailFragment newInstance(String eventID) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();
        args.putString("EVENT_ID", eventID);
        args.putBoolean("EVENT_NEEDS_REFRESH", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * What the left button slot holds. It is chosen by updateLeftActionButtonType and read by
     * updateActionButtons.
     */
    private enum EventDetailsLeftActionButtonType {
        EventDetailsLeftActionButtonTypeStories,
        EventDetailsLeftActionButtonTypeNone
    }

    /**
     * What the right button slot holds: Trash while an owner is in multi-select mode, otherwise
     * the value from nonSelectRightButtonType.
     */
    private enum EventDetailsRightActionButtonType {
        EventDetailsRightActionButtonTypeCamera,
        EventDetailsRightActionButtonTypeTrash,
        EventDetailsRightActionButtonTypeStoryInstructions,
        EventDetailsRightActionButtonTypeNone
    }

    @BindView(R.id.toolbar_widget) EventDetailsToolbarWidget m_toolbarWidget;
    @BindView(R.id.viewpager)      DisableableViewPager m_viewPager;

    @BindView(R.id.map_style_button)        ImageButton m_mapStyleButton;
    @BindView(R.id.camera_button)           ImageButton m_cameraButton;
    @BindView(R.id.trash_button)            ImageButton m_trashButton;
    @BindView(R.id.back_button)             ImageButton m_backButton;
    @BindView(R.id.stories_button)          ImageButton m_storiesButton;
    @BindView(R.id.center_event_button)     ImageButton m_centerEventButton;
    @BindView(R.id.collaborator_button)     ImageButton m_collaboratorButton;
    @BindView(R.id.story_instruction_button)   ImageButton m_storyInstructionButton;


    @BindView(R.id.map_frame)          View m_mapFrame;
    @BindView(R.id.sliding_layout)     SlidingUpPanelLayout m_slidingLayout;
    @BindView(R.id.map_click_handler)  View m_mapClickHandler;

    @BindView(R.id.wifi_status_label) TextView m_wifiStatusLabel;
    @BindView(R.id.photos_waiting_label) TextView m_photosWaitingLabel;
    @BindView(R.id.event_status_labels_layout) LinearLayout m_eventStatusLabelsLayout;

    @BindView(R.id.map_cover_view)   MapLoadingCoverView m_mapCoverView;
    @BindView(R.id.details_layout)   View m_detailsContentView;

    @BindView(R.id.timeline_frame_layout) FrameLayout m_timelineFrameLayout;

    @BindView(R.id.helper_balloon_container) HelperBalloonLayout m_helperBalloonContainer;

    /**
     * The event on screen. It is null until the JSON is parsed or a fetch delivers it, and each
     * matching EventChangedEvent replaces it with a new copy.
     */
    private Event m_event;

    /**
     * Set only by the EventChangedEvent subscriber. Until then the private onEventChanged skips
     * building tabs and fetching, and only redraws the map. So an event given only as JSON gets
     * its tabs after a matching EventChangedEvent arrives.
     */
    private boolean m_eventDetailsLoaded;
    /**
     * Ensures the one-time photos page setup in onEventChanged (event hand-over and initial sort)
     * runs only on the first loaded pass.
     */
    private boolean m_photosInitialized;
    private boolean m_eventWasFetched;
    /**
     * Whether the local user created the event. onSelectModeStarted uses it to decide whether
     * multi-select shows the trash button.
     */
    private boolean m_userIsEventOwner;
    /**
     * True between onPause and onResume. displayHelpBalloons returns early while it is set.
     */
    private boolean m_paused;

    /**
     * Loads invitees, plot data and photos for the event. It is created once in onEventChanged,
     * and onDetach cancels and clears it, so a later onEventChanged would build a new one.
     */
    private EventDetailsDataFetcher m_eventDataFetcher;

    /**
     * Whether the current tab shows the floating buttons at all. onTabChanged sets it true for
     * Info and Photos and false for Likes and Comments.
     */
    private boolean m_showFloatingButton;

    /**
     * These argument fields are package-private because the extra injector in this package assigns
     * them directly.
     */
    boolean m_needsRefresh;
    String m_eventId;
    String m_eventJSON;
    String m_initialPhotoSort;
    String m_triggeredPhotoId;

    /**
     * Story invitation data from the second factory. A non-empty m_tellStoryId switches the button
     * logic into story mode throughout this class.
     */
    String m_tellStoryId;
    String m_tellStoryType;
    String m_tellStoryMessage;
    String m_tellStoryInviterName;
    boolean m_tellStorySentByLocal;

    /**
     * The in-flight event fetch. onRefresh starts a new one only when this is null or reports
     * itself complete.
     */
    private GetEventCallback m_getEventCallback;
    /**
     * Built in onEventChanged once details are loaded and null before that, which is why many
     * methods test it first.
     */
    private TabsPagerAdapter m_pagerAdapter;

    /**
     * Non-null while an unlink request is in flight. performUnlinkPhotos refuses to start another
     * while it is set, and the callback clears it before continuing the chain.
     */
    private UnlinkPhotoCallback m_unlinkPhotoCallback;

    /**
     * Height taken from the details view in onKeyboardOpened, kept so that onKeyboardClosed can
     * add the same amount back.
     */
    private int m_adjustedYOffsetForKeyboard;

    /**
     * Tracks photo multi-select mode; it is set and cleared by onSelectModeStarted and
     * onSelectModeFinished.
     */
    private boolean m_multiSelectMode;

    /**
     * The host activity if it implements Listener. It is null otherwise and after onDetach, so
     * every call through it is null-checked.
     */
    private Listener m_listener;

    /**
     * Created once by setupTimelineFragment and added into the timeline frame. Fetch callbacks
     * reach it only after it exists.
     */
    private EventTimelineFragment m_timelineFragment;
    private EventDetailShareHelper m_eventDetailShareHelper;

    private EventDetailMapHelper m_mapHelper;

    /**
     * Non-null only while the camera events dialog is showing, because its dismiss listener clears
     * the field.
     */
    private CameraEventsDialog m_mutedEventsDialog;
    private EventDetailsLeftActionButtonType m_currentLeftActionButtonType;
    private EventDetailsRightActionButtonType m_currentRightActionButtonType;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_detail;
    }

    /**
     * This fragment is the layout change listener for the slide panel. onLayoutChange reruns
     * onEventChanged once the sliding layout has been laid out, then unregisters.
     */
    @Override
    public View.OnLayoutChangeListener getSlidePanelOnLayoutChangeListener() {
        return this;
    }

    @Override
    public void onResume() {
        // Clears the paused flag. After a return from the gallery, it moves the map preview to the
        // photo last viewed there.
        super.onResume();
        m_paused = false;
        checkPreviewPhotoOnResume();
    }

    @Override
    public void onPause() {
        // Balloons are dismissed on pause, and displayHelpBalloons will not show new ones until
        // onResume clears m_paused.
        super.onPause();
        m_paused = true;
        m_helperBalloonContainer.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        // Bus registration happens on attach, not on view creation, so subscribers can run before
        // the view or the event exists.
        super.onAttach(context);

        if (context instanceof EventDetailFragment.Listener) {
            m_listener = (Listener) context;
        }

        // A dialog left from an earlier attachment is closed before the fragment registers again.
        if (m_mutedEventsDialog != null) {
            m_mutedEventsDialog.dismiss();
        }

        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        // Undoes onAttach: drops the listener, closes the dialog, cancels pending fetches and
        // releases both helpers. Bus events stop arriving after this.
        super.onDetach();
        m_listener = null;
        if (m_mutedEventsDialog != null) {
            m_mutedEventsDialog.dismiss();
        }
        if (m_eventDataFetcher != null) {
            m_eventDataFetcher.cancel();
            m_eventDataFetcher = null;
        }
        BusProvider.get().unregister(this);

        if (m_mapHelper != null) {
            m_mapHelper.cleanUp();
        }

        if (m_eventDetailShareHelper != null) {
            m_eventDetailShareHelper.cleanUp();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without location permissions the activity is finished and setup stops here, so
        // m_mapHelper stays null for this view.
        if (!getPPActivity().hasLocationPermissions()) {
            getPPActivity().finish();
            return;
        }

        // Picks the right button before any tab is shown: story instructions for a story
        // invitation, the camera otherwise.
        m_currentRightActionButtonType = nonSelectRightButtonType();

        ViewUtil.setCircularButtonViewOutlineProviderIfSupported(getActivity(), m_mapStyleButton);
        ViewUtil.setCircularButtonViewOutlineProviderIfSupported(getActivity(), m_cameraButton);
        ViewUtil.setCircularButtonViewOutlineProviderIfSupported(getActivity(), m_collaboratorButton);
        ViewUtil.setCircularButtonViewOutlineProviderIfSupported(getActivity(), m_trashButton);
        ViewUtil.setCircularButtonViewOutlineProviderIfSupported(getActivity(), m_storyInstructionButton);

        // The fragment is passed as all three constructor arguments; it implements both map helper
        // interfaces.
        m_mapHelper = new EventDetailMapHelper(this, this, this);
        m_mapHelper.setupOnViewCreated();
        // When m_event is still null, the cover falls back to the public-event colour.
        // onMapInitialized tints it again after parsing the JSON.
        m_mapCoverView.setOverlayColor(CommonUtil.mapCoverColorForPrivacySetting(getContext(), m_event != null ? m_event.getPrivacyType() : Constants.PrivacyType.PUBLIC));
        m_mapCoverView.setCoverImage(R.drawable.map_cover_image);

        // Starts the one-second fallback that removes the map cover if nothing else has.
        scheduleForceAnimateOutMapCover();
    }

    @Override
    public SlidingUpPanelLayout getSlidingUpPanelLayout() {
        return m_slidingLayout;
    }

    @Override
    public SlidingUpPanelLayout.SimplePanelSlideListener getSlidingPanelListener() {
        return new PanelSlideListener();
    }

    /**
     * Views the map helper uses to drive the panel: the toolbar's drag placeholder, the toolbar as
     * the drag view while the map is open, and the details layout as panel content.
     */
    @Override
    public View getDragPlaceholderView() {
        return m_toolbarWidget.getDragPlaceholderView();
    }

    @Override
    public View getOpennedMapDragView() {
        return m_toolbarWidget;
    }

    @Override
    public View getPanelContentsView() {
        return m_detailsContentView;
    }

    @Override
    public void onMapInitialized() {
        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page position is mapped to the Tabs type shown on that page.
                TabsPagerAdapter.Tabs selectedTab = TabsPagerAdapter.Tabs.values()[position];
                // Before the adapter exists, the enum order is used as is. Afterwards the Tabs
                // type whose page index equals the position wins. Example: with Photos removed the
                // pages are Info, Likes, Comments, so position 1 resolves to Likes.
                if (m_pagerAdapter != null) {
                    for (TabsPagerAdapter.Tabs tab : TabsPagerAdapter.Tabs.values()) {
                        if (m_pagerAdapter.getPageTypePage(tab.ordinal()) == position) {
                            selectedTab = tab;
                            break;
                        }
                    }
                }
                onTabChanged(selectedTab);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // An empty adapter keeps the pager usable until onEventChanged installs the real
        // TabsPagerAdapter.
        m_viewPager.setAdapter(new EmptyPagerAdapter(getFragmentManager()));

        if (m_eventJSON != null) {
            // The parsed JSON is wrapped in a new Event instance, which becomes the working copy
            // for this fragment.
            m_event = new Event(GsonUtil.fromJson(m_eventJSON, Event.class));

            if(m_mapCoverView != null) {
                m_mapCoverView.setOverlayColor(CommonUtil.mapCoverColorForPrivacySetting(getContext(), m_event != null ? m_event.getPrivacyType() : Constants.PrivacyType.PUBLIC));
            }

            // onRefresh needs m_eventId, which on the JSON path is only known from the parsed
            // event.
            m_eventId = m_event.id;
            m_userIsEventOwner = m_event.creator_id.equals(UserData.getLocalUserId());

            // m_eventDetailsLoaded is still false here, so this call only shows the view and draws
            // the map. The tabs follow when a matching EventChangedEvent arrives.
            onEventChanged(true);

            if (m_needsRefresh) {
                onRefresh();
            }

        } else if (!TextUtils.isEmpty(m_eventId)) {
            getView().setVisibility(View.INVISIBLE);  // animate in after details received
            // The fetch result comes back through the bus to onEventChanged, which makes the view
            // visible again.
            onRefresh();
        }
        // The upload labels and help balloons are set up on both paths, and also when there is
        // neither JSON nor ID.
        updatePhotosWaitingLabel();
        m_helperBalloonContainer.setDismissListener(this);
        displayHelpBalloons();
    }

    /**
     * At most one pending preview request from the map; a newer request replaces it. It is
     * answered in eventPlotFetchCompleted or failed in eventPlotFetchFailed, then cleared.
     */
    private EventDetailMapHelper.MapRetrievePreviewImageUrlCallback m_pendingGetMapPhotoPlotsCallback;

    @Override
    public void requestPhotoPreviewUrlForPhotoId(final String photoId, final EventDetailMapHelper.MapRetrievePreviewImageUrlCallback callback) {
        m_pendingGetMapPhotoPlotsCallback = callback;
        PlotEvent plotEvent = m_eventDataFetcher.getPlotEvent();
        if (plotEvent != null) {
            PlotPhoto plotPhoto = plotEvent.getPlotPhotoForId(photoId);
            String videoUrl = null;
            if (plotPhoto.isVideo()) {
                videoUrl = plotPhoto.getFullVideoUrl();
            }
            m_pendingGetMapPhotoPlotsCallback.onPreviewImageUrlRetrieved(m_pendingGetMapPhotoPlotsCallback.photoId, plotPhoto.getFullUrl(Responses.PhotoSize.Medium), videoUrl);
            m_pendingGetMapPhotoPlotsCallback = null;
        } else {
            m_eventDataFetcher.fetchPlotEvent();
        }
    }

    private void showTellStoryMessageDialog() {
        // Does nothing unless the fragment was opened for a story invitation.
        if (!TextUtils.isEmpty(m_tellStoryId)) {
            TellMyStoryMessageDialog dialog = new TellMyStoryMessageDialog(getActivity(), m_tellStoryInviterName, m_tellStoryMessage, m_tellStoryType, m_tellStorySentByLocal);
            dialog.show();
        }
    }

    @Override
    public void openGalleryForPlotPhoto(final String photoId) {
        List<Responses.BasePhoto> photos = (List) m_eventDataFetcher.getAllEventPhotos();
        if (m_listener != null && photos != null) {
            int index = 0;
            for (Responses.BasePhoto photo : photos) {
                if (photo.getId().equals(photoId)) {
                    break;
                }
                index++;
            }
            m_listener.onPlotPhotoLongClicked(m_event, photos, 25, RestAPI.PhotoSort.created, index, photos.size());
        }
    }

    private void setupTimelineFragment() {
        // Builds and adds the timeline only once; later calls return early. Without an event it
        // falls back to an empty ID and zero times.
        if (m_timelineFragment != null) {
            return;
        }

        String id = m_event != null ? m_event.id : "";
        long start = m_event != null ? m_event.date_start.getTime() : 0;
        long end = m_event != null ? m_event.date_end.getTime() : 0;

        m_timelineFragment = EventTimelineFragment.newInstance(id, start, end);
        m_timelineFragment.setListener(this);
        // Data the fetcher already holds is handed over now, because eventPlotFetchCompleted and
        // inviteesFetchCompleted only forward to the timeline once it exists.
        if(m_eventDataFetcher != null) {
            if(m_eventDataFetcher.getPlotEvent() != null) {
                m_mapHelper.setPlotEvent(m_eventDataFetcher.getPlotEvent());
                m_timelineFragment.setPlotEventData(m_eventDataFetcher.getPlotEvent(), m_event != null ? m_event.creator_id : "");
            }
            if(m_eventDataFetcher.getInvitees() != null) {
                m_timelineFragment.setEventInvitees(m_eventDataFetcher.getInvitees(), m_event != null ? m_event.creator_id : "");
            }
        }

        // The timeline is added through the activity's support fragment manager into
        // m_timelineFrameLayout. Without an activity it is created but never added.
        if(getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(m_timelineFrameLayout.getId(), m_timelineFragment);
            transaction.commit();
        } else {
            Log.e(TAG, "Error getting support fragment manager");
        }

    }

    private void scheduleForceAnimateOutMapCover() {
        // DEV: if for any reason the cover is never cleaned up then animate it out
        ThreadUtil.executeOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // Acts only if the cover is still shown and not already animating out, so a normal
                // animate-out is left alone. When the forced animation ends the cover is hidden,
                // unless the fragment has been detached meanwhile.
                if(m_mapCoverView.getVisibility() == View.VISIBLE && !m_mapCoverView.isAnimatingOut()) {
                    m_mapCoverView.setCoverViewListener(new MapLoadingCoverView.CoverViewListener() {
                        @Override
                        public void onCoverAnimatedOut() {
                            if(!isDetached()) {
                                m_mapCoverView.setVisibility(View.GONE);
                            }
                        }
                    });

                    m_mapCoverView.performMapAnimation();
                }
            }
        }, MAP_COVER_ANIMATE_OUT_AFTER_MILLIS);
    }

    void updatePhotosWaitingLabel() {
        // Skipped until the labels are bound. Example: 3 queued with Wi-Fi off shows both labels.
        // 3 queued with Wi-Fi on shows only the waiting count. 0 queued hides both labels.
        if(m_photosWaitingLabel != null) {
            int queueWaitingCount = UploadManager.sharedInstance(getActivity()).getQueueWaitingCount();
            m_photosWaitingLabel.setVisibility(queueWaitingCount == 0 ? View.GONE : View.VISIBLE);
            String text = getResources().getQuantityString(R.plurals.photos_waiting, queueWaitingCount, queueWaitingCount);
            m_photosWaitingLabel.setText(text);

            // The Wi-Fi warning appears only when uploads are waiting and Wi-Fi is not connected.
            m_wifiStatusLabel.setVisibility(getZenneRixApp().getWifiStateProvider().isConnected() || queueWaitingCount == 0 ? View.GONE : View.VISIBLE);

            // With both labels gone, the strip becomes INVISIBLE rather than GONE, so it keeps its
            // space in the layout.
            m_eventStatusLabelsLayout.setVisibility(m_wifiStatusLabel.getVisibility() == View.VISIBLE || m_photosWaitingLabel.getVisibility() == View.VISIBLE  ? View.VISIBLE : View.INVISIBLE);
        }
    }

    void displayHelpBalloons() {
        // Skipped while paused. It is called again when a balloon is dismissed and after each tab
        // switch from the toolbar.
        if(m_paused) {
            return;
        }

        // The general event balloons come first, then those for the page currently in the pager.
        HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewEventDetailsShown, (ViewGroup) getView(), m_helperBalloonContainer);

        if(m_viewPager.getCurrentItem() == TabsPagerAdapter.Tabs.Info.ordinal()) {
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewEventInfoShown, (ViewGroup) getView(), m_helperBalloonContainer);
        } else if(m_viewPager.getCurrentItem() == TabsPagerAdapter.Tabs.Photos.ordinal()) {
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewEventPhotosShown, (ViewGroup) getView(), m_helperBalloonContainer);
        } else if(m_viewPager.getCurrentItem() == TabsPagerAdapter.Tabs.Likes.ordinal()) {
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewEventLikesShown, (ViewGroup) getView(), m_helperBalloonContainer);
        } else if(m_viewPager.getCurrentItem() == TabsPagerAdapter.Tabs.Comments.ordinal()) {
            HelpBalloonUtil.sharedInstance().displayBalloonsIfNeededForView(HelpBalloonUtil.HelperBalloonView.HelperBalloonViewEventCommentsShown, (ViewGroup) getView(), m_helperBalloonContainer);
        }
    }

    @Override
    public boolean handleBackPress() {
        // Back first re-expands a collapsed panel, the state in which the map is open. Otherwise
        // the first PhotosFragment among the pages decides, and false lets the host handle it.
        if(m_slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            m_slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            return true;
        } else if (m_pagerAdapter == null) {
            return false;
        } else {
            for (int i = 0; i < m_pagerAdapter.getCount(); i++) {
                Fragment fragment = m_pagerAdapter.getItem(i);
                if (fragment instanceof PhotosFragment) {
                    return ((PhotosFragment) fragment).handleBackPress();
                }
            }
            return false;
        }
    }

    @Override
    public String getTitle() {
        // Event names are stored UTF-8 encoded and decoded for display; the title is null before
        // an event exists.
        return m_event != null ? PPTextUtils.decodeUTF8EncodedString(m_event.name) : null;
    }

    @Override
    public void onRefresh() {
        // The panel is always expanded, and a fetch starts only if none is running, so repeated
        // calls while one is in flight are ignored. The response is not applied here;
        // GetEventCallback posts it as EventChangedEvent.
        m_slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        if (m_getEventCallback == null || m_getEventCallback.isComplete()) {
            m_getEventCallback = registerRetrofitCallback(m_getEventCallback, new GetEventCallback(this.getActivity()));
            RestAPI.getPublicEvent(m_eventId, null, null, m_getEventCallback);
        }
    }

    @Override
    public void onPlotPhotosToDisplayUpdated(final Map<PlotPhoto, Integer> plotPhotosWithColors) {
        // Timeline annotation changes are passed straight to the map helper.
        m_mapHelper.updateTimelineAnnotations(plotPhotosWithColors);
    }

    private void removePhotoPage() {
        // Removes the Photos page and keeps the pager on a valid page. If the current page was the
        // removed one or after it, the pager moves to the page before Photos, or to 0. Example:
        // Photos at 1 and current page 2 gives current page 0.
        final int photoPage = m_pagerAdapter.getPageTypePage(TabsPagerAdapter.Tabs.Photos.ordinal());
        m_pagerAdapter.removePage(photoPage);
        m_pagerAdapter.notifyDataSetChanged();

        int currentPage = m_viewPager.getCurrentItem();
        if (currentPage >= photoPage) {
            currentPage = Math.max(0, photoPage - 1);
        }
        m_viewPager.setCurrentItem(currentPage, false);
    }

    /**
     * Applies m_event to the screen. With details loaded it builds the tabs once, keeps the photos
     * page and counts in step, reloads likes and comments, and starts the three fetches. In every
     * case it then redraws the map. Passing locationNeedsUpdate as false keeps the map view unless
     * no original position exists yet.
     */
    private void onEventChanged(final boolean locationNeedsUpdate) {
        if (getView() != null) {
            // Undoes the INVISIBLE set while waiting for an ID-only fetch.
            getView().setVisibility(View.VISIBLE);
        }

        if (m_eventDetailsLoaded) {

            // Ownership is recomputed because a fetched event replaces m_event.
            m_userIsEventOwner = m_event.creator_id.equals(UserData.getLocalUserId());

            if (m_pagerAdapter == null) {
                // On the first loaded pass the fetcher and share helper are created before the
                // adapter, which reads invitees from the fetcher for its Info page.
                if(m_eventDataFetcher == null) {
                    m_eventDataFetcher = new EventDetailsDataFetcher(this, m_event);
                    m_eventDataFetcher.setEventDataFetcherListener(this);
                }

                if(m_eventDetailShareHelper == null) {
                    m_eventDetailShareHelper = new EventDetailShareHelper(this, m_event);
                    m_eventDetailShareHelper.setListener(this);
                }

                m_pagerAdapter = new TabsPagerAdapter(getActivity(), getFragmentManager(), m_event, m_eventDataFetcher);
                m_pagerAdapter.addAllPageTypes();
                m_viewPager.setAdapter(m_pagerAdapter);
                // Ended events, and events opened for a specific photo, start on Photos when they
                // have photos (see initialTabIndex). onTabChanged is called directly because
                // ViewPager does not report selecting the page it is already on, such as Info at
                // 0.
                m_viewPager.setCurrentItem(initialTabIndex());
                onTabChanged(TabsPagerAdapter.Tabs.values()[initialTabIndex()]);

                m_toolbarWidget.setListener(this);
                // The photo sort spinner starts from the sort passed in the arguments, if any.
                m_toolbarWidget.setUpPhotoSpinnerInitiallyWithEvent(m_event, m_initialPhotoSort);

                setupTimelineFragment();
            }

            // Runs on the first loaded pass only. It needs the Photos page fragment, which stays
            // null until the pager has made it.
            if (m_eventDetailsLoaded && !m_photosInitialized) {
                m_photosInitialized = true;

                Fragment photosFragment = null;
                if(m_pagerAdapter != null) {
                    photosFragment = m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Photos.ordinal());
                }
                // Hands over the event and applies the initial sort through the page's spinner
                // callback, using the index computed from the sort argument.
                if(photosFragment != null && photosFragment instanceof PhotosFragment) {
                    ((EventPhotosFragment) photosFragment).updateEvent(m_event);
                    int index = EventPhotoSortUtil.getInitialPhotoSpinnerSelectedIndex(m_event, m_initialPhotoSort);
                    ((PhotosFragment) photosFragment).onItemSelected(null, null, index, 0);
                }
            }

            // Keeps the Photos page in step with the count. It is added back when photos exist but
            // the page is gone. For an empty event that still has the page, the pager moves to
            // Info.
            int photoPageIndex = m_pagerAdapter.getPageTypePage(TabsPagerAdapter.Tabs.Photos.ordinal());
            if (m_event.photo_count > 0) {
                if (photoPageIndex < 0) {
                    // photos exist again, so bring back the photos page
                    m_pagerAdapter.addPageType(TabsPagerAdapter.Tabs.Photos.ordinal());
                    m_pagerAdapter.notifyDataSetChanged();
                }
            } else {
                if (photoPageIndex >= 0) {
                    // Change to display Info
                    m_viewPager.setCurrentItem(TabsPagerAdapter.Tabs.Info.ordinal());
                }
            }

            Fragment photosFragment = null;

            // A photo ID from the arguments is passed to the photos page once and then cleared.
            // The Photos tab count is the event's count for the page's current sort, or 0 when the
            // event has no photos.
            if (m_photosInitialized) {
                if(m_pagerAdapter != null) {
                    photosFragment = m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Photos.ordinal());
                }
                RestAPI.PhotoSort photoSort = photosFragment != null ? ((PhotosFragment) photosFragment).getCurrentSort() : null;
                if (!TextUtils.isEmpty(m_triggeredPhotoId) && photosFragment != null) {
                    ((PhotosFragment) photosFragment).setTriggeredPhotoId(m_triggeredPhotoId);
                    m_triggeredPhotoId = "";
                }
                m_toolbarWidget.setTabCountText(TabsPagerAdapter.Tabs.Photos, m_event.photo_count > 0 ? m_event.getPhotoCountForPhotoSort(photoSort) : 0);
            }

            // The Likes and Comments pages, once made, reload for the event that was just applied.
            LikesFragment likesFragment = null;
            if(m_pagerAdapter != null) {
                likesFragment = (LikesFragment) m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Likes.ordinal());
            }

            if (likesFragment != null) {
                likesFragment.loadLikes();
            }

            CommentFragment commentFragment = null;
            if(m_pagerAdapter != null) {
                commentFragment = (CommentFragment) m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Comments.ordinal());
            }
            if (commentFragment != null) {
                commentFragment.resetComments();
            }

            // Swiping is allowed only when there are at least two pages.
            m_viewPager.enableSwiping(m_pagerAdapter.getCount() >= 2);

            getPPActivity().setActionBarTitle(PPTextUtils.decodeUTF8EncodedString(m_event.name));

            refreshLikeStatus();
            refreshCommentStatus();

            // Results come back through the EventDataFetcherListener callbacks further down.
            m_eventDataFetcher.fetchInvitees();
            m_eventDataFetcher.fetchPlotEvent();
            m_eventDataFetcher.fetchEventPhotos();
        }

        // The map is cleared even before details load. onEventSet runs only after the sliding
        // layout is measured and the map either has no original position or a location update was
        // asked for. Before measurement, onLayoutChange calls here again.
        m_mapHelper.getGoogleMap().clear();

        if (m_slidingLayout.getMeasuredHeight() > 0 && (m_mapHelper.getOriginalMapPosition() == null || locationNeedsUpdate)) {
            m_mapHelper.onEventSet(m_event);
        }

        // Annotations follow the last map position; Closed is the position used while the panel is
        // expanded.
        if (m_mapHelper.getLastMapPosition() == EventDetailMapHelper.RepositionMapType.Closed) {
            m_mapHelper.showMapAnotationsForClosedPosition();
        } else {
            m_mapHelper.showMapAnotationsForOpenPosition();
        }

        // Each tap alternates between zooming to the plots area and recentring on the event
        // location, and the icon is changed to match. The listener is replaced on every call.
        m_centerEventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!m_mapHelper.isCenteredOnPlot()) {
                    m_mapHelper.zoomInToPlotsArea();
                    m_centerEventButton.setImageResource(R.drawable.center_button_drawable);
                } else {
                    m_mapHelper.recenterMapOnEventLocation();
                    m_centerEventButton.setImageResource(R.drawable.center_button_large_drawable);
                }
            }
        });
    }

    private int initialTabIndex() {
        // Returns Photos if the event has photos and either has ended or was opened for a specific
        // photo, and Info otherwise. Example: an ongoing event with 5 photos and no triggered
        // photo opens on Info.
        if ((m_event.isEnded() || !TextUtils.isEmpty(m_triggeredPhotoId)) && m_event.photo_count > 0) {
            return TabsPagerAdapter.Tabs.Photos.ordinal();
        } else {
            return TabsPagerAdapter.Tabs.Info.ordinal();
        }
    }

    public PhotosFragment getPhotosFragment() {
        // Expects the adapter to exist. It asks the adapter for the fragment at the Photos page
        // index.
        int photoPageIndex = m_pagerAdapter.getPageTypePage(TabsPagerAdapter.Tabs.Photos.ordinal());
        return (PhotosFragment) m_pagerAdapter.getItem(photoPageIndex);
    }

    private void unselectAllPhotos() {
        // Does nothing before the adapter exists or before the Photos page has been made.
        if(m_pagerAdapter == null) {
            return;
        }

        Fragment photosFragment = m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Photos.ordinal());

        if(photosFragment != null && photosFragment instanceof PhotosFragment) {
            ((PhotosFragment) photosFragment).clearSelection();
        }
    }

    public void onTabChanged(TabsPagerAdapter.Tabs tabType) {
        // Syncs the toolbar, closes the soft keyboard, decides whether the floating buttons show
        // and refreshes the photos page when it is shown. The button order matters: the left type
        // is updated before updateActionButtons reads it.
        m_toolbarWidget.onTabChanged(tabType);

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(m_toolbarWidget.getWindowToken(), 0);
        }

        switch (tabType) {
            case Info:
                m_showFloatingButton = true;
                break;
            case Photos:
                m_showFloatingButton = true;

                Fragment photosFragment = m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Photos.ordinal());
                if(photosFragment != null && photosFragment instanceof PhotosFragment) {
                    ((PhotosFragment) photosFragment).onRefresh();
                }
                break;
            case Likes:
                m_showFloatingButton = false;
                break;
            case Comments:
                m_showFloatingButton = false;
                break;
        }

        updateLeftActionButtonType();
        // Any photo selection is cleared on every tab switch.
        unselectAllPhotos();
        updateActionButtons();
    }

    private void retrieveAndUnlinkMultiplePhotos() {
        // The selected IDs are copied into a queue that the unlink chain consumes. A second copy,
        // less any photo whose unlink fails, goes in the final bus event.
        Fragment photosFragment = m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Photos.ordinal());
        if(photosFragment != null && photosFragment instanceof PhotosFragment) {
            PhotosFragment fragment = (PhotosFragment) photosFragment;

            // Without an ID list from the photos page, no unlink starts.
            List<String> selectedPhotoIds = fragment.getSelectedPhotoIds();
            List<Responses.BasePhoto> selectedPhotos = (List) fragment.getSelectedEventPhotos();
            if (selectedPhotoIds != null) {
                ArrayList<String> allUnlinkedPhotoIds = new ArrayList<>(selectedPhotoIds);
                performUnlinkPhotos(new ArrayList<>(selectedPhotoIds), selectedPhotos, allUnlinkedPhotoIds);
            }
        }
    }

    /**
     * Unlinks one photo per request. It takes the head of unlinkPhotoList, sends the request, and
     * UnlinkPhotoCallback calls back here for the next one. Example: a queue of a, b, c gives
     * three requests in turn, a first.
     */
    private void performUnlinkPhotos(final List<String> unlinkedPhotoIds, final List<Responses.BasePhoto> unlinkedEventPhotos, final List<String> unlinkPhotoList) {
        // Unlink From Event
        if (m_unlinkPhotoCallback != null) {
            // A chain is already running, so this call is dropped instead of starting a parallel
            // one.
            Log.e(TAG, "Already Unlinking photos");
            return;
        }

        if (unlinkedPhotoIds != null && unlinkPhotoList.size() > 0) {
            // The head is removed before the request, so the callback's queue holds only the
            // photos still to do.
            String photoId = unlinkPhotoList.get(0);
            unlinkPhotoList.remove(0);
            m_unlinkPhotoCallback = registerRetrofitCallback(m_unlinkPhotoCallback, new UnlinkPhotoCallback(getActivity(), unlinkedPhotoIds, unlinkedEventPhotos, unlinkPhotoList, photoId));
            RestAPI.unlinkEventFromPhoto(photoId, m_eventId, m_unlinkPhotoCallback);
            // The fragment's views stay disabled while this request is active.
            m_unlinkPhotoCallback.recursiveDisableViewsWhileActive((ViewGroup) getView(), true);
        }
    }

    private void showDeleteDialogPhotos() {
        // Confirm Unlink Photos Dialog
        int selectedCount = 0;
        Fragment photosFragment = m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Photos.ordinal());
        if(photosFragment != null && photosFragment instanceof PhotosFragment) {
            PhotosFragment fragment = (PhotosFragment) photosFragment;
            ArrayList<String> selectedPhotos = fragment.getSelectedPhotos();

            if (selectedPhotos != null) {
                selectedCount = selectedPhotos.size();
            }
        }

        if (selectedCount > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.photos_multiple_unlink_title);
            builder.setMessage(PPTextUtils.getPPNumberString(getActivity(), R.string.photos_multiple_unlink_one, R.string.photos_multiple_unlink_other, selectedCount));
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    retrieveAndUnlinkMultiplePhotos();

                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    private void updateActionButtons() {
        // Does nothing until the toolbar's photo filter type is set. Then each slot shows at most
        // the one button that matches its type. On tabs without floating buttons all of them are
        // hidden.
        if(m_toolbarWidget != null && m_toolbarWidget.getPhotoFilterOptionsType() != null) {
            if (!m_showFloatingButton) {
                m_trashButton.setVisibility(View.INVISIBLE);
                m_cameraButton.setVisibility(View.INVISIBLE);
                m_storiesButton.setVisibility(View.INVISIBLE);
                m_collaboratorButton.setVisibility(View.INVISIBLE);
                m_storyInstructionButton.setVisibility(View.INVISIBLE);

            } else {
                m_trashButton.setVisibility(m_currentRightActionButtonType == EventDetailsRightActionButtonType.EventDetailsRightActionButtonTypeTrash ? View.VISIBLE : View.INVISIBLE);
                m_cameraButton.setVisibility(m_currentRightActionButtonType == EventDetailsRightActionButtonType.EventDetailsRightActionButtonTypeCamera ? View.VISIBLE : View.INVISIBLE);
                m_storiesButton.setVisibility(m_currentLeftActionButtonType == EventDetailsLeftActionButtonType.EventDetailsLeftActionButtonTypeStories ? View.VISIBLE : View.INVISIBLE);
                m_storyInstructionButton.setVisibility(m_currentRightActionButtonType == EventDetailsRightActionButtonType.EventDetailsRightActionButtonTypeStoryInstructions ? View.VISIBLE : View.INVISIBLE);
                // The collaborator button shares the left slot with Stories but appears only
                // outside story invitations.
                m_collaboratorButton.setVisibility(m_currentLeftActionButtonType == EventDetailsLeftActionButtonType.EventDetailsLeftActionButtonTypeStories && TextUtils.isEmpty(m_tellStoryId) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public void onSelectModeStarted() {
        // Owners get the trash button for deleting selected photos; other users keep the normal
        // right button.
        m_multiSelectMode = true;
        m_currentRightActionButtonType = m_userIsEventOwner ? EventDetailsRightActionButtonType.EventDetailsRightActionButtonTypeTrash : nonSelectRightButtonType();
        updateActionButtons();
    }

    /**
     * Camera and instructions are exclusive: a story invitation ID picks instructions, and no ID
     * picks the camera.
     */
    private boolean showCameraButton() { return TextUtils.isEmpty(m_tellStoryId); }

    private boolean showInstructionsButton() { return !TextUtils.isEmpty(m_tellStoryId); }

    private EventDetailsRightActionButtonType nonSelectRightButtonType() {
        // Instructions for a story invitation, camera otherwise.
        return showInstructionsButton() ?
                EventDetailsRightActionButtonType.EventDetailsRightActionButtonTypeStoryInstructions :
                showCameraButton() ? EventDetailsRightActionButtonType.EventDetailsRightActionButtonTypeCamera :
                EventDetailsRightActionButtonType.EventDetailsRightActionButtonTypeNone;
    }

    public void onSelectModeFinished() {
        // Leaving multi-select replaces the trash with the normal right button.
        m_multiSelectMode = false;
        m_currentRightActionButtonType = nonSelectRightButtonType();
        updateActionButtons();
    }

    public void onKeyboardOpened() {
        // Skipped once the view is gone or the fragment is detached.
        if(getView() == null || !isAdded()) {
            return;
        }

        // The offset is minus the details view's Y. Example: at Y = -300 the height drops by 300
        // and 300 is stored. The back button is hidden while the keyboard is open.
        m_adjustedYOffsetForKeyboard = (int) -m_detailsContentView.getY();
        ViewGroup.LayoutParams newParams = m_detailsContentView.getLayoutParams();
        newParams.height -= m_adjustedYOffsetForKeyboard;
        m_detailsContentView.setLayoutParams(newParams);
        m_backButton.setVisibility(View.GONE);
    }

    public void onKeyboardClosed() {
        if(getView() == null || !isAdded()) {
            return;
        }

        ViewGroup.LayoutParams newParams = m_detailsContentView.getLayoutParams();
        // Gives back the stored height and resets it to 0, so a second close without an open
        // leaves the height unchanged.
        newParams.height += m_adjustedYOffsetForKeyboard;
        m_detailsContentView.setLayoutParams(newParams);
        m_backButton.setVisibility(View.VISIBLE);
        m_adjustedYOffsetForKeyboard = 0;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Reacts only to the sliding layout. It reruns onEventChanged with a location update once
        // the layout has a size, then unregisters so this happens once.
        if (v.getId() == m_slidingLayout.getId()) {
            if (m_event != null) {
                onEventChanged(true);
            }
            v.removeOnLayoutChangeListener(this);
        }
    }

    private void refreshLikeStatus() {
        // The Likes tab count and liked state come straight from m_event, which the like bus event
        // updates first.
        m_toolbarWidget.setTabCountText(TabsPagerAdapter.Tabs.Likes, m_event.like_aggr);
        m_toolbarWidget.setLikedValue(m_event.isLiked());
    }

    private void refreshCommentStatus() {
        m_toolbarWidget.setTabCountText(TabsPagerAdapter.Tabs.Comments, m_event.comment_count);
    }

    private String m_previewPhotoOnResume; // for coming back from lightbox to highlight photo on map
    /**
     * The preview moves only when the map is already previewing a photo and the gallery last
     * showed a different one. The stored ID is cleared on every resume, so it applies once.
     */
    private void checkPreviewPhotoOnResume() {
        if(m_mapHelper != null && !TextUtils.isEmpty(m_mapHelper.getPreviewingPhotoId()) && !TextUtils.isEmpty(m_previewPhotoOnResume) && !m_mapHelper.getPreviewingPhotoId().equals(m_previewPhotoOnResume)) {
            Responses.BasePhoto photo = m_eventDataFetcher.getEventPhotoForId(m_previewPhotoOnResume);
            if(photo != null) {
                m_mapHelper.openPreviewForPhoto(photo);
            }
        }
        m_previewPhotoOnResume = "";
    }

    private void updateLeftActionButtonType() {
        // Stories shows when the user may create stories or came from an invitation, the Photos
        // tab is current, the panel is expanded and the invitation was not sent by the local user.
        // Example: a received invitation, on Photos, with the panel expanded, shows Stories.
        boolean showStoriesButton =  ((m_event.account_permissions != null && m_event.account_permissions.create_story) || !TextUtils.isEmpty(m_tellStoryId))
                && m_toolbarWidget.getCurrentTab() == TabsPagerAdapter.Tabs.Photos
                && m_slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                && !m_tellStorySentByLocal;

        m_currentLeftActionButtonType = showStoriesButton ? EventDetailsLeftActionButtonType.EventDetailsLeftActionButtonTypeStories :
                EventDetailsLeftActionButtonType.EventDetailsLeftActionButtonTypeNone;
    }

    @Override
    public void inviteesFetchFailed(final String errorMessage) {

    }

    @Override
    public void inviteesFetchCompleted() {
        Fragment infoFragment = m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Info.ordinal());
        if (infoFragment != null && infoFragment instanceof EventDetailInfoFragment) {
            ((EventDetailInfoFragment) infoFragment).setEventInvitees(m_eventDataFetcher.getInvitees());
        }

        if(m_timelineFragment != null) {
            m_timelineFragment.setEventInvitees(m_eventDataFetcher.getInvitees(), m_event != null ? m_event.creator_id : "");
        }
    }

    @Override
    public void photoFetchCompleted() {

    }

    @Override
    public void photoFetchFailed(final String errorMessage) {

    }

    @Override
    public void eventPlotFetchCompleted() {
        if(m_timelineFragment != null) {
            m_mapHelper.setPlotEvent(m_eventDataFetcher.getPlotEvent());
            m_timelineFragment.setPlotEventData(m_eventDataFetcher.getPlotEvent(), m_event != null ? m_event.creator_id : "");
        }
        if(m_pendingGetMapPhotoPlotsCallback != null) {
            Responses.BasePhoto plotPhoto = m_eventDataFetcher.getEventPhotoForId(m_pendingGetMapPhotoPlotsCallback.photoId);
            if(plotPhoto != null) {
                String videoUrl = null;
                if(plotPhoto.isVideo()) {
                    videoUrl = plotPhoto.getFullVideoUrl();
                }
                m_pendingGetMapPhotoPlotsCallback.onPreviewImageUrlRetrieved(m_pendingGetMapPhotoPlotsCallback.photoId, plotPhoto.getFullUrl(Responses.PhotoSize.Medium), videoUrl);
            } else {
                m_pendingGetMapPhotoPlotsCallback.onPreviewImageUrlRetrieveFailed(m_pendingGetMapPhotoPlotsCallback.photoId);
            }
            m_pendingGetMapPhotoPlotsCallback = null;
        }
    }

    @Override
    public void eventPlotFetchFailed(final String errorMessage) {
        // A failed plot fetch also fails the pending preview, so the map is not left waiting.
        if(m_pendingGetMapPhotoPlotsCallback != null) {
            m_pendingGetMapPhotoPlotsCallback.onPreviewImageUrlRetrieveFailed(m_pendingGetMapPhotoPlotsCallback.photoId);
            m_pendingGetMapPhotoPlotsCallback = null;
        }
    }

    @Override
    public void onHelperDismissed() {
        // Dismissing one balloon lets the next one for the current view show.
        displayHelpBalloons();
    }

    @Override
    public void onTabSelected(final TabsPagerAdapter.Tabs tabType) {
        // The page is looked up by type, since removing the Photos page moves the pages after it.
        int page = m_pagerAdapter != null ? m_pagerAdapter.getPageTypePage(tabType.ordinal()) : tabType.ordinal();
        // A negative page means the type has no page, such as Photos after removal. A real switch
        // also reshows the help balloons for the new page.
        if (page >= 0 && m_viewPager.getCurrentItem() != page) {
            m_viewPager.setCurrentItem(page, true);
            displayHelpBalloons();
        }
    }

    @Override
    public void onTimelineWidgetEventTimeShown() {

    }

    @Override
    public void onTimelineWidgetPlotTimeShown() {

    }

    @Override
    public void onShareTabTapped() {
        // The share helper exists once details are loaded, since onEventChanged creates it.
        m_eventDetailShareHelper.shareEvent();
    }

    @Override
    public void onPhotoSortSelected(final RestAPI.PhotoSort photoSort, final RestAPI.SortDir sortDir) {
        Fragment photosFragment = null;
        if(m_pagerAdapter != null) {
            photosFragment = m_pagerAdapter.getFragmentForPage(TabsPagerAdapter.Tabs.Photos.ordinal());
        }

        if(photosFragment != null && photosFragment instanceof PhotosFragment) {
            if(photoSort == null) {
                ((PhotosFragment) photosFragment).onNothingSelected(null);
            } else {
                ((PhotosFragment) photosFragment).setSortOption(photoSort, sortDir);
                updateActionButtons();
            }
        }
    }

    public void onInviteesSelected(List<Person> invitees) {
        // Any invitee change refetches the whole list. Before the fetcher exists the request is
        // ignored.
        requestInviteesRefresh();
    }

    public void requestInviteesRefresh() {
        if (m_eventDataFetcher != null) {
            m_eventDataFetcher.fetchInvitees();
        }
    }

    /* Events
   ***************************************************************/
    @Subscribe
    public void onUploadFinished(final UploadFinishedEvent busEvent) {
        // Upload, story upload and Wi-Fi changes all refresh the same status labels.
        updatePhotosWaitingLabel();
    }

    @Subscribe
    public void onStoryUploadFinished(final StoryUploadFinishedEvent busEvent) {
        updatePhotosWaitingLabel();
    }

    @Subscribe
    public void onWifiStateChanged(WifiStateChangedEvent wifiStateChangedEvent) {
        updatePhotosWaitingLabel();
    }

    @Subscribe
    public void onCommentsCountUpdated(final CommentsCountUpdatedEvent busEvent) {
        // Only comment count events of type 0 for this event's ID change the stored count and the
        // tab text.
        if(m_event != null) {
            switch (busEvent.m_type) {
                case 0:
                    if (busEvent.m_itemId.equals(m_eventId)) {
                        m_event.comment_count = busEvent.m_commentCount;
                        refreshCommentStatus();
                    }
                    break;
            }
        }
    }

    @Subscribe
    public void onLikeChanged(final LikeChangedEvent busEvent) {
        // Only like changes for this event update the stored liked state and total before the
        // toolbar is refreshed.
        if(m_event != null && busEvent.m_type == LikeChangedEvent.Type.Event && busEvent.m_itemId.equals(m_event.id)) {
            m_event.setLiked(busEvent.m_userLikes);
            m_event.like_aggr = busEvent.m_likeCount;
            refreshLikeStatus();
        }
    }

    @Subscribe
    public void onPhotoCountChanged(final PhotosFragment.PhotoCountChanged busEvent) {
        // Negative counts are shown as 0. Example: a count of -1 displays 0, and a count of 4
        // displays 4.
        if (busEvent.m_eventId.equals(m_eventId)) {
            int photoCount = busEvent.m_photoCount <= 0 ? 0 : busEvent.m_photoCount;
            m_toolbarWidget.setTabCountText(TabsPagerAdapter.Tabs.Photos, photoCount);
        }
    }

    @Subscribe
    public void onPhotoUnlinkedEvent(final PhotoRemovedFromEventBusEvent busEvent) {
        // Each ID reduces the event's count, drops the photo from the fetcher and the map, and
        // removes the Photos page when the count reaches 0. Example: 2 IDs on an event with 2
        // photos remove the page after the second.
        if(busEvent != null && busEvent.getPhotoIds() != null) {
            for(String photoId : busEvent.getPhotoIds()) {
                if(m_event != null && busEvent.getEventId().equals(m_event.id)) {
                    m_event.decrementPhotoCountOnDeleted(UserData.getLocalUserId());
                    m_pagerAdapter.notifyDataSetChanged();
                    m_eventDataFetcher.onPhotoDeleted(photoId);
                    if(m_mapHelper != null) {
                        m_mapHelper.onPhotoDeleted(photoId);
                    }
                    if (m_event.photo_count == 0) {
                        removePhotoPage();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onPhotoDeletedEvent(final PhotoDeletedEvent busEvent) {
        // Only photos of the BasePhoto type that belong to this event are counted. The rest of the
        // handling matches the unlink handler.
        Responses.BasePhoto eventPhoto = null;
        if(busEvent.m_photo instanceof Responses.BasePhoto) {
            eventPhoto = (Responses.BasePhoto) busEvent.m_photo;
        }
        if (eventPhoto != null && m_event != null && m_event.id.equals(eventPhoto.event_id)) {
            m_event.decrementPhotoCountOnDeleted(UserData.getLocalUserId());
            m_pagerAdapter.notifyDataSetChanged();
            m_eventDataFetcher.onPhotoDeleted(busEvent.m_photo.photo_id);
            if(m_mapHelper != null) {
                m_mapHelper.onPhotoDeleted(busEvent.m_photo.photo_id);
            }
            if (m_event.photo_count == 0) {
                removePhotoPage();
            }
        }
    }

    @Subscribe
    public void onMultiplePhotosDeleted(final MultiplePhotosDeletedEvent multiplePhotosDeletedEvent) {
        // Each deleted photo of this event is handled like a single deletion; photos of other
        // events are skipped.
        if (multiplePhotosDeletedEvent != null && multiplePhotosDeletedEvent.eventPhotos != null) {
            for(Responses.BasePhoto photo : (List<Responses.BasePhoto>) (List) multiplePhotosDeletedEvent.eventPhotos) {
                if (m_event != null && m_event.id.equals(photo.event_id)) {
                    m_event.decrementPhotoCountOnDeleted(UserData.getLocalUserId());
                    m_pagerAdapter.notifyDataSetChanged();
                    m_eventDataFetcher.onPhotoDeleted(photo.photo_id);
                    if (m_mapHelper != null) {
                        m_mapHelper.onPhotoDeleted(photo.photo_id);
                    }
                    if(m_event.photo_count == 0) {
                        removePhotoPage();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onCheckInToEvent(final EventCheckInEvent busEvent) {
        // Check-in changes redraw the screen without moving the map, because the location does not
        // change.
        if(m_event == null) {
            return;
        }
        if (busEvent.m_event != null && busEvent.m_event.id.equals(m_event.id)) {
            onEventChanged(false);
        }
    }

    @Subscribe
    public void onCheckOutOfEvent(final EventCheckOutEvent busEvent) {
        // Check-out is handled the same way as check-in.
        if(m_event == null) {
            return;
        }
        if (busEvent.m_event != null && busEvent.m_event.id.equals(m_event.id)) {
            onEventChanged(false);
        }
    }

    @Subscribe
    public void onEventChanged(final EventChangedEvent busEvent) {
        // The only place m_eventDetailsLoaded is set. A matching event is copied in and the screen
        // is rebuilt with a map location update. Events for other IDs are ignored, and a null
        // m_eventId ignores all of them.
        if (m_eventId != null && m_eventId.equals(busEvent.m_event.id)) {
            m_event = new Event(busEvent.m_event);
            m_eventDetailsLoaded = true;
            onEventChanged(true);
        }
    }

    @Subscribe
    public void onEventDeleted(final EventDeletedEvent busEvent) {
        // Deletion is handed to the host only for the event shown.
        if(m_event != null && m_event.id.equals(busEvent.m_eventId) && m_listener != null) {
            m_listener.onEventDeleted();
        }
    }

    @Subscribe
    public void onSetCoverPhotoEvent(final SetCoverPhotoEvent busEvent) {
        // Only the stored cover changes; nothing is redrawn here.
        if (m_event != null && m_event.id.equals(busEvent.m_eventId)) {
            m_event.cover = busEvent.m_coverPhoto;
        }
    }

    @Subscribe
    public void onGalleryPhotoViewed(final GalleryPhotoViewedEvent galleryPhotoViewedEvent) {
        // Kept until the next onResume, where checkPreviewPhotoOnResume uses it.
        m_previewPhotoOnResume = galleryPhotoViewedEvent.getViewedPhotoId();
    }

    /**
     * The response is not applied directly. It is posted as EventChangedEvent, so this fragment's
     * subscriber applies it like any other update. Failure finishes the activity only when there
     * is no event to show at all.
     */
    private class GetEventCallback extends RetrofitCallback<Responses.GetSingleEvent> {

        public GetEventCallback(final Context context) {
            super(context);
        }

        @Override
        protected void success(final Responses.GetSingleEvent response) {
            BusProvider.get().post(new EventChangedEvent(response.event));
        }

        @Override
        protected void failure() {
            if(m_event == null) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                Log.e(TAG, "ERROR: Could not fetch Event");
            }
        }
    }
    /**
     * One link of the unlink chain started by performUnlinkPhotos; the chain moves forward from
     * success or failure.
     */
    private class UnlinkPhotoCallback extends RetrofitCallback<Responses.BaseResponse> {

        /**
         * IDs to report when the chain ends; failed IDs are removed from it.
         */
        private final List<String> m_allUnlinkedPhotoIds;
        private final List<Responses.BasePhoto> m_unlinkedEventPhotos;
        /**
         * The remaining queue, shared with performUnlinkPhotos, which removes from its head.
         */
        private final List<String> m_unlinkPhotosList;
        private final String m_unlinkPhotoId;

        public UnlinkPhotoCallback(final Context context, final List<String> allUnlinkedPhotoIds, final List<Responses.BasePhoto> unlinkedEventPhotos, final List<String> currentPhotoIds, final String unlinkPhotoId) {
            super(context);
            m_allUnlinkedPhotoIds = allUnlinkedPhotoIds;
            m_unlinkedEventPhotos = unlinkedEventPhotos;
            m_unlinkPhotosList = currentPhotoIds;
            m_unlinkPhotoId = unlinkPhotoId;
        }

        @Override
        protected void success(Responses.BaseResponse response) {
            // The in-flight marker is cleared first; otherwise performUnlinkPhotos would refuse
            // the next step. After the last photo, the IDs that were unlinked are posted for the
            // subscribers.
            m_unlinkPhotoCallback = null;

            if (m_unlinkPhotosList != null && m_unlinkPhotosList.size() > 0) {
                performUnlinkPhotos(m_allUnlinkedPhotoIds, m_unlinkedEventPhotos, m_unlinkPhotosList);
            } else {
                BusProvider.get().post(new PhotoRemovedFromEventBusEvent(m_allUnlinkedPhotoIds, m_eventId));
            }
        }

        @Override
        protected void failure() {
            // The failed ID is dropped from the reported list and the chain continues with any
            // queued photos.
            m_unlinkPhotoCallback = null;
            m_allUnlinkedPhotoIds.remove(m_unlinkPhotoId);
            if (m_unlinkPhotosList != null && m_unlinkPhotosList.size() > 0) {
                performUnlinkPhotos(m_allUnlinkedPhotoIds, m_unlinkedEventPhotos, m_unlinkPhotosList);
            }
        }
    }

    /**
     * Makes one fragment per Tabs value and keeps each in an array slot indexed by that value, for
     * getFragmentForPage. The event JSON is serialized once in the constructor and given to each
     * page.
     */
    public static class TabsPagerAdapter extends DynamicFragmentPagerAdapter {

        public enum Tabs {
            Info,
            Photos,
            Likes,
            Comments
        }

        public static final int PAGE_COUNT = Tabs.values().length;

        private final String m_eventJSON;
        private final Event m_event;
        private final EventDetailsDataFetcher m_eventDataFetcher;
        /**
         * A slot stays null until makeFragment has created that page.
         */
        private Fragment[] m_fragments;

        public TabsPagerAdapter(final Context context, FragmentManager fm, final Event event, final EventDetailsDataFetcher dataFetcher) {
            super(context, fm);
            m_event = event;
            m_eventDataFetcher = dataFetcher;
            m_eventJSON = GsonUtil.toJson(event);
            m_fragments = new Fragment[Tabs.values().length];
        }

        @Override
        public Fragment makeFragment(int page) {
            Tabs tabType = Tabs.values()[page];
            switch (tabType) {
                case Info:
                    EventDetailInfoFragment infoFragment = EventDetailInfoFragment.newInstance(m_eventJSON);
                    if (m_eventDataFetcher != null) {
                        infoFragment.setEventInvitees(m_eventDataFetcher.getInvitees());
                    }
                    m_fragments[page] = infoFragment;
                    return m_fragments[page];
                case Photos:
                    m_fragments[page] = EventPhotosFragment.newInstance(m_eventJSON);
                    return m_fragments[page];
                case Likes:
                    m_fragments[page] = LikesFragment.newInstance(m_eventJSON);
                    return m_fragments[page];
                case Comments:
                    m_fragments[page] = EventCommentsFragment.newInstance(CommentFragment.Mode.Event, m_event.id, m_event.creator_username, m_event.creator_id);
                    return m_fragments[page];
            }
            return null;
        }

        public Fragment getFragmentForPage(int page) {
            return m_fragments[page];
        }

        @Override
        public int getPageTypeCount() {
            return PAGE_COUNT;
        }

        @Override
        public String getPageTypeTitle(int pageType) {
            Tabs tabType = Tabs.values()[pageType];
            switch (tabType) {
                case Info:
                    return m_context.getString(R.string.event_details_info);
                case Photos:
                    return "";
                case Likes:
                    return "";
                case Comments:
                    return "";
            }
            return "???";
        }
    }

    public void showMutedEventsDialog() {
        // The field is cleared on dismiss, which keeps the null checks in onAttach, onDetach and
        // onEventClicked accurate.
        m_mutedEventsDialog = new CameraEventsDialog(getActivity(), m_eventId, this);
        m_mutedEventsDialog.setListener(this);
        m_mutedEventsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                m_mutedEventsDialog = null;
            }
        });
        m_mutedEventsDialog.show();
    }

    @Override
    public void onShareEvent(Event event, ArrayList<String> photosToShare) {
        // Sharing results are forwarded to the host only while it is attached.
        if (m_listener != null) {
            m_listener.onClickShareEvent(event, photosToShare);
        }
    }

    @Override
    public void onShareDropbox() {
        if (m_listener != null) {
            m_listener.onShareDropbox();
        }
    }

    @Override
    public void onMutedEventsUpdated(Set<String> mutedEventIds) {
        // The muted set from the dialog is stored through the shared muted events helper.
        MutedEventsUtil.getSharedInstance(getContext()).updateMutedEvents(getContext(), mutedEventIds);
    }

    @Override
    public void onEventClicked(Event event) {
        // Choosing the event already shown just closes the dialog. Other events open through the
        // host.
        if(m_event != null && event.id.equals(m_event.id)) {
            if (m_mutedEventsDialog != null) {
                m_mutedEventsDialog.dismiss();
            }
            return;
        }
        if (m_listener != null) {
            m_listener.openEvent(event);
        }
    }

    /**
     * Implemented by the host activity and picked up in onAttach; every action that leaves this
     * screen goes through it.
     */
    interface Listener {
        void openEvent(final Event event);
        void onEventDeleted();
        void onPlotPhotoLongClicked(final Event event, final List<Responses.BasePhoto> eventPhotos, final int photoCount, final RestAPI.PhotoSort sortBy, final int selectedIndex, final int totalPhotoCount);
        void onClickCameraButton();
        void onClickStoryButton(final Event event, final String tellStoryId, final String tellStoryType);
        void onCollaboratorClicked(final Event event);
        void onClickShareEvent(final Event event, final ArrayList<String> photosToShare);
        void onShareDropbox();
    }

    private void repositionMapOnResize(EventDetailMapHelper.RepositionMapType repositionMapType) {
        m_mapHelper.repositionMapForPanelSlideResize(repositionMapType);
    }

    private void handleNoLocationPermissions() {
    }

    /* OnClicks
    ****************************************************************/
    @OnClick(R.id.camera_button)
    public void onCameraClick() {
        // The camera flow is left to the host.
        if (m_listener != null) {
            m_listener.onClickCameraButton();
        }
    }

    @OnClick(R.id.trash_button)
    public void onTrashClick() {
        // Opens the confirmation dialog, which starts the unlink chain.
        showDeleteDialogPhotos();
    }

    @OnClick(R.id.map_click_handler)
    public void onClickMapClickHandler(View view) {
        // Tapping the map area collapses the panel, which opens the map. The handler is clickable
        // only while the panel is expanded (see the panel listener).
        m_slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClick(View view) {
        // Same first step as handleBackPress; otherwise the activity's own back handling runs.
        if(m_slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            m_slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else {
            getActivity().onBackPressed();
        }
    }

    @OnClick(R.id.map_style_button)
    void onMapStyleButtonClicked() {
        // Toggles between the satellite view and the normal map style.
        if (m_mapHelper.getMapStyle() == GoogleMap.MAP_TYPE_SATELLITE) {
            m_mapHelper.showMapStyleView();
        } else {
            m_mapHelper.showSatalliteStyleView();
        }
    }

    @OnClick(R.id.stories_button)
    public void onStoriesButtonClicked(final View view) {
        if(m_listener != null) {
            // The host gets the event together with any story invitation ID and type.
            m_listener.onClickStoryButton(m_event, m_tellStoryId, m_tellStoryType);
        }
    }

    @OnClick(R.id.collaborator_button)
    public void onCollaboratorButtonClicked(final View view) {
        if(m_listener != null) {
            m_listener.onCollaboratorClicked(m_event);
        }
    }

    @OnClick(R.id.story_instruction_button)
    public void onStoryInstructionButtonClicked(final View view) {
        // Opens the invitation message dialog, which does nothing without a story ID.
        showTellStoryMessageDialog();
    }

    /* Inner Classes
   ***************************************************************/
    private class PanelSlideListener extends SlidingUpPanelLayout.SimplePanelSlideListener {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            Log.i(TAG, "Panel Slide Offset: " + slideOffset);
            if( slideOffset < 1.0f) {
                m_timelineFrameLayout.setAlpha(1.0f - slideOffset);
                if(m_timelineFrameLayout.getVisibility() != View.VISIBLE) {
                    m_timelineFrameLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                Log.i(TAG, "Panel Slide State Changed:COLLAPSED");
                unselectAllPhotos();

                m_centerEventButton.setImageResource(R.drawable.center_button_large_drawable);
                m_mapClickHandler.setClickable(false);
                repositionMapOnResize(EventDetailMapHelper.RepositionMapType.Opened);

                // The timeline's content height follows the panel's collapsed height.
                if (m_timelineFragment != null && m_slidingLayout != null) {
                    m_timelineFragment.updateContentsHeight(m_slidingLayout.getPanelHeight());
                }
                m_timelineFrameLayout.setVisibility(View.VISIBLE);

                m_mapHelper.showMapAnotationsForOpenPosition();
                if(m_timelineFragment != null) {
                    m_timelineFragment.onOpened();
                }
                updateLeftActionButtonType();
                updateActionButtons();
            } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                Log.i(TAG, "Panel Slide State Changed:EXPANDED");
                if (m_mapHelper.getMapStyle() == GoogleMap.MAP_TYPE_SATELLITE) {
                    m_mapHelper.showMapStyleView();
                }
                m_centerEventButton.setImageResource(R.drawable.center_button_large_drawable);
                m_mapClickHandler.setClickable(true);
                repositionMapOnResize(EventDetailMapHelper.RepositionMapType.Closed);
                m_timelineFrameLayout.setVisibility(View.GONE);
                m_mapHelper.showMapAnotationsForClosedPosition();
                updateLeftActionButtonType();
                // Expanding resets the right button to the normal choice, replacing a trash button
                // left from multi-select.
                m_currentRightActionButtonType = nonSelectRightButtonType();
                updateActionButtons();
            } else if(newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                // The buttons are recomputed while dragging too, since the panel is no longer
                // expanded and Stories must hide.
                updateLeftActionButtonType();
                updateActionButtons();
                Log.i(TAG, "Panel Slide State Changed:DRAGGING");

            }
        }
    }
}
