/*
 * Shows the stored notifications in a pull-to-refresh list and turns a tapped row into a
 * navigation request on the host. When the view is created it sets up a vertical list with
 * dividers, the top bar and the refresh handler. It then reads the list from NotificationCenter
 * and builds an adapter for it. Taps come back from the adapter, pick the notification's row or
 * left-image action, and performNotificationAction calls the matching Listener method with the
 * notification's ids. On detach it asks NotificationCenter to mark notifications read and drops
 * the listener.
 */
package com.zennerix.activity.new_design.notifications;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.model.notifications.BaseNotification;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.notification.NotificationCenter;
import com.zennerix.view.PPRecyclerView;

import java.util.List;

public class NotificationsFragment extends PPFragment implements NotificationsAdapter.Listener {

    @SuppressWarnings("unused")
    private static final String TAG = "NotificationsFragment";

    /**
     * Set in onAttach only if the context implements this interface. Otherwise m_listener stays
     * null and taps lead nowhere.
     */
    public interface Listener {
        void openEvent(final String eventId);
        void openPhoto(final String photoId);
        void openAccount(final String accountId, final String accountUsername);
        void openChat(final String personId, final String personUsername);
        void openUserMyStory(final String accountId);
        void openSetProfilePhoto();
    }

    /**
     * These three fields are assigned by NotificationsFragment_ViewBinding from
     * fragment_notifications.
     */
    @BindView(R.id.notifications_recycler_view)
    PPRecyclerView m_recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout m_pullToRefreshLayout;
    @BindView(R.id.loading_indicator)
    ProgressBar m_loadingView;

    private Listener m_listener;
    private NotificationsAdapter m_adapter;
    /**
     * The list last read from NotificationCenter, shared by reference with the current adapter.
     */
    private List<BaseNotification> m_notifications;

    // ----------------------------------------------------------------
    // Public Interface
    // ----------------------------------------------------------------

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    // ----------------------------------------------------------------
    // Fragment lifecycle
    // ----------------------------------------------------------------

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configure recycler view
        m_recyclerView.setLinearLayoutManager(LinearLayout.VERTICAL);
        m_recyclerView.addItemDecoration(new DividerItemDecoration(m_recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        configureTopBar();

        // Reloads only when the activity is attached and has a connection. Otherwise it stops the
        // spinner at once so it does not keep spinning.
        m_pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FragmentActivity activity = getActivity();
                if (activity != null && NetworkUtil.hasInternetConnection(activity)) {
                    refresh();
                }
                else {
                    m_pullToRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Loads within onViewCreated, so the loading indicator is hidden before this method
        // returns.
        loadNotifications();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // A host that does not implement Listener still works, but rows open nothing.
        if (context instanceof Listener) {
            m_listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Context context = getApplicationContext();
        // Uses the application context for NotificationCenter and clears the listener afterwards,
        // so a late tap cannot reach the old host.
        NotificationCenter.sharedInstance(context).setNotificationsRead(context);
        m_listener = null;
    }

    // ----------------------------------------------------------------
    // Private methods
    // ----------------------------------------------------------------

    private void configureTopBar() {
        // Sets the title on any PPActivity. The Done button is hidden only when the host has the
        // stylish top bar.
        PPActivity ppActivity = getPPActivity();

        if (ppActivity != null) {
            ppActivity.setActionBarTitle("Notifications");

            if (ppActivity instanceof PPStylishTopBarActivity) {
                PPStylishTopBarActivity stylishActivity = (PPStylishTopBarActivity) ppActivity;
                stylishActivity.getStylishTopBar().setDoneHidden(true);
            }
        }
    }

    private void loadNotifications() {
        // With no context, nothing is reloaded and any earlier adapter stays, but the loading
        // indicator is still hidden.
        if (getContext() != null) {
            final NotificationCenter notificationCenter = NotificationCenter.sharedInstance(getContext());
            m_notifications = notificationCenter.getNotifications();

            // Each load, including every refresh, builds a new adapter over the freshly read list
            // instead of notifying the old one.
            m_adapter = new NotificationsAdapter(getActivity(), m_notifications);
            m_adapter.setListener(this);
            m_recyclerView.setAdapter(m_adapter);
        }

        m_loadingView.setVisibility(View.GONE);
    }

    /**
     * Picks the Listener method by comparing the action to each known value. A null or unmatched
     * action, or a missing listener, does nothing. For example, OpenChat passes accountId and
     * accountUsername as the chat person's id and username.
     */
    private void performNotificationAction(final BaseNotification.NotificationAction action, final BaseNotification notification) {
        // All four ids are read up front whatever the action. Each branch uses only the ones it
        // needs.
        final String eventId = notification.getEventId();
        final String photoId = notification.getPhotoId();
        final String accountId = notification.getAccountId();
        final String accountUsername = notification.getAccountUsername();

        if (action == BaseNotification.NotificationAction.NotificationActionOpenEvent) {
            if (m_listener != null) {
                m_listener.openEvent(eventId);
            }
        }
        else if (action == BaseNotification.NotificationAction.NotificationActionOpenPhoto) {
            if (m_listener != null) {
                m_listener.openPhoto(photoId);
            }
        }
        else if (action == BaseNotification.NotificationAction.NotificationActionOpenAccount) {
            if (m_listener != null) {
                m_listener.openAccount(accountId, accountUsername);
            }
        }
        else if (action == BaseNotification.NotificationAction.NotificationActionOpenChat) {
            if (m_listener != null) {
                m_listener.openChat(accountId, accountUsername);
            }
        }
        else if (action == BaseNotification.NotificationAction.NotificationActionOpenUserMyStory) {
            if (m_listener != null) {
                m_listener.openUserMyStory(accountId);
            }
        }
        else if (action == BaseNotification.NotificationAction.NotificationActionSetProfilePhoto) {
            if (m_listener != null) {
                m_listener.openSetProfilePhoto();
            }
        }
    }

    /**
     * Loading runs synchronously, so the refresh spinner can stop straight after it.
     */
    private void refresh() {
        loadNotifications();
        m_pullToRefreshLayout.setRefreshing(false);
    }

    // ----------------------------------------------------------------
    // NotificationsAdapter.Listener interface
    // ----------------------------------------------------------------

    @Override
    public void onNotificationClicked(final BaseNotification notification) {
        // A null notification is logged instead of dispatched, so performNotificationAction never
        // reads from null.
        if (notification != null) {
            performNotificationAction(notification.getClickAction(), notification);
        }
        else {
            Log.e(TAG, "ERROR: Notification row clicked but notification is null");
        }
    }

    @Override
    public void onNotificationLeftImageClicked(final BaseNotification notification) {
        if (notification != null) {
            // Uses the left-image action, so the same notification can open something different
            // from its image than from its row.
            performNotificationAction(notification.getLeftImageClickAction(), notification);
        }
        else {
            Log.e(TAG, "ERROR: Notification row left image clicked but notification is null");
        }
    }
}
