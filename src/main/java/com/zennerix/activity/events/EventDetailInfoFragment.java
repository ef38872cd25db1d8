/*
 * Shows one event's details in a list and drives a check-in bar whose text, colours, enabled state
 * and glow come from EventUtil, using the event, the event the user is checked into, the auto
 * check-in setting and the last known location. The event arrives as JSON in m_eventJSON and is
 * parsed in onViewCreated. Later copies arrive as EventChangedEvent bus posts, and check-in state
 * arrives as EventCheckInEvent and EventCheckOutEvent posts, which this fragment also sends after
 * a successful check-in or check-out request. A timer started in onAttach recomputes the bar every
 * second until onDetach cancels it. Edit and invite clicks made before setEventInvitees has
 * supplied a list are remembered and replayed once it arrives, and user actions reach the host
 * only if the host implements Listener.
 */
package com.zennerix.activity.events;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.zennerix.Constants;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.busevents.event_changes.EventChangedEvent;
import com.zennerix.busevents.event_changes.EventCheckInEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.model.CheckInBarState;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.Event;
import com.zennerix.restapi.GoogleMapsResponses;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.util.BusProvider;
import com.zennerix.util.GetLocationCallback;
import com.zennerix.util.GoogleMapsUtil;
import com.zennerix.util.GsonUtil;
import com.zennerix.util.MainThreadTimerTask;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.PPTextUtils;
import com.zennerix.util.event.EventUtil;
import com.zennerix.view.AnimationEndListener;
import com.zennerix.view.PPRecyclerView;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;

/**
 * Serves as the adapter's click listener, so taps on rows in the details list arrive in the
 * onClick methods below.
 */
public class EventDetailInfoFragment extends PPFragment implements EventDetailInfoAdapter.ClickListener {

    /**
     * The same key the extra injector reads, so the JSON stored by newInstance and the injected
     * field stay in step.
     */
    private static final String ARG_EVENT_JSON = "EVENT_JSON";

    /**
     * Timer period in milliseconds: the check-in bar is recomputed once per second while the
     * fragment is attached.
     */
    private static final long CHECK_IN_BUTTON_UPDATE_PERIOD = 1000;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout m_swipeRefreshLayout;
    @BindView(R.id.recyclerview) PPRecyclerView m_recyclerView;

    @BindView(R.id.check_in_bar_layout) RelativeLayout m_checkInBarLayout;
    @BindView(R.id.check_in_bar_underlayout) RelativeLayout m_checkInBarUnderLayout;
    @BindView(R.id.check_in_bar_text) TextView m_checkInTextView;

    private EventDetailInfoAdapter m_adapter;
    private Listener m_listener;

    /**
     * Package-private so the extra injector can assign it directly; onViewCreated parses it into
     * m_event.
     */
    String m_eventJSON;

    /**
     * Created in onAttach and cancelled and nulled either in onDetach or in updateCheckInBarUI
     * once the activity is gone.
     */
    private Timer m_checkInButtonTimer;

    /**
     * The event the user is currently checked into, according to the latest bus post. It can be a
     * different event from m_event, and null means none.
     */
    private Event m_checkedInEvent;
    private Event m_event;

    /**
     * Null until setEventInvitees runs. Null means "not loaded yet" and is distinct from an empty
     * list; the pending click flags depend on that difference.
     */
    private List<Responses.EventInvitee> m_invitees;

    private EventActivityCallback m_eventActivityCallback;
    /**
     * Recomputed on every bar update as "checked into this very event"; EventActivityCallback
     * reads its inverse to decide what a successful response meant.
     */
    private boolean m_checkedIn;

    /**
     * Set when a click came before the invitees were loaded; updateEventInviteesUI clears it and
     * replays the click.
     */
    private boolean m_pendingEditDetailsClicked;
    private boolean m_pendingInviteGuestsClicked;

    private InviteCallback m_uninviteCallback;
    private InviteCallback m_inviteCallback;

    private boolean m_friendIsEventOwner;

    private boolean m_userIsEventOwner;

    private GetDrivingDirectionsCallback m_getDrivingDirectionsCallback;

    /**
     * Keeps at most one location request in flight, since the timer asks for a bar update every
     * second.
     */
    private boolean m_gettingLocation;

    private Animation m_checkInGlowAnimation;
    /**
     * The last state applied to the bar. It stays null until the first location result arrives,
     * and onClickCheckIn reads its muted flag.
     */
    private CheckInBarState m_currentCheckInBarState;


    /**
     * Stores the JSON in the arguments under ARG_EVENT_JSON, the key the extra injector looks up.
     */
    public static EventDetailInfoFragment newInstance(String eventJSON) {
        EventDetailInfoFragment fragment = new EventDetailInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_EVENT_JSON, eventJSON);
        fragment.setArguments(args);
        return fragment;
    }


    public EventDetailInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_event = GsonUtil.fromJson(m_eventJSON, Event.class);
        // Owner means that the event's creator id equals the local user id; this is passed to the
        // adapter and to the bar-state computation.
        m_userIsEventOwner = m_event.creator_id.equals(UserData.getLocalUserId());

        // The followed flag of the event's account is used as the "friend owns the event" input;
        // onEventChanged refreshes it on each update.
        m_friendIsEventOwner = m_event.account_is_followed;

        m_adapter = new EventDetailInfoAdapter(getPPActivity(), this, m_userIsEventOwner,
                UserData.getLocalUserId());

        // A glow animation can outlive the fragment's view while the fragment stays attached,
        // because only onDetach clears it. It is cancelled here so that the new bar starts at full
        // opacity and a fresh animation can begin.
        if(m_checkInGlowAnimation != null) {
            m_checkInBarLayout.clearAnimation();
            m_checkInGlowAnimation.cancel();
            m_checkInGlowAnimation = null;
            m_checkInBarLayout.setAlpha(1.f);
        }

        // Without a connection the spinner is stopped at once. Otherwise the host is asked to
        // refresh, and the spinner is stopped when the matching EventChangedEvent arrives.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                if(!NetworkUtil.hasInternetConnection(getActivity())) {
                    m_swipeRefreshLayout.setRefreshing(false);
                } else if(m_listener != null) {
                    m_listener.onEventDetailsRefresh();
                }
            }
        });

        m_recyclerView.setLinearLayoutManager(1);
        m_recyclerView.setAdapter(m_adapter);

        // Pushes the parsed event into the adapter and starts the distance lookup before the first
        // bar update.
        onEventChanged();
        updateCheckInButton();

        // Invitees delivered before the view existed were only stored by setEventInvitees, so they
        // are applied here.
        if(m_invitees != null) {
            updateEventInviteesUI();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // With a host that does not implement Listener, every callback to the host below is
        // skipped.
        if(context instanceof Listener) {
            m_listener = (Listener)context;
        }

        // Registration happens before the view exists, so bus posts can arrive while m_event is
        // still null; each handler checks for that.
        BusProvider.get().register(this);

        m_checkInButtonTimer = new Timer();
        // Zero delay, so the first tick is requested right away and further ticks follow every
        // CHECK_IN_BUTTON_UPDATE_PERIOD milliseconds through the task's runOnMainThread hook.
        m_checkInButtonTimer.schedule(new CheckInButtonUpdater(), 0, CHECK_IN_BUTTON_UPDATE_PERIOD);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        if(m_adapter != null) {
            m_adapter.notifyDetached();
        }

        // Stops the periodic ticks so that none of them reaches the bar views after detach.
        if(m_checkInButtonTimer != null) {
            m_checkInButtonTimer.cancel();
            m_checkInButtonTimer = null;
        }

        if(m_checkInGlowAnimation != null) {
            m_checkInBarLayout.clearAnimation();
            m_checkInGlowAnimation.cancel();
            m_checkInGlowAnimation = null;
        }

        m_listener = null;

        BusProvider.get().unregister(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_detail_info;
    }


    /**
     * May run before onViewCreated. In that case the list is only stored, because the adapter does
     * not exist yet, and onViewCreated applies it later.
     */
    public void setEventInvitees(final List<Responses.EventInvitee> invitees) {
        m_invitees = invitees;

        if(m_event == null) {
            return;
        }

        updateEventInviteesUI();
    }


    /**
     * Reports the count, refreshes the list, and then replays at most one deferred click. Edit
     * wins, so if both flags are set the invite flag stays set until the next invitee update.
     */
    private void updateEventInviteesUI() {
        updateGuestsCount();

        m_adapter.setInvitees(m_invitees);
        m_adapter.notifyDataSetChanged();

        if(m_pendingEditDetailsClicked) {
            m_pendingEditDetailsClicked = false;

            onClickEditDetails();
        } else if(m_pendingInviteGuestsClicked) {
            m_pendingInviteGuestsClicked = false;

            onClickInviteGuests();
        }
    }


    @Override
    public void onLocationClientConnected(Bundle connectionHint, PPActivity activity) {
        // Do nothing
    }


    private void updateCheckInBarUI() {

        // Not detached yet but without an activity: the timer is stopped for good and the views
        // are left untouched.
        if(!isDetached() && getActivity() == null) {
            if(m_checkInButtonTimer != null) {
                m_checkInButtonTimer.cancel();
                m_checkInButtonTimer = null;
            }
            return;
        }

        if(m_event == null) {
            return;
        }

        // True only when the checked-in event has the same id as the shown event; a different
        // checked-in event leaves it false.
        m_checkedIn = m_checkedInEvent != null && m_checkedInEvent.id.equals(m_event.id);

        // Ticks that arrive while a lookup is pending only refresh m_checkedIn. Both outcomes
        // clear the flag, and a failed lookup still updates the bar with a null location.
        if(!m_gettingLocation) {
            m_gettingLocation = true;
            getLastLocation(new GetLocationCallback() {
                @Override
                public void onLocationRetrieved(Location location) {
                    m_gettingLocation = false;
                    updateCheckInBarUIUsingLocation(location);
                }
                @Override
                public void onLocationRetrieveFailed() {
                    m_gettingLocation = false;
                    updateCheckInBarUIUsingLocation(null);
                }
            });
        }
    }


    private void updateCheckInBarUIUsingLocation(Location location) {

        // The location result can arrive after detach; without a context, the colour resources
        // below cannot be resolved.
        if(getContext() == null) {
            return;
        }

        // A missing location becomes a null LatLng, and EventUtil computes the bar state without a
        // position.
        LatLng latLng = (location != null) ? new LatLng(location.getLatitude(), location.getLongitude()) : null;

        EventUtil.shouldEnableCheckIn(m_event, m_checkedInEvent, latLng);

        String autoCheckInValue = UserData.getAutoCheckInValue();
        Constants.AutoCheckInSettingType autoCheckInSetting = Constants.autoCheckInSettingTypeFromString(getContext(), autoCheckInValue);

        m_currentCheckInBarState = EventUtil.getCheckInBarStateForEvent(
                    getContext(), m_event, m_checkedInEvent, autoCheckInSetting, latLng, m_friendIsEventOwner, m_userIsEventOwner);

        m_checkInBarLayout.setEnabled(m_currentCheckInBarState.barEnabled);
        m_checkInBarUnderLayout.setVisibility(m_currentCheckInBarState.checkInBarUnderLayoutVisibility);
        // textColor and barColor hold colour resource ids, which are turned into colour values
        // through the current context.
        m_checkInTextView.setTextColor(ContextCompat.getColor(getContext(), m_currentCheckInBarState.textColor));
        m_checkInBarLayout.setBackgroundColor(ContextCompat.getColor(getContext(), m_currentCheckInBarState.barColor));
        m_checkInTextView.setText(m_currentCheckInBarState.text);

        // A static state cancels any glow and restores full opacity. A glowing state creates the
        // animation only when none exists, so the once-per-second ticks do not restart a pulse
        // that is already running.
        if(!m_currentCheckInBarState.animateBar) {
            if(m_checkInGlowAnimation != null) {
                m_checkInBarLayout.clearAnimation();
                m_checkInGlowAnimation.cancel();
                m_checkInGlowAnimation = null;
            }
            m_checkInBarLayout.setAlpha(1.f);
        } else if(m_checkInGlowAnimation == null) {
            m_checkInGlowAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.glow_animation);
            m_checkInGlowAnimation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Skipped once detached, when the bar may no longer be shown.
                    if(!isDetached()) {
                        // Restore full opacity on the next layout pass once the animation has ended.
                        m_checkInBarLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                m_checkInBarLayout.setAlpha(1.f);
                            }
                        });
                    }
                }
            });
            // Reverse mode with infinite repeats makes the bar pulse back and forth until it is
            // cancelled. Fill-after keeps the last frame, which is why the end listener restores
            // the alpha.
            m_checkInGlowAnimation.setRepeatMode(Animation.REVERSE);
            m_checkInGlowAnimation.setRepeatCount(Animation.INFINITE);
            m_checkInGlowAnimation.setFillAfter(true);
            m_checkInGlowAnimation.setFillEnabled(true);
            m_checkInBarLayout.startAnimation(m_checkInGlowAnimation);
        }
    }


    @Subscribe
    public void onEventCheckIn(EventCheckInEvent event) {
        // Stores the posted event even when it is a different event, because the bar must know
        // that the user is checked in elsewhere.
        m_checkedInEvent = event.m_event;
        updateCheckInButton();
        // The local invitee row is marked checked in only when the posted event is the one shown
        // here.
        if(m_event != null && event.m_event != null && m_event.id.equals(event.m_event.id)) {
            updateUserInviteeCheckedInStatus(true);
        }
    }


    @Subscribe
    public void onEventCheckOut(EventCheckOutEvent event) {
        // Any check-out post clears the checked-in event, whichever event it carries.
        m_checkedInEvent = null;
        updateCheckInButton();
        updateUserInviteeCheckedInStatus(false);
    }


    /**
     * Finds the first invitee whose id matches the local user, sets the check-in time to now or
     * null, and stops at that match. The list is then redrawn even when no invitee matched.
     */
    void updateUserInviteeCheckedInStatus(boolean checkedIn) {
        if(m_invitees == null) {
            return;
        }

        for(Responses.EventInvitee invitee : m_invitees) {
            if(UserData.getLocalUserId().equals(invitee.getId())) {
                invitee.checked_in = checkedIn ? new Date() : null;
                break;
            }
        }

        if(m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }


    @Subscribe
    public void onEventChanged(EventChangedEvent event) {
        // Posts for other events are ignored, and so are posts that arrive before the event has
        // been parsed.
        if(m_event == null || !m_event.id.equals(event.m_event.id)) {
            return;
        }

        m_swipeRefreshLayout.setRefreshing(false);

        // Keeps its own copy built from the posted event rather than the posted instance.
        m_event = new Event(event.m_event);

        // When the user is checked into this event, both fields then point to the same fresh copy,
        // so the bar and the list agree.
        if(m_checkedInEvent != null && m_checkedInEvent.id.equals(m_event.id)) {
            m_checkedInEvent = m_event;
        }

        onEventChanged();
    }


    /**
     * Does nothing before onViewCreated has built the adapter. The location lookup is started even
     * when the fragment is not added, but the bar is updated only when it is added.
     */
    private void onEventChanged() {
        if(m_adapter == null) {
            return;
        }

        m_adapter.setEvent(m_event);
        m_friendIsEventOwner = m_event.account_is_followed;

        getLastLocation(new GetLocationCallback() {
            @Override
            public void onLocationRetrieved(Location location) {
                LatLng curLocation = (location != null)
                        ? new LatLng(location.getLatitude(), location.getLongitude()) : null;

                if(curLocation != null) {
                    // Straight-line distance in metres over the earth's surface between the user
                    // and the event, shown by the adapter; a failed lookup leaves the previous
                    // distance.
                    double distance = SphericalUtil.computeDistanceBetween(curLocation, m_event.getLatLng());
                    m_adapter.setDrivingDistance(distance);
                }
            }
            @Override public void onLocationRetrieveFailed() {}
        });

        if(!isAdded()) {
            return;
        }

        updateCheckInButton();
    }


    private void updateCheckInButton() {
        updateCheckInBarUI();
    }


    private void updateGuestsCount() {
        if(m_listener != null) {
            if(m_invitees != null) {
                // Reports zero while the invitees have not been loaded.
                m_listener.onInviteesCountUpdated(m_invitees.size());
            } else {
                m_listener.onInviteesCountUpdated(0);
            }
        }
    }


    @Override
    public void onClickGetDirections() {
        // Without a location no directions intent is started and the user gets no message.
        getLastLocation(new GetLocationCallback() {
            @Override
            public void onLocationRetrieved(Location location) {

                LatLng curLocation = (location != null)
                        ? new LatLng(location.getLatitude(), location.getLongitude()) : null;

                if(curLocation != null) {
                    Intent intent = GoogleMapsUtil.getDirectionsIntent(curLocation, m_event);
                    startActivity(intent);
                }
            }

            @Override public void onLocationRetrieveFailed() {}
        });
    }


    @Override
    @OnClick(R.id.check_in_bar_layout)
    public void onClickCheckIn() {

        /*
            If the current state is eligible except that the event is muted, show the muted
            events dialog and return.
         */

        if(m_currentCheckInBarState != null && m_currentCheckInBarState.eligibleButMuted) {
            // A state that is eligible but muted never sends a request; it only asks the host to
            // show the dialog.
            if(m_listener != null) {
                m_listener.showMutedEventsDialog();
            }
            return;
        }

        /*
            Otherwise, try to check in / out as appropriate.
         */

        m_eventActivityCallback = registerRetrofitCallback(
                m_eventActivityCallback, new EventActivityCallback(getActivity()));

        // The bar is passed to the callback, which handles it while the request is active; the
        // cancel path below relies on this to enable the bar again.
        m_eventActivityCallback.disableViewsWhileActive(true, m_checkInBarLayout);

        // Three cases: checked into this event leads to a check-out; checked into another event
        // leads to a confirmation dialog naming that event; checked in nowhere leads to a direct
        // check-in.
        if(!m_checkedIn) {

            if(m_checkedInEvent != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.EVENTDETAIL_confirm_check_out_title);
                // The other event's name is stored UTF-8 encoded and is decoded before it appears
                // in the message.
                builder.setMessage(getString(R.string.EVENTDETAIL_confirm_check_out_message,
                        PPTextUtils.decodeUTF8EncodedString(m_checkedInEvent.name)));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RestAPI.checkInToEvent(m_event.id, m_eventActivityCallback);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the dialog fires the cancel listener below, which is also
                        // what happens when the dialog is dismissed with the back button.
                        dialog.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the unsent callback enables the bar again and ends its busy
                        // status.
                        m_eventActivityCallback = registerRetrofitCallback(m_eventActivityCallback, null);
                        m_adapter.setCheckInEnabled(true);
                    }
                });

                builder.show();

            } else {
                RestAPI.checkInToEvent(m_event.id, m_eventActivityCallback);
            }

        } else {
            RestAPI.checkOutOfEvent(m_event.id, m_eventActivityCallback);
        }

        // Runs on every path, including while the dialog is still open. A successful response or a
        // cancelled dialog enables check-in again.
        m_adapter.setCheckInEnabled(false);
    }


    @Override
    public void onClickEditDetails() {

        // With no host, the click is dropped and no pending flag is set.
        if(m_listener != null) {
            if(m_invitees != null) {

                // A HashSet removes duplicate people; the local user is then dropped by equality
                // with the Person built from the user's account.
                Set<Person> inviteeUsers = new HashSet<>();
                for(Responses.EventInvitee invitee : m_invitees) {
                    inviteeUsers.add(Person.personWithInvitee(invitee));
                }

                /* Exclude the local user from the invitee set */
                inviteeUsers.remove(Person.personWithUserAccount((UserData.getUserAccount())));

                m_listener.onEditDetailsClicked(m_event, inviteeUsers);
            } else {
                // Replayed by updateEventInviteesUI once the invitees arrive.
                m_pendingEditDetailsClicked = true;
            }
        }
    }


    @Override
    public void onClickInviteGuests() {
        if(m_invitees != null) {

            // Unlike edit, the local user stays in the set here, and the pending flag is set even
            // when there is no host.
            Set<Person> inviteeUsers = new HashSet<>();
            for(Responses.EventInvitee invitee : m_invitees) {
                inviteeUsers.add(Person.personWithInvitee(invitee));
            }

            if(m_listener != null) {
                m_listener.onAddInviteesClicked(m_event, inviteeUsers);
            }
        } else {
            m_pendingInviteGuestsClicked = true;
        }
    }


    @Override
    public void onClickGuest(Responses.EventInvitee guest) {
        if(m_listener != null) {
            m_listener.onGuestClicked(guest.user_id);
        }
    }


    @Override
    public void onLocationClientDisconnected() {
        // A disconnected location client resets the shown distance to zero.
        m_adapter.setDrivingDistance(0.);
    }


    @Override
    public void onLocationRetrieved(Location currentLocation) {

        LatLng curLocation = (currentLocation != null)
                ? new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()) : null;

        if(curLocation != null) {
            // The same straight-line metre distance that onEventChanged computes.
            double distance = SphericalUtil.computeDistanceBetween(curLocation, m_event.getLatLng());
            m_adapter.setDrivingDistance(distance);
        }
    }


    /**
     * On success, reads the distance of the first leg of the first route, and returns without a
     * change when routes or legs are missing or empty.
     */
    private class GetDrivingDirectionsCallback extends RetrofitCallback<GoogleMapsResponses.GetDrivingDirections> {
        public GetDrivingDirectionsCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(GoogleMapsResponses.GetDrivingDirections response) {
            if(response.routes == null || response.routes.isEmpty()) {
                return;
            }

            GoogleMapsResponses.Route route = response.routes.get(0);
            if(route == null || route.legs == null || route.legs.isEmpty()) {
                return;
            }

            // The distance value is a long and widens to the adapter's double parameter.
            long distance = route.legs.get(0).distance.value;
            m_adapter.setDrivingDistance(distance);
        }
    }


    /**
     * The timer task behind the one-second updates; it calls the bar update through the
     * main-thread hook.
     */
    private class CheckInButtonUpdater extends MainThreadTimerTask {
        @Override
        protected void runOnMainThread() {
            updateCheckInButton();
        }
    }


    private class EventActivityCallback extends RetrofitCallback<Responses.EventActivity> {
        public EventActivityCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.EventActivity response) {

            // m_checkedIn has not changed since the request, because only bus posts change
            // m_checkedInEvent. If the user was not checked in here, the request was a check-in.
            boolean checkedIn = !m_checkedIn;

            m_adapter.setCheckInEnabled(true);

            if(checkedIn) {
                if(m_checkedInEvent != null) {
                    // The check-out of the previous event is posted first: onEventCheckOut clears
                    // m_checkedInEvent, and the check-in post then leaves the new event as the
                    // final state.
                    BusProvider.get().post(new EventCheckOutEvent(m_checkedInEvent));
                }
                BusProvider.get().post(new EventCheckInEvent(m_event));
            } else {
                BusProvider.get().post(new EventCheckOutEvent(m_event));
            }
        }
    }


    /**
     * On success, asks the host to reload the invitee list.
     */
    private class InviteCallback extends RetrofitCallback<Responses.BaseResponse> {

        public InviteCallback(Context context) {
            super(context);
        }

        @Override
        protected void success(Responses.BaseResponse response) {
            if(m_listener != null) {
                m_listener.requestInviteesRefresh();
            }
        }
    }


    /**
     * Implemented by the host activity; onAttach picks it up only when the context implements it.
     */
    interface Listener {
        void onEditDetailsClicked(Event event, Set<Person> inviteeUsers);
        void onAddInviteesClicked(Event event, Set<Person> inviteeUsers);
        void onInviteesCountUpdated(int numInvitees);
        void requestInviteesRefresh();
        void onEventDetailsRefresh();
        void showMutedEventsDialog();
        void onGuestClicked(String userId);
    }
}
