/*
 * Shows an event's timeline: a TimelineWidgetView scrubber over a ViewPager with five tabs
 * (guests, participants, following, friends, the local user). It reports to an
 * EventTimelineFragmentListener which plot photos to display, each with a color index. Data
 * arrives through setEventInvitees and setPlotEventData in either order. Only when both are
 * present does a worker thread work out the photo time span and the per-tab contributor lists.
 * onDataUpdated then replaces the empty pager adapter with a TimelinePagerAdapter on the main
 * thread. Tab changes, scrubber moves and contributor selection all end in timelineTimeUpdated,
 * which filters photos on a new thread under m_currentSectionContributorsLock and posts the result
 * back to the main thread.
 */
package com.zennerix.activity.events.timeline;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.busevents.event_changes.EventCheckInEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.model.PlotEvent;
import com.zennerix.model.PlotPhoto;
import com.zennerix.model.TimelineContributor;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.Responses;
import com.zennerix.util.BusProvider;
import com.zennerix.util.DynamicFragmentPagerAdapter;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.ThreadUtil;
import com.zennerix.view.EmptyPagerAdapter;
import com.zennerix.view.TimelineWidgetView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventTimelineFragment extends PPFragment implements TimelineWidgetView.TimelineWidgetViewListener, EventTimelineUsersListFragment.EventTimelineUsersListFragmentListener, EventTimelineGuestsListFragment.EventTimelineGuestsListFragmentListener{
    private final static String TAG = "EventTimelineFragment";
    /**
     * These keys must equal the ones the extra injector reads, or injection throws for a missing
     * required extra.
     */
    private final static String ARG_EVENT_START_TIME = "EVENT_START_TIME";
    private final static String ARG_EVENT_END_TIME = "EVENT_END_TIME";
    private final static String ARG_EVENT_ID = "EVENT_ID";
    /**
     * Selected when the view is created, and the fallback if a pager position matches no case in
     * onPageSelected.
     */
    private static final TimelineTab INITIAL_TIMELINE_TAB = TimelineTab.TimelineTabParticipants;

    /**
     * The ordinal of each constant is both the ViewPager page index and the TimelinePagerAdapter
     * page type. Reordering these constants changes which fragment each page shows. selectTab and
     * onPageSelected translate between this enum and TimelineTab.
     */
    public enum Tabs {
        EventUsersGuests,
        EventUsersParticipants,
        EventUsersFollowing,
        EventUsersFriends,
        User;
    }

    /**
     * Internal tab identity, used as the key of m_currentSectionContributors. Guests never gets an
     * entry in that map; the other four are filled by setPlotEventData.
     */
    private enum TimelineTab {
        TimelineTabGuests,
        TimelineTabParticipants,
        TimelineTabFollowing,
        TimelineTabFriends,
        TimelineTabUser;
    }

    /**
     * Views bound by ButterKnife. updateContentsHeight and updateCountValuesUI null-check them, so
     * calls made while no view is bound do nothing.
     */
    @BindView(R.id.content_layout)
    RelativeLayout m_contentLayout;

    @BindView(R.id.tabs_content_viewpager)
    ViewPager m_viewPager;

    @BindView(R.id.timeline_widget_layout)
    RelativeLayout m_timelineWidgetLayout;

    @BindView(R.id.timeline_widget_view)
    TimelineWidgetView m_timelineWidgetView;

    @BindView(R.id.participants_count_text)
    TextView m_participantsCountTextView;

    @BindView(R.id.participants_tab_selected_view)
    View m_participantsTabSelectedView;

    @BindView(R.id.timeline_guests_count)
    TextView m_guestCountTextView;

    @BindView(R.id.invitee_count_tab_selected_view)
    View m_guestsSelectedView;

    @BindView(R.id.following_count_text)
    TextView m_followingCountTextView;

    @BindView(R.id.following_tab_selected_view)
    View m_followingTabSelectedView;

    @BindView(R.id.friends_count_text)
    TextView m_friendsCountTextView;

    @BindView(R.id.friends_tab_selected_view)
    View m_friendsTabSelectedView;

    @BindView(R.id.user_tab_picture)
    CircularImageView m_localUserTabPicture;

    @BindView(R.id.user_tab_selected_view)
    View m_userTabSelectedView;

    /**
     * Milliseconds comparable with photo_created.getTime(), filled from the EVENT_START_TIME
     * argument.
     */
    long m_eventStartTime;

    /**
     * 0 marks an event still in progress. toggleSelectableTimes, setPlotEventData and both
     * check-in handlers branch on it.
     */
    long m_eventEndTime;

    /**
     * Compared with the id of the user's check-in event, and passed to the user page fragment.
     */
    String m_eventId;

    private TimelineTab m_currentTab;

    /**
     * Contributors per TimelineTab, built by a worker in setPlotEventData and read by another
     * worker in timelineTimeUpdated. Both access it while holding
     * m_currentSectionContributorsLock. It is null before the first build, and once filled it is
     * not rebuilt by later plot data.
     */
    private Map<TimelineTab, List<TimelineContributor>> m_currentSectionContributors;

    /**
     * Scrubber position as an offset from the widget's start time, not an absolute time. It is
     * reused to rerun filtering when the tab or the selection changes.
     */
    private long m_currentSelectedTimeMillis;

    /**
     * Earliest creation time among photos (see setPlotEventData), or the event start when there
     * are no photos and the event has ended. It is written on a worker thread and read on the main
     * thread.
     */
    private long m_photoPlotFirstTime;

    /**
     * Latest located photo time, always at least a minute after m_photoPlotFirstTime when photos
     * exist.
     */
    private long m_photoPlotLastTime;

    /**
     * True while the widget shows the event's own start and end. setPlotEventData sets it to false
     * after applying the plot span.
     */
    private boolean m_showingEventTimes;

    /**
     * Maps account id to the color index chosen in a list. An empty map means no filter, so every
     * contributor in the current section is included.
     */
    private Map<String, Integer> m_selectedContributorsColors;

    /**
     * Invitees keyed by id, in sorted order (creator first, then by name). A non-null value marks
     * the invitee data as arrived.
     */
    private HashMap<String, Responses.EventInvitee> m_eventInvitees;

    private PlotEvent m_plotEvent;

    /**
     * Null until both invitees and plot event are present. Until then
     * updateCurrentSectionInviteesList does nothing.
     */
    private TimelinePagerAdapter m_timelinePagerAdapter;

    private final Object m_currentSectionContributorsLock = new Object();

    private EventTimelineFragmentListener m_listener;

    /**
     * onPlotPhotosToDisplayUpdated receives each included photo with its color index, always on
     * the main thread. The other two methods report which time range the widget is showing.
     */
    public interface EventTimelineFragmentListener {
        void onPlotPhotosToDisplayUpdated(final Map<PlotPhoto, Integer> plotPhotos);
        void onTimelineWidgetEventTimeShown();
        void onTimelineWidgetPlotTimeShown();
    }

    /**
     * Stores the values under the keys the extra injector reads, so the fields are filled from
     * these arguments.
     */
    public static EventTimelineFragment newInstance(final String eventId, final long eventStartTime, final long eventEndTime) {
        EventTimelineFragment fragment = new EventTimelineFragment();

        Bundle args = new Bundle();
        args.putLong(ARG_EVENT_START_TIME, eventStartTime);
        args.putLong(ARG_EVENT_END_TIME, eventEndTime);
        args.putString(ARG_EVENT_ID, eventId);
        fragment.setArguments(args);

        return fragment;
    }

    public EventTimelineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_timeline;
    }

    /**
     * The page-change listener is added before the adapter is set and before selectTab, so later
     * page moves update the tab state. m_selectedContributorsColors must exist before any tab
     * change clears it or reads it.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_currentTab = INITIAL_TIMELINE_TAB;

        // Reset on each view creation, which drops any contributor selection from an earlier view.
        m_selectedContributorsColors = new HashMap();

        m_timelineWidgetView.setListener(this);

        m_timelineWidgetView.setEventTimes(m_eventStartTime, m_eventEndTime);

        // The widget starts in event-time mode; the plot computation later switches it to plot
        // time.
        m_showingEventTimes = true;

        // Invitees can arrive before the view exists, so the counts are refreshed here. They show
        // 0 while there is no plot event.
        if (m_eventInvitees != null) {
            updateCountValuesUI();
        }

        m_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Maps the page index to a TimelineTab through the Tabs ordinal. The index must lie
            // within Tabs.values(), or the array access throws.
            public void onPageSelected(int position) {
                Tabs tab = Tabs.values()[position];
                TimelineTab newTimelineTab = INITIAL_TIMELINE_TAB;
                switch (tab) {
                    case EventUsersGuests:
                        newTimelineTab = TimelineTab.TimelineTabGuests;
                        break;
                    case EventUsersParticipants:
                        newTimelineTab = TimelineTab.TimelineTabParticipants;
                        break;
                    case EventUsersFollowing:
                        newTimelineTab = TimelineTab.TimelineTabFollowing;
                        break;
                    case EventUsersFriends:
                        newTimelineTab = TimelineTab.TimelineTabFriends;
                        break;
                    case User:
                        newTimelineTab = TimelineTab.TimelineTabUser;
                        break;
                }

                onTabChanged(newTimelineTab);

                // Pushes the new tab's contributor list into its page fragment, which also reruns
                // the photo filter.
                updateCurrentSectionInviteesList();
            }
        });

        // A placeholder adapter until onDataUpdated installs the TimelinePagerAdapter.
        m_viewPager.setAdapter(new EmptyPagerAdapter(getFragmentManager()));

        updateUserTabUI();

        selectTab(INITIAL_TIMELINE_TAB);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BusProvider.get().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BusProvider.get().unregister(this);
    }

    /**
     * Switches the widget between the event's times and the photo plot span. If the end time is 0,
     * switching to event mode leaves the widget range unchanged but still notifies the listener.
     */
    public void toggleSelectableTimes() {
        m_showingEventTimes = !m_showingEventTimes;
        if (m_showingEventTimes) {
            if (m_eventEndTime != 0L) // An end time of 0 means the event is still happening
                m_timelineWidgetView.setStartEndTimes(m_eventStartTime, m_eventEndTime);
            if (m_listener != null)
                m_listener.onTimelineWidgetEventTimeShown();
        }
        else {
            m_timelineWidgetView.setStartEndTimes(m_photoPlotFirstTime, m_photoPlotLastTime);
            if (m_listener != null)
                m_listener.onTimelineWidgetPlotTimeShown();
        }
    }

    /**
     * The local user's tab picture and its border show whether the user's current check-in is this
     * event. If so, comment_avatar_back and avatar_border are used; otherwise the grey drawable
     * and not_checked_in_avatar_border are used. A profile picture is loaded only when the account
     * has a non-empty profile_pic URL.
     */
    private void updateUserTabUI() {
        Event checkInEvent = UserData.getCheckinEvent();
        // Requires m_eventId to be set, since equals is called on it.
        boolean m_checkedIn = (checkInEvent != null) && m_eventId.equals(checkInEvent.id);

        Responses.Account userData = UserData.getUserAccount();
        if (userData != null && !TextUtils.isEmpty(userData.profile_pic)) {
            String profilePicUrl = ImageUtil.compatibleImageUrl(userData.profile_pic);
            ImageUtil.setProfilePic(userData.getId(), m_localUserTabPicture, profilePicUrl, m_checkedIn ? R.drawable.comment_avatar_back : R.drawable.comment_avatar_back_grey);
        }
        else {
            m_localUserTabPicture.setImageResource(m_checkedIn ? R.drawable.comment_avatar_back : R.drawable.comment_avatar_back_grey);
        }

        // getContext() is null when the fragment is detached, and the border is then left
        // unchanged.
        if (getContext() != null)
            m_localUserTabPicture.setBorderColor(m_checkedIn ? ContextCompat.getColor(getContext(), R.color.avatar_border) : ContextCompat.getColor(getContext(), R.color.not_checked_in_avatar_border));
    }

    /**
     * Writes the new height into the existing layout params and reapplies them, so the layout is
     * requested again.
     */
    public void updateContentsHeight(final int newHeight) {
        if (m_contentLayout != null) {
            ViewGroup.LayoutParams layoutParams = m_contentLayout.getLayoutParams();
            layoutParams.height = newHeight;
            m_contentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Acts only once both invitees and plot event are present. On the first such call it builds
     * the real adapter, passing this fragment as both list listeners, and opens the participants
     * page. Later calls only refresh the current page's list.
     */
    private void onDataUpdated() {
        if (m_eventInvitees != null && m_plotEvent != null) {
            if (m_timelinePagerAdapter == null) {
                // There's no adapter yet - just created
                m_timelinePagerAdapter = new TimelinePagerAdapter(getContext(), getFragmentManager(), this, this);
                m_timelinePagerAdapter.addAllPageTypes();

                m_viewPager.setAdapter(m_timelinePagerAdapter);
                m_viewPager.invalidate();
                // Opens on participants, matching INITIAL_TIMELINE_TAB.
                m_viewPager.setCurrentItem(Tabs.EventUsersParticipants.ordinal());
            }

            updateCurrentSectionInviteesList();
        }
    }

    public void setListener(final EventTimelineFragmentListener listener) {
        m_listener = listener;
    }

    /**
     * The creator goes first; the rest are ordered by lower-cased user name. For example, with
     * creator id "c", the invitees "Bob", "alice" and c sort as c, alice, Bob.
     */
    public void setEventInvitees(final List<Responses.EventInvitee> invitees, final String eventCreatorId) {
        m_eventInvitees = new LinkedHashMap();

        // The copy is sorted, so the caller's list keeps its order.
        List<Responses.EventInvitee> sortedInvitees = new ArrayList(invitees);
        // The event creator goes first, everyone else by user name
        sortedInvitees.sort(new Comparator<Responses.EventInvitee>() {
            @Override
            public int compare(Responses.EventInvitee invitee1, Responses.EventInvitee invitee2) {
                if (invitee1.user_id.equals(eventCreatorId))
                    return -1;
                else if (invitee2.user_id.equals(eventCreatorId))
                    return 1;
                else {
                    String name1 = invitee1.username != null ? invitee1.username.toLowerCase() : "";
                    // A null user name compares as the empty string, so it sorts before every
                    // non-empty name.
                    String name2 = invitee2.username != null ? invitee2.username.toLowerCase() : "";
                    return name1.compareTo(name2);
                }
            }
        });

        // LinkedHashMap keeps the sorted order for values(). A duplicate id keeps its first
        // position but takes the later invitee.
        for (Responses.EventInvitee invitee : sortedInvitees) {
            m_eventInvitees.put(invitee.getId(), invitee);
        }

        // See if we need to now organize the active contributors
        if (m_plotEvent != null && (m_currentSectionContributors == null || m_currentSectionContributors.isEmpty())) {
            setPlotEventData(m_plotEvent, eventCreatorId); // This will call onDataUpdated() once it's updated all the contributor data
        }

        // With plot data present, this can build the adapter before the worker has finished. The
        // pages then start without contributors until the worker's own onDataUpdated call pushes
        // them.
        onDataUpdated();
    }

    /**
     * Always records the plot event, but computes only once invitees exist. A worker thread
     * derives the plot time span and the contributor lists. The main thread then refreshes the
     * pages and the counts (the counts only for ended events) and switches the widget to the plot
     * span.
     */
    public void setPlotEventData(final PlotEvent plotEvent, final String eventCreatorId) {
        m_plotEvent = plotEvent;

        if (m_eventInvitees == null)
            return; // The event invitees from the server still hasn't initialized. Wait until they have before doing anything

        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                // The span is seeded from the first photo even if it has no location, and the loop
                // then widens it only with located photos. For example, photos at 10:00 (no
                // location), 10:05 and 10:20 (both located) give a span of 10:00 to 10:20.
                if (m_plotEvent != null && m_plotEvent.photos != null && m_plotEvent.photos.size() > 0) {

                    m_photoPlotFirstTime = m_plotEvent.photos.get(0).photo_created.getTime();
                    m_photoPlotLastTime = m_photoPlotFirstTime;
                    for (PlotPhoto photo : m_plotEvent.photos) {
                        if (photo.latitude != 0 || photo.longitude != 0) {
                            // This photo has a location
                            long theTime = photo.photo_created.getTime();
                            if (theTime < m_photoPlotFirstTime)
                                m_photoPlotFirstTime = theTime;

                            if (theTime > m_photoPlotLastTime)
                                m_photoPlotLastTime = theTime;
                        }
                    }

                    // A single located photo, or all photos at one instant, gives a zero span.
                    // Adding a minute keeps the range non-empty: a first and last time of T become
                    // T to T + 60000.
                    if (m_photoPlotLastTime == m_photoPlotFirstTime)
                        m_photoPlotLastTime += 60 * 1000; // Force the photo plot last time to be later than the first time
                }
                else {
                    // With no photos and an event still running, the previous span is kept, which
                    // is 0 to 0 on the first call.
                    if (m_eventEndTime != 0L) { // If the end time is 0 then the event is currently happening
                        m_photoPlotFirstTime = m_eventStartTime;
                        m_photoPlotLastTime = m_eventEndTime;
                    }
                }

                synchronized (m_currentSectionContributorsLock) {
                // Precompute the users who will showing in each section when they're selected
                if (m_currentSectionContributors == null)
                    m_currentSectionContributors = new HashMap();

                // Filled once; a later call with new plot data keeps the existing lists.
                if (m_currentSectionContributors.isEmpty()) {
                    List<TimelineContributor> participants = new ArrayList();
                    List<TimelineContributor> following = new ArrayList();
                    List<TimelineContributor> friends = new ArrayList();
                    List<TimelineContributor> currentUser = new ArrayList();

                    // Guests has no key here; timelineTimeUpdated reads the participants list for
                    // that tab.
                    m_currentSectionContributors.put(TimelineTab.TimelineTabParticipants, participants);
                    m_currentSectionContributors.put(TimelineTab.TimelineTabFollowing, following);
                    m_currentSectionContributors.put(TimelineTab.TimelineTabFriends, friends);
                    m_currentSectionContributors.put(TimelineTab.TimelineTabUser, currentUser);

                    Map<String, TimelineContributor> contributorDictionary = new HashMap();

                    String currentId = UserData.getLocalUserId();
                    for (PlotPhoto photo : m_plotEvent.photos) {
                        // account is null when the photo's owner is not among the invitees; it is
                        // passed on to TimelineContributor unchanged.
                        Responses.EventInvitee account = m_eventInvitees.get(photo.account_id);
                        TimelineContributor contributor = new TimelineContributor(account, photo);
                        // The first photo of each account decides its contributor and its followed
                        // and friend flags. Later photos from the same account are skipped, so
                        // each list holds an account at most once.
                        if (!contributorDictionary.containsKey(photo.account_id)) {
                            contributorDictionary.put(photo.account_id, contributor);
                            if (photo.account_is_followed)
                                following.add(contributor);
                            if (photo.account_is_friend)
                                friends.add(contributor);
                            if (photo.account_id.equals(currentId))
                                currentUser.add(contributor);

                            participants.add(contributor);
                        }
                    }

                    Comparator<TimelineContributor> contributorComparator = new Comparator<TimelineContributor>() {
                        @Override
                        public int compare(TimelineContributor contributor1, TimelineContributor contributor2) {
                            if (contributor1.accountId.equals(eventCreatorId))
                                return -1;
                            else if (contributor2.accountId.equals(eventCreatorId))
                                return 1;
                            else {
                                String name1 = contributor1.userName != null ? contributor1.userName.toLowerCase() : "";
                                String name2 = contributor2.userName != null ? contributor2.userName.toLowerCase() : "";
                                return name1.compareTo(name2);
                            }
                        }
                    };

                    // currentUser is not sorted because it holds at most one contributor.
                    participants.sort(contributorComparator);
                    following.sort(contributorComparator);
                    friends.sort(contributorComparator);
                }
                }

                // The views and the listener are touched only from the main thread.
                ThreadUtil.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onDataUpdated();

                        if (m_eventEndTime != 0L)
                            updateCountValuesUI();

                        // The widget is set to plot time here even if toggleSelectableTimes had
                        // switched to event time before.
                        m_showingEventTimes = false;
                        m_timelineWidgetView.setStartEndTimes(m_photoPlotFirstTime, m_photoPlotLastTime);
                    }
                });
            }
        });
    }

    /**
     * Re-sends to the listener whichever range mode is current.
     */
    public void onOpened() {
        if (m_listener != null) {
            if (m_showingEventTimes)
                m_listener.onTimelineWidgetEventTimeShown();
            else
                m_listener.onTimelineWidgetPlotTimeShown();
        }
    }

    /**
     * Only the guests view is null-checked; the other three are bound at the same time, so they
     * are present with it.
     */
    private void updateCountValuesUI() {
        if (m_guestCountTextView != null) {
            String val = "" + (m_plotEvent != null ? m_plotEvent.guest_count : 0);
            m_guestCountTextView.setText(val);

            val = "" + (m_plotEvent != null ? m_plotEvent.contributor_count : 0);
            m_participantsCountTextView.setText(val);

            val = "" + (m_plotEvent != null ? m_plotEvent.friended_count : 0);
            m_friendsCountTextView.setText(val);

            val = "" + (m_plotEvent != null ? m_plotEvent.following_count : 0);
            m_followingCountTextView.setText(val);
        }
    }

    /**
     * Shows only the new tab's selection indicator and disables the scrubber for Guests, whose
     * filter ignores time. It then reruns filtering at the last scrubber position.
     */
    private void onTabChanged(final TimelineTab newTab) {
        m_currentTab = newTab;

        m_guestsSelectedView.setVisibility(newTab == TimelineTab.TimelineTabGuests ? View.VISIBLE : View.INVISIBLE);

        m_participantsTabSelectedView.setVisibility(m_currentTab == TimelineTab.TimelineTabParticipants ? View.VISIBLE : View.INVISIBLE);
        m_followingTabSelectedView.setVisibility(m_currentTab == TimelineTab.TimelineTabFollowing ? View.VISIBLE : View.INVISIBLE);
        m_friendsTabSelectedView.setVisibility(m_currentTab == TimelineTab.TimelineTabFriends ? View.VISIBLE : View.INVISIBLE);
        m_userTabSelectedView.setVisibility(m_currentTab == TimelineTab.TimelineTabUser ? View.VISIBLE : View.INVISIBLE);

        m_timelineWidgetView.setEnabled(newTab != TimelineTab.TimelineTabGuests);

        onCurrentTimeUpdatingComplete(m_currentSelectedTimeMillis); // Update the contributors and photos displayed in the widget
    }

    /**
     * If the pager actually changes page, onPageSelected also runs, repeating the list update and
     * the tab change for the same tab.
     */
    private void selectTab(final TimelineTab tab) {
        switch (tab) {
            case TimelineTabGuests:
                m_viewPager.setCurrentItem(Tabs.EventUsersGuests.ordinal());
                break;
            case TimelineTabParticipants:
                m_viewPager.setCurrentItem(Tabs.EventUsersParticipants.ordinal());
                break;
            case TimelineTabFollowing:
                m_viewPager.setCurrentItem(Tabs.EventUsersFollowing.ordinal());
                break;
            case TimelineTabFriends:
                m_viewPager.setCurrentItem(Tabs.EventUsersFriends.ordinal());
                break;
            case TimelineTabUser:
                m_viewPager.setCurrentItem(Tabs.User.ordinal());
                break;
        }

        updateCurrentSectionInviteesList();

        onTabChanged(tab);
    }

    /**
     * Skipped for the user tab, whose page is not a contributor list, and until the adapter and
     * the photos exist.
     */
    private void updateCurrentSectionInviteesList() {
        // Update the list of invitees in the current section if necessary
        if (m_plotEvent != null && m_plotEvent.photos != null && m_currentTab != TimelineTab.TimelineTabUser && m_timelinePagerAdapter != null) {
            Fragment targetFragment = null;
            switch (m_currentTab) {
                case TimelineTabGuests:
                    // The guests page gets every invitee along with the current selection colors.
                    targetFragment = m_timelinePagerAdapter.getFragmentForPage(Tabs.EventUsersGuests.ordinal());
                    if (targetFragment != null && targetFragment instanceof EventTimelineGuestsListFragment) {
                        ((EventTimelineGuestsListFragment) targetFragment).setInvitees(new ArrayList(m_eventInvitees.values()), m_selectedContributorsColors);
                    }
                    break;

                case TimelineTabParticipants:
                    targetFragment = m_timelinePagerAdapter.getFragmentForPage(Tabs.EventUsersParticipants.ordinal());
                    break;

                case TimelineTabFollowing:
                    targetFragment = m_timelinePagerAdapter.getFragmentForPage(Tabs.EventUsersFollowing.ordinal());
                    break;

                case TimelineTabFriends:
                    targetFragment = m_timelinePagerAdapter.getFragmentForPage(Tabs.EventUsersFriends.ordinal());
                    break;
            }

            // Each list replacement clears the selection, so switching tabs drops any contributor
            // filter before filtering reruns.
            if (targetFragment != null && targetFragment instanceof EventTimelineUsersListFragment) {
                ((EventTimelineUsersListFragment) targetFragment).setSectionContributors(m_currentSectionContributors != null ? m_currentSectionContributors.get(m_currentTab) : null);
                m_selectedContributorsColors.clear();

                timelineTimeUpdated(m_currentSelectedTimeMillis); // Force an update of the photos/contributors displayed in the widget
            }
        }
    }

    /**
     * The color index applied to every included photo when nothing is selected: one value for
     * participants, one for the user tab, and a shared value for all other tabs.
     */
    private int getDefaultColorIndexForCurrentTab() {
        switch (m_currentTab) {
            case TimelineTabParticipants:
                return 6;

            case TimelineTabUser:
                return 7;

            default:
                return 8;
        }
    }

    /**
     * Turns the scrubber offset into a time window around it and collects the matching photos of
     * the current section's contributors on a worker thread. The resulting map is delivered to the
     * listener on the main thread.
     */
    private void timelineTimeUpdated(final long time) {
        m_currentSelectedTimeMillis = time;

        long widgetStartTime = m_timelineWidgetView.getStartTime();
        long widgetEndTime = m_timelineWidgetView.getEndTime();

        long currentTime = widgetStartTime + time;
        // The window is 5% of the widget range, split across both sides. With start 1,000,000 and
        // end 2,000,000, the range is 1,000,000, so (long)(50,000) / 2 = 25,000. An offset of
        // 500,000 then gives the window 1,475,000 to 1,525,000.
        long timeRange = (long) ((double) (widgetEndTime - widgetStartTime) * 0.05) / 2; // Only match 1/20th of the total time range, plus/minus

        long startTime = currentTime - timeRange;
        long endTime = currentTime + timeRange;

        // A window that crosses an edge becomes open on that side. With start 1,000,000, offset
        // 10,000 and half-width 25,000, the window start of 985,000 falls below 1,000,000 and
        // becomes 0.
        if (startTime < widgetStartTime)
            startTime = 0; // 0 == match ALL photos before 'endTime'

        if (endTime > widgetEndTime)
            endTime = Long.MAX_VALUE; // Maximum value means match any time after


        final long includedStartTime = startTime;
        final long includedEndTime = endTime;
        // The worker gets its own copy because the main thread may change the selection map while
        // it runs.
        final Map<String, Integer> selectedColors = m_selectedContributorsColors != null ? new HashMap(m_selectedContributorsColors) : null;

        ThreadUtil.executeOnNewThread(new Runnable() {
            @Override
            public void run() {
                if (m_plotEvent != null && m_plotEvent.photos != null) {
                    synchronized (m_currentSectionContributorsLock) {
                        List<TimelineContributor> sectionContributors = null;
                        if (m_currentSectionContributors != null)
                            sectionContributors = m_currentSectionContributors.get(m_currentTab == TimelineTab.TimelineTabGuests ? TimelineTab.TimelineTabParticipants : m_currentTab);

                        List<String> currentContributorAccountIds = new ArrayList();
                        if (sectionContributors != null) {
                            for (TimelineContributor contributor : sectionContributors) {
                                // If there are no selected contributors or if the current account id is selected, then include it
                                if (selectedColors == null || selectedColors.size() == 0 || selectedColors.containsKey(contributor.accountId))
                                    currentContributorAccountIds.add(contributor.accountId);
                            }
                        }

                        final Map<PlotPhoto, Integer> includedPhotos = new HashMap();

                        // For guests the time window is ignored, so every photo of an included
                        // contributor is kept.
                        final boolean isGuestListSelected = m_currentTab == TimelineTab.TimelineTabGuests;
                        // With a selection, each photo takes its account's selected color;
                        // otherwise it takes this default.
                        int colorIndex = getDefaultColorIndexForCurrentTab();
                        for (PlotPhoto photo : m_plotEvent.photos) {
                            if (currentContributorAccountIds.contains(photo.account_id)) {
                                long photoTime = photo.photo_created.getTime();
                                if (isGuestListSelected || (photoTime >= includedStartTime && photoTime <= includedEndTime))
                                    includedPhotos.put(photo, (selectedColors != null && selectedColors.size() > 0) ? selectedColors.get(photo.account_id) : colorIndex);
                            }
                        }

                        ThreadUtil.executeOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (m_listener != null)
                                    m_listener.onPlotPhotosToDisplayUpdated(includedPhotos);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Each tab header routes through selectTab, which moves the pager as well as updating the
     * state.
     */
    @OnClick(R.id.invitee_count_tab_layout)
    public void onClickGuestsTab(View v) {
        selectTab(TimelineTab.TimelineTabGuests);
    }

    @OnClick(R.id.participants_tab_layout)
    public void onClickParticipantsTab(View v) {
        selectTab(TimelineTab.TimelineTabParticipants);
    }

    @OnClick(R.id.following_tab_layout)
    public void onClickFollowingTab(View v) {
        selectTab(TimelineTab.TimelineTabFollowing);
    }

    @OnClick(R.id.friends_tab_layout)
    public void onClickFriendsTab(View v) {
        selectTab(TimelineTab.TimelineTabFriends);
    }

    @OnClick(R.id.user_tab_layout)
    public void onClickUserTab(View v) {
        selectTab(TimelineTab.TimelineTabUser);
    }

    /**
     * The fractional part of the time is dropped.
     */
    @Override
    public void onCurrentTimeUpdating(final double time) {
        timelineTimeUpdated((long) time);
    }

    @Override
    public void onCurrentTimeUpdatingComplete(final long time) {
        timelineTimeUpdated(time);
    }

    /**
     * Adding, removing or clearing a selection reruns filtering at the same scrubber position. The
     * first selection switches filtering from the whole section to the selected accounts only.
     */
    @Override
    public void onContributorSelected(final TimelineContributor contributor, final int colorIndex) {
        m_selectedContributorsColors.put(contributor.accountId, colorIndex);

        timelineTimeUpdated(m_currentSelectedTimeMillis);
    }

    @Override
    public void onContributorUnselected(final TimelineContributor contributor) {
        m_selectedContributorsColors.remove(contributor.accountId);

        timelineTimeUpdated(m_currentSelectedTimeMillis);
    }

    @Override
    public void onAllContributorsUnselected() {
        m_selectedContributorsColors.clear();

        timelineTimeUpdated(m_currentSelectedTimeMillis);
    }

    /**
     * Refreshes the user tab's check-in look only for events that have ended.
     */
    @Subscribe
    public void onCheckInToEvent(EventCheckInEvent event) {
        if (m_eventEndTime == 0L) // Do nothing if the event is still happening
            return;

        updateUserTabUI();
    }

    @Subscribe
    public void onCheckOutOfEvent(EventCheckOutEvent event) {
        if (m_eventEndTime == 0L) // Do nothing if the event is still happening
            return;

        updateUserTabUI();
    }

    /**
     * Creates one page per Tabs constant and keeps the latest fragment for each page type, so the
     * outer fragment can push data into it. As an inner class it reads the outer contributor map
     * and invitees directly.
     */
    public class TimelinePagerAdapter extends DynamicFragmentPagerAdapter {
        /**
         * Always equals the number of Tabs constants, because page types are Tabs ordinals.
         */
        public final int PAGE_COUNT = Tabs.values().length;

        EventTimelineUsersListFragment.EventTimelineUsersListFragmentListener m_listFragmentListener;
        EventTimelineGuestsListFragment.EventTimelineGuestsListFragmentListener m_guestFragmentListener;
        /**
         * One slot per page type. A slot is null until makeFragment creates that page, and is
         * overwritten if the page is made again.
         */
        private Fragment[] m_fragments;


        public TimelinePagerAdapter(Context context, FragmentManager fm, EventTimelineUsersListFragment.EventTimelineUsersListFragmentListener usersListener, EventTimelineGuestsListFragment.EventTimelineGuestsListFragmentListener invitesListener) {
            super(context, fm);
            m_listFragmentListener = usersListener;
            m_guestFragmentListener = invitesListener;

            m_fragments = new Fragment[Tabs.values().length];
        }

        @Override
        public Fragment makeFragment(int pageType) {
            switch (Tabs.values()[pageType]) {
                case EventUsersGuests:
                    m_fragments[pageType] = EventTimelineGuestsListFragment.newInstance();
                    ((EventTimelineGuestsListFragment) m_fragments[pageType]).setListener(m_guestFragmentListener);
                    // m_eventInvitees is non-null here, because the adapter is only created once
                    // invitees have arrived.
                    if (m_currentSectionContributors != null) // If this isn't null then it means it has already been initialized, so set the data
                        ((EventTimelineGuestsListFragment) m_fragments[pageType]).setInvitees(new ArrayList(m_eventInvitees.values()), m_selectedContributorsColors);

                    return m_fragments[pageType];

                case EventUsersParticipants:
                    m_fragments[pageType] = EventTimelineUsersListFragment.newInstance();
                    ((EventTimelineUsersListFragment) m_fragments[pageType]).setListener(m_listFragmentListener);
                    // If the worker has not yet built the map, the page starts empty and
                    // updateCurrentSectionInviteesList fills the current tab later.
                    if (m_currentSectionContributors != null) // If this isn't null then it means it has already been initialized, so set the data
                        ((EventTimelineUsersListFragment) m_fragments[pageType]).setSectionContributors(m_currentSectionContributors.get(TimelineTab.TimelineTabParticipants));
                    return m_fragments[pageType];

                case EventUsersFollowing:
                    m_fragments[pageType] = EventTimelineUsersListFragment.newInstance();
                    ((EventTimelineUsersListFragment) m_fragments[pageType]).setListener(m_listFragmentListener);
                    if (m_currentSectionContributors != null) // If this isn't null then it means it has already been initialized, so set the data
                        ((EventTimelineUsersListFragment) m_fragments[pageType]).setSectionContributors(m_currentSectionContributors.get(TimelineTab.TimelineTabFollowing));
                    return m_fragments[pageType];

                case EventUsersFriends:
                    m_fragments[pageType] = EventTimelineUsersListFragment.newInstance();
                    ((EventTimelineUsersListFragment) m_fragments[pageType]).setListener(m_listFragmentListener);
                    if (m_currentSectionContributors != null) // If this isn't null then it means it has already been initialized, so set the data
                        ((EventTimelineUsersListFragment) m_fragments[pageType]).setSectionContributors(m_currentSectionContributors.get(TimelineTab.TimelineTabFriends));
                    return m_fragments[pageType];

                case User:
                    // The user page gets only the event id and no listener.
                    m_fragments[pageType] = EventTimelineUserFragment.newInstance(m_eventId);
                    return m_fragments[pageType];
            }

            return null;
        }

        /**
         * Returns null for a page not yet made; callers check for null.
         */
        public Fragment getFragmentForPage(int pageType) {
            return m_fragments[pageType];
        }

        @Override
        public int getPageTypeCount() {
            return PAGE_COUNT;
        }

        @Override
        public String getPageTypeTitle(int pageType) {
            // Guests has no case and gets "???"; every other page gets an empty title.
            switch (Tabs.values()[pageType]) {
                case EventUsersParticipants:
                    return "";
                case EventUsersFollowing:
                    return "";
                case EventUsersFriends:
                    return "";
                case User:
                    return "";
            }

            return "???";
        }
    }
}
