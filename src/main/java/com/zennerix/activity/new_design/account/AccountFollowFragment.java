/*
 * Shows a searchable list of people tied to an account and leaves the choice of list to subclasses
 * through three abstract methods: fetch, has and get. A data fetcher is given through
 * setDataFetcher, and this fragment registers as its listener. Fetch and update callbacks pull the
 * current list from the subclass, re-apply the saved search text and hand the narrowed copy to the
 * adapter. Pull-to-refresh calls fetchFollowPeople, and the matching completed or failed callback
 * stops the spinner. Row and chat taps go to the host activity's Listener, and follow and unfollow
 * taps go straight to the fetcher.
 */
package com.zennerix.activity.new_design.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.data.datafetchers.account.AccountScreenDataFetcher;
import com.zennerix.model.common.Person;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.SearchBoxView;

import java.util.ArrayList;
import java.util.List;

/**
 * Display account followers and following
 */
public abstract class AccountFollowFragment extends PPFragment implements AccountFragmentsAdapter.AccountFragmentsAdapterCompatible, AccountScreenDataFetcher.AccountScreenDataFetcherListener, AccountFollowAdapter.Listener, SearchBoxView.SearchBoxListener {

    /**
     * Implemented by the host activity. onAttach picks it up only when the context implements it;
     * otherwise row and chat taps are dropped.
     */
    public interface Listener {
        void viewAccountForPerson(final Person person);
        void openChatWithPerson(final Person person);
    }

    /**
     * Told when the search box gains focus. The owner sets it through
     * setFollowFragmentSearchListener, and it may stay null.
     */
    public interface FollowFragmentSearchListener {
        void onSearchFocused();
    }

    private static final String TAG = "AccountFollowFragment";

    // UI Controls
    @BindView(R.id.search_view)
    SearchBoxView m_searchBoxView;
    @BindView(R.id.recycler_view)
    PPRecyclerView m_recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout m_swipeRefreshLayout;

    // Data
    private AccountFollowAdapter m_adapter;
    /**
     * Null until onAttach finds a context that implements Listener, and set back to null in
     * onDetach.
     */
    Listener m_listener;
    /**
     * Package-visible so the subclasses can call the fetcher. It is null until setDataFetcher
     * runs.
     */
    AccountScreenDataFetcher m_dataFetcher;
    /**
     * Optional, so onSearchBoxFocused checks it for null before calling it.
     */
    FollowFragmentSearchListener m_followSearchListener;
    /**
     * Last list returned by getFollowPeople. It stays null until the first fill, and the
     * fetch-completed callbacks use that null to fill only once.
     */
    private List<Person> m_followPeople;
    /**
     * Copy of m_followPeople narrowed by the search text. This is the list the adapter shows.
     */
    private List<Person> m_filteredFollowPeople;
    /**
     * Current search text, kept so each refill re-applies it. Null before any text change, and
     * null is treated like "" (no filter).
     */
    private String m_filterString;
    /**
     * Stored so a value set before the view exists can still be applied in onCreateView.
     */
    private boolean m_contentScrollEnabled;

    /**
     * Unregisters from any earlier fetcher before registering with the new one, so the old
     * fetcher's callbacks stop reaching this fragment. The argument must be non-null, because
     * addListener is called on it directly.
     */
    @Override
    public void setDataFetcher(final AccountScreenDataFetcher dataFetcher) {
        if (m_dataFetcher != null) {
            m_dataFetcher.removeListener(this);
            m_dataFetcher = null;
        }

        m_dataFetcher = dataFetcher;
        m_dataFetcher.addListener(this);
    }

    /*************************************
     * RecyclerView setup
     *************************************/
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final FragmentActivity parentActivity = getActivity();
        // Without an activity the adapter cannot be built, so the view is returned with no
        // adapter, refresh or search wiring.
        if (parentActivity == null) {
            Log.e(TAG, "ERROR: onCreateView parentActivity is null");
            return view;
        }

        m_recyclerView.setLinearLayoutManager(RecyclerView.VERTICAL);
        // The adapter gets the fetcher held at this moment, so setDataFetcher is expected to run
        // before the view is created.
        m_adapter = new AccountFollowAdapter(parentActivity, null);
        m_adapter.setAccountDataFetcher(m_dataFetcher);
        m_adapter.setListener(this);
        m_recyclerView.setAdapter(m_adapter);
        // Applies the flag that setContentScrollEnabled may have stored before the view existed.
        m_recyclerView.setNestedScrollingEnabled(m_contentScrollEnabled);

        // Add scroll listener to hide soft keyboard when user scrolls
        m_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs on every scroll state change, including the change to idle.
                hideKeyboard();
            }
        });


        /*************************************
         * Pull to refresh setup
         *************************************/
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks the subclass to reload. The spinner is turned off by the completed or
                // failed callback that follows.
                fetchFollowPeople();
            }
        });

        // If the fetcher already holds the list, for example when the view is recreated, it is
        // shown now instead of waiting for a callback.
        if (hasFollowPeople()) {
            fillFollowPeople();
        }

        // Register for searchbox callbacks
        m_searchBoxView.setListener(this);

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account_follow;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof AccountFollowFragment.Listener) {
            m_listener = (AccountFollowFragment.Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Assumes setDataFetcher ran earlier, since m_dataFetcher is used without a null check.
        m_dataFetcher.removeListener(this);
        m_listener = null;
    }

    @Override
    public void setContentScrollEnabled(final boolean contentScrollEnabled) {
        m_contentScrollEnabled = contentScrollEnabled;
        // Before onCreateView the recycler view is not bound, so the flag is only stored.
        if (m_recyclerView != null) {
            m_recyclerView.setNestedScrollingEnabled(contentScrollEnabled);
        }
    }

    public void setFollowFragmentSearchListener(final FollowFragmentSearchListener searchListener) {
        m_followSearchListener = searchListener;
    }

    /***********************************************
     * Methods to be implemented by subclasses
     ***********************************************/
    protected abstract void fetchFollowPeople();

    /**
     * Should be true once the fetcher already holds this subclass's list.
     */
    protected abstract boolean hasFollowPeople();

    /**
     * Returns the list to show. updateFilteredPeople treats a null result as "nothing to show".
     */
    protected abstract List<Person> getFollowPeople();

    /**
     * Reloads from the subclass each time and re-applies m_filterString, so a new list keeps the
     * user's current search.
     */
    private void fillFollowPeople() {
        m_followPeople = getFollowPeople();

        updateFilteredPeople(m_filterString);
    }

    /**
     * A null source list pushes null to the adapter. Empty or null text copies the whole list. Any
     * other text keeps people whose decoded username or full name contains it, ignoring case.
     * Example: "AN" becomes "an", which keeps username "plan_9" and drops "bob".
     */
    private void updateFilteredPeople(final String text) {
        if (m_followPeople == null) {
            m_filteredFollowPeople = null;
            if (m_adapter != null) {
                m_adapter.updateFilteredFollowPeople(null);
            }
            return;
        }

        // A new list is built on every call, so the list handed to the adapter earlier is never
        // changed.
        m_filteredFollowPeople = new ArrayList<Person>();
        if (TextUtils.isEmpty(text)) {

            // The user is not filtering send unfiltered results
            m_filteredFollowPeople = new ArrayList<Person>(m_followPeople);
        }
        else {

            // The user is filtering send only filtered results
            final String lowerText = text.toLowerCase();

            for (final Person person : m_followPeople) {
                // fullName() and decodedUsername() must be non-null here, because toLowerCase is
                // called on both.
                final String fullNameText = person.fullName().toLowerCase();
                if (person.decodedUsername().toLowerCase().contains(lowerText) || fullNameText.contains(lowerText)) {
                    m_filteredFollowPeople.add(person);
                }
            }
        }

        // Before onCreateView there is no adapter, so the result is only stored.
        if (m_adapter != null) {
            m_adapter.updateFilteredFollowPeople(m_filteredFollowPeople);
        }
    }

    @Override
    public void hideKeyboard() {
        m_searchBoxView.hideKeyboard();
    }

    @Override
    public void refreshFragment() {
        onRefresh();
    }

    /**
     * Submitting the search does nothing more, because filtering already happens on each text
     * change.
     */
    @Override
    public void onSearchTriggered(final String text) {

    }

    @Override
    public void onSearchTextChanged(final String text) {
        // Empty or null text is stored as "", so later refills show the whole list.
        if (TextUtils.isEmpty(text)) {
            m_filterString = "";
            updateFilteredPeople("");
        } else {
            m_filterString = text;
            updateFilteredPeople(text);
        }
    }

    @Override
    public void onSearchBoxFocused() {
        if (m_followSearchListener != null) {
            m_followSearchListener.onSearchFocused();
        }
    }

    /************************************************
     * AccountFollowAdapter.Listener Methods
     ************************************************/

    @Override
    public void onFollowClicked(final Person followPerson, final int rowIndex) {
        // Sends only the user id to the fetcher; rowIndex is not used here or in
        // onUnFollowClicked.
        m_dataFetcher.performFollowUser(followPerson.userId);
    }

    @Override
    public void onUnFollowClicked(final Person followPerson, final int rowIndex) {
        m_dataFetcher.performUnfollowUser(followPerson.userId);
    }

    @Override
    public void onChatClicked(final Person person) {
        // Does nothing while no host Listener is attached.
        if (m_listener != null) {
            m_listener.openChatWithPerson(person);
        }
    }

    @Override
    public void onFollowRowClicked(final Person followPerson) {
        if (m_listener != null) {
            m_listener.viewAccountForPerson(followPerson);
        }
    }

    /************************************************
     * AccountScreenDataFetcherListener Methods
     ************************************************/

    @Override
    public void accountDetailsFetchComplete() {
        // Do Nothing
    }

    @Override
    public void accountDetailsFetchFailed(final String errorMessage) {
        // Do Nothing
    }

    @Override
    public void accountDetailsUpdated() {
        // Do Nothing
    }

    @Override
    public void followUserCompleted(final String userId) {
        // Do Nothing
    }

    @Override
    public void followUserFailed(final String userId, final String errorMessage) {
        // Do Nothing
    }

    @Override
    public void unfollowUserCompleted(final String userId) {
        // Do Nothing
    }

    @Override
    public void unfollowUserFailed(final String userId, final String errorMessage) {
        // Do Nothing
    }

    /**
     * The base class handles the followers and followed-by events alike, so each subclass also
     * gets the other list's events. fillFollowPeople always reads the subclass's own list. A fill
     * happens here only while m_followPeople is null; after that this callback just stops the
     * spinner, and the Updated callbacks replace the list.
     */
    @Override
    public void followersOfUserFetchCompleted() {
        if (m_swipeRefreshLayout != null) {
            m_swipeRefreshLayout.setRefreshing(false);
        }

        if (hasFollowPeople() && m_followPeople == null) {
            fillFollowPeople();
        }
    }

    @Override
    public void followersOfUserFetchFailed(final String errorMessage) {
        // On failure the fragment refills from whatever the fetcher holds now, and the spinner
        // stops.
        fillFollowPeople();
        if (m_swipeRefreshLayout != null) {
            m_swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void followersOfUserUpdated() {
        // The list changed, so it is reloaded and the current filter re-applied.
        fillFollowPeople();
    }

    @Override
    public void followedByUserFetchCompleted() {
        if (m_swipeRefreshLayout != null) {
            m_swipeRefreshLayout.setRefreshing(false);
        }

        if (hasFollowPeople() && m_followPeople == null) {
            fillFollowPeople();
        }
    }

    @Override
    public void followedByUserFetchFailed(final String errorMessage) {
        fillFollowPeople();
        if (m_swipeRefreshLayout != null) {
            m_swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void followedByUserUpdated() {
        fillFollowPeople();
    }

    @Override
    public void followedByLocalUserFetchCompleted() {
        // The local user's follow set came in. Every row is redrawn without changing the list of
        // people.
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void followedByLocalUserFetchFailed(final String errorMessage) {
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void followersByLocalUserUpdated() {
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Block and unblock events are ignored by this screen.
     */
    @Override
    public void blockUserCompleted() {

    }

    @Override
    public void blockUserFailed(final String errorMessage) {

    }

    @Override
    public void unblockUserCompleted() {

    }

    @Override
    public void unblockUserFailed(final String errorMessage) {

    }

    @Override
    public void blockedUsersFetchCompleted() {

    }

    @Override
    public void blockedUsersFetchFailed(final String errorMessage) {

    }

    @Override
    public void blockedUsersUpdated() {

    }
}
