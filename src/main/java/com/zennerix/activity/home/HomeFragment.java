package com.zennerix.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.activity.home.home_search.HomeSearchFragment;
import com.zennerix.busevents.chat_events.RecentChatMessagesUpdatedEvent;
import com.zennerix.busevents.event_changes.EventCheckInEvent;
import com.zennerix.busevents.event_changes.EventCheckOutEvent;
import com.zennerix.busevents.notification_events.UserNotificationsUpdatedEvent;
import com.zennerix.data.datamanagers.firebase.messaging.RecentMessagesDataHandler;
import com.zennerix.model.event.Event;
import com.zennerix.util.BusProvider;
import com.zennerix.util.FileUtil;
import com.zennerix.util.VersionCheckerUtil;
import com.zennerix.util.notification.NotificationCenter;
import com.zennerix.view.PPSpinnerAdapter;
import com.zennerix.view.new_design.top_bar.StylishTopBarHome;
import com.squareup.otto.Subscribe;

/**
 * Home screen that hosts the event list and the search view in R.id.content and switches between
 * them by hiding one and showing the other. It also keeps the top bar spinner and the notification
 * and chat alerts current.
 */
public class HomeFragment extends PPFragment {

    private static final String TAG = "HomeFragment";

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Implemented by the host activity. Every call is skipped while the fragment is detached, when
     * m_listener is null.
     */
    public interface Listener {
        void onOpenFilter();
        void onDirectionsClicked(@NonNull LatLng location, @NonNull Event event);
        void onClickEvent(@NonNull Event event);
        void showNotificationsAlert(final boolean shouldShowAlert);
        void showChatMessagesAlert(final boolean shouldShowAlert);
        void closeSearchFragment();
    }

    // Views
    public Spinner m_eventViewSpinner;

    private HomeListFragment m_listFragment;
    private HomeSearchFragment m_homeSearchFragment;

    private Listener m_listener;

    // Keep track of currently showing view
    private boolean m_showingSearchFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Paired with the unregister call in onDetach, so the handler stays registered exactly
        // while this fragment is attached.
        RecentMessagesDataHandler.sharedInstance().registerForBusNotifications();

        // A host that does not implement Listener is allowed. Every callback then becomes a no-op.
        if (activity instanceof Listener) {
            m_listener = (Listener) activity;
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();

        RecentMessagesDataHandler.sharedInstance().unregisterForBusNotifications();

        m_listener = null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

      VersionCheckerUtil.sharedInstance().checkForUpdateRequired();
        Log.i(TAG, "SpinnerLog: HomeFragment onViewCreated called");

        FileUtil.checkCleanUpOldLogs();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Instantiate list fragment
        Fragment listFragment = fragmentManager.findFragmentByTag(HomeListFragment.class.getSimpleName());
        // Reuse a child already restored by the fragment manager, found by its tag. Adding a new
        // one each time would stack duplicate lists in R.id.content.
        if (listFragment == null) {
            m_listFragment = HomeListFragment.newInstance();
            fragmentTransaction.add(R.id.content, m_listFragment, HomeListFragment.class.getSimpleName());
        } else {
            m_listFragment = (HomeListFragment) listFragment;
        }

        // Runs for both new and restored instances, because a restored list fragment has lost its
        // reference to this fragment.
        m_listFragment.setHomeFragment(this);

        // Instantiate search fragment
        Fragment searchFragment = fragmentManager.findFragmentByTag(HomeSearchFragment.class.getSimpleName());
        // Same reuse-by-tag rule as the list fragment. Both children are added in the same
        // transaction.
        if (searchFragment == null) {
            m_homeSearchFragment = HomeSearchFragment.newInstance();
            fragmentTransaction.add(R.id.content, m_homeSearchFragment, HomeSearchFragment.class.getSimpleName());
        } else {
            m_homeSearchFragment = (HomeSearchFragment) searchFragment;
        }
        // The list shows first; onClickViewMap shows the search.
        fragmentTransaction.hide(m_homeSearchFragment);

        // The commit is asynchronous, so the children may not be attached yet when the spinner is
        // set up below.
        fragmentTransaction.commit();

        setupActionSpinner();
    }

    public void setupActionSpinner() {
        Log.i(TAG, "SpinnerLog: HomeFragment setupActionSpinner called");
        // Works only when the host offers a top bar of type StylishTopBarHome. Otherwise the
        // spinner is left alone and only an error is logged.
        if (getStylishTopBarActivity() != null && getStylishTopBarActivity().getStylishTopBar() instanceof StylishTopBarHome) {
            Log.i(TAG, "SpinnerLog: HomeFragment stylishTopBar is not null");
            m_eventViewSpinner = ((StylishTopBarHome)getStylishTopBarActivity().getStylishTopBar()).getTopBarSpinner();
            if (m_eventViewSpinner != null) {
                Log.i(TAG, "SpinnerLog: HomeFragment event spinner is not null");
                String[] eventViewItems = getResources().getStringArray(R.array.event_list_view_array);
                PPSpinnerAdapter viewAdapter = new PPSpinnerAdapter(getActivity(), m_eventViewSpinner,
                        R.layout.spinner_view, R.drawable.action_bar_spinner_background,
                        R.drawable.action_bar_spinner_background_up, eventViewItems, true, R.color.white, false,
                        getContext().getResources().getDimensionPixelSize(R.dimen.text_size_medium),
                        getContext().getResources().getDimensionPixelSize(R.dimen.action_bar_title_text_size),
                        getContext().getString(R.string.sofiapro_regular),
                        getContext().getString(R.string.sofiapro_semibold));
                m_eventViewSpinner.setAdapter(viewAdapter);
                m_eventViewSpinner.setSelection(0);
                // Item selections go straight to the list fragment, which must already be assigned
                // at this point. onViewCreated assigns it before calling here.
                m_eventViewSpinner.setOnItemSelectedListener(m_listFragment);
                m_eventViewSpinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reacts only to ACTION_UP, so one tap opens the filter once, not once for
                        // every touch event.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (m_listener != null) {
                                m_listener.onOpenFilter();
                            }
                        }
                        // Returning false leaves the touch unconsumed, so the spinner still runs
                        // its own tap handling.
                        return false;
                    }
                });

                // The spinner is made visible 100 ms after setup rather than at once.
                final long delayMilliseconds = 100;
                // Show spinner
                m_eventViewSpinner.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "SpinnerLog: HomeFragment setupActionSpinner eventViewSpinner set visibility called");
                        m_eventViewSpinner.setVisibility(View.VISIBLE);
                    }
                }, delayMilliseconds);
            } else {
                Log.e(TAG, "SpinnerLog: HomeFragment setupActionSpinner actionSpinner is null");
            }
        } else {
            Log.e(TAG, "SpinnerLog: HomeFragment setupActionSpinner called but parentStylishActivity is null");
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so bus events sent while paused are missed. The two
        // checks below catch up on anything that changed in the meantime.
        BusProvider.get().register(this);

        checkShowNotificationsAlert();
        checkShowMessageAlert();
    }

    @Override
    public void onPause() {
        // Unregister from bus
        BusProvider.get().unregister(this);
        super.onPause();
    }

    /**
     * The list takes priority when it is visible. If neither child is visible, nothing is
     * refreshed.
     */
    @Override
    public void onRefresh() {
        if (m_listFragment != null && m_listFragment.isVisible()) {
            m_listFragment.onRefresh();
        } else if (m_homeSearchFragment != null && m_homeSearchFragment.isVisible()) {
            m_homeSearchFragment.onRefresh();
        }
    }

    @Override
    public boolean handleBackPress() {
        // If search fragment is currently visible, give it chance to
        // consume the back press then if it doesn't consume it we
        // switch back to the list fragment
        if (m_homeSearchFragment.isVisible()) {
            if (m_homeSearchFragment.handleBackPress()) {
                return true;
            } else {
                if (m_listener != null) {
                    m_listener.closeSearchFragment();
                }
                return true;
            }
        }

        // Returning false lets the host handle the back press itself.
        return false;
    }

    public boolean showingSearchFragment() {
        return m_showingSearchFragment;
    }

    public LatLng getLastSearchPlacesLocation() {
        if (m_homeSearchFragment != null) {
            return m_homeSearchFragment.getLastSearchLocation();
        }
        // Null until the search fragment exists, for example before onViewCreated.
        return null;
    }

    public void onDrawerHomeTapped() {
        // Does nothing unless the host is a HomeActivity.
        if (getPPActivity() instanceof HomeActivity) {
            HomeActivity homeActivity = (HomeActivity)getPPActivity();

            homeActivity.onListClicked(null);
        }
    }

    private void checkShowNotificationsAlert() {
        FragmentActivity owningActivity = getActivity();
        // Also reached from bus events, which may arrive after the fragment has lost its activity.
        if (owningActivity == null) {
            return;
        }
        if (m_listener != null) {
            // A count of 0 hides the alert. Any positive count shows it.
            boolean shouldShowNotificationsAlert = NotificationCenter.sharedInstance(owningActivity).getUnreadNotificationsCount() > 0;
            m_listener.showNotificationsAlert(shouldShowNotificationsAlert);
        }
    }
    private void checkShowMessageAlert() {
        // Same detached guard as the notification check.
        if (getActivity() == null) {
            return;
        }
        if (m_listener != null) {
            boolean shouldShowChatMessagesAlert = RecentMessagesDataHandler.sharedInstance().hasUnreadRecentMessages();
            m_listener.showChatMessagesAlert(shouldShowChatMessagesAlert);
        }
    }

    @Subscribe
    public void onCheckInToEvent(EventCheckInEvent busEvent) {
    }

    @Subscribe
    public void onCheckOutOfEvent(EventCheckOutEvent busEvent) {
    }

    @Subscribe
    public void onUserNotificationsUpdated(UserNotificationsUpdatedEvent busEvent) {
        checkShowNotificationsAlert();
    }

    @Subscribe
    public void onRecentChatMessagesUpdatedEvent(final RecentChatMessagesUpdatedEvent busEvent) {
        checkShowMessageAlert();
    }


    public void onClickViewList() {
        ((StylishTopBarHome)getStylishTopBarActivity().getStylishTopBar()).toggleSearchMode(false);
        // Shows the spinner again after onClickViewMap hid it.
        if (m_eventViewSpinner != null) {
            m_eventViewSpinner.setVisibility(View.VISIBLE);
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        // Hide and show are done in one transaction so both fade animations run together.
        fragmentTransaction.hide(m_homeSearchFragment);
        fragmentTransaction.show(m_listFragment);
        fragmentTransaction.commit();
        m_showingSearchFragment = false;
    }

    public void onClickViewMap() {
        StylishTopBarHome stylishTopBarHome = (StylishTopBarHome)getStylishTopBarActivity().getStylishTopBar();

        stylishTopBarHome.setTitle(getString(R.string.home_search_title));
        stylishTopBarHome.toggleSearchMode(true);

        if (m_eventViewSpinner != null) {
            m_eventViewSpinner.setVisibility(View.GONE);
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.hide(m_listFragment);
        fragmentTransaction.show(m_homeSearchFragment);
        fragmentTransaction.commit();

        // Called right after commit(), which is asynchronous, so the search fragment may not be
        // shown yet when it is told it will display.
        m_homeSearchFragment.willDisplayHomeSearchFragment();
        m_showingSearchFragment = true;
    }
}
