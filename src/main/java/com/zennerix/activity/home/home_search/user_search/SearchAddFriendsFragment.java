/*
 * Searches for people by text and lists them, letting the user follow or unfollow each one. The
 * parent passes text to searchForPeople, which handles three cases. Under three characters it
 * clears the list and shows a prompt. Text containing the last query that returned nobody shows
 * the no-results label without a request. Otherwise it sends a request stamped with its start
 * time, and only the newest stamp may update the list and labels. Row taps go to the hosting
 * activity's Listener, which onAttach requires, and follow or unfollow calls set flags on the
 * shared person object and redraw the list when they finish.
 */
package com.zennerix.activity.home.home_search.user_search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.ZenneRixApp;
import com.zennerix.R;
import com.zennerix.model.common.AddFriendPerson;
import com.zennerix.model.common.Person;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.HideKeyboardListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchAddFriendsFragment extends PPFragment implements SearchPeopleAdapter.Listener {

    private static final String TAG = "SearchAddFriendsFragment";

    /**
     * Must be implemented by the hosting activity; onAttach throws otherwise.
     */
    public interface Listener {
        void openAccountForPerson(final Person person);
    }

    @BindView(R.id.swipe_refresh_layout)
    protected SwipeRefreshLayout m_swipeRefreshLayout;

    @BindView(R.id.recycler_view)
    protected PPRecyclerView m_recyclerView;
    private SearchPeopleAdapter m_adapter;
    /**
     * The list most recently handed to the adapter.
     */
    private List<AddFriendPerson> m_searchPeople;

    @BindView(R.id.pre_search_text_view)
    TextView m_preSearchTextView;

    @BindView(R.id.no_results_text_view)
    TextView m_noResultsTextView;

    @BindView(R.id.loading_spinner)
    ProgressBar m_loadingSpinner;


    // State Variables

    private boolean m_performedInitialSearch;
    /**
     * Written on every searchForPeople call, before the attachment check, so text arriving while
     * detached is still stored.
     */
    private String m_searchString;
    /**
     * Query whose response had zero accounts. It is cleared once a longer query no longer contains
     * it, and also by any non-empty response.
     */
    private String m_lastNoResultsSearchString;
    private HideKeyboardListener m_hideKeyboardListener;
    /**
     * Start time in milliseconds of the latest search or short-text reset. For example, if "ann"
     * is sent at 1000 and "anna" at 1200, the "ann" response arrives with 1000 and is ignored.
     */
    private long m_lastSearchTimestamp;


    // Listener

    private Listener m_listener;


    // Lifecycle Methods

    public static SearchAddFriendsFragment newInstance() {
        return new SearchAddFriendsFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Pull-to-refresh stays off; results change only through searchForPeople.
        m_swipeRefreshLayout.setEnabled(false);

        // Starts with an empty list until the first search result or reset arrives.
        m_adapter = new SearchPeopleAdapter(getContext(), new ArrayList<AddFriendPerson>());
        m_adapter.setListener(this);
        m_recyclerView.setLinearLayoutManager(LinearLayoutManager.VERTICAL);
        m_recyclerView.setAdapter(m_adapter);

        m_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Only the start of a drag hides the keyboard; settling and idle states do not.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    hideKeyboard();
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time rather than on the first row tap.
        if (!(context instanceof Listener)) {
            throw new RuntimeException("Parent Activity must implement SearchAddFriendsFragment.Listener");
        }

        m_listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        m_listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    // Public Methods

    public void setHideKeyboardListener(final HideKeyboardListener listener) {
        m_hideKeyboardListener = listener;
    }


    // Public Helper Methods

    public void searchForPeople(final String searchString) {
        m_searchString = searchString;

        // While detached, the text is only stored and no view is touched.
        if (!isAttachedToParentActivity()) {
            return;
        }

        m_preSearchTextView.setVisibility(View.INVISIBLE);
        m_noResultsTextView.setVisibility(View.INVISIBLE);

        m_performedInitialSearch = true;

        // For example, "ab" has two characters, so the prompt shows, the list empties, and no
        // request is made.
        if ((searchString == null) || (searchString.length() < 3)) {
            m_preSearchTextView.setVisibility(View.VISIBLE);
            m_noResultsTextView.setVisibility(View.INVISIBLE);
            m_loadingSpinner.setVisibility(View.INVISIBLE);
            // Restamping makes any response still in flight stale, so it cannot overwrite the
            // cleared list.
            m_lastSearchTimestamp = new Date().getTime();

            onSearchResultsReceived(new ArrayList<AddFriendPerson>());
            return;
        }

        // A longer query containing one that had no results cannot match anything either
        if ((m_lastNoResultsSearchString != null) &&
                (searchString.contains(m_lastNoResultsSearchString))) {
            // For example, after "smithx" returned nobody, both "smithxy" and "asmithx" contain it
            // and end here. No request is sent, and the stamp and spinner are left as they are.
            m_preSearchTextView.setVisibility(View.INVISIBLE);
            m_noResultsTextView.setVisibility(View.VISIBLE);

            return;
        }
        // Reached only by a query that does not contain the last empty one, so the shortcut no
        // longer applies.
        m_lastNoResultsSearchString = null;

        m_loadingSpinner.setVisibility(View.VISIBLE);

        // Captured as a final local, so each callback compares its own stamp against the field.
        final long thisSearchTimestamp = new Date().getTime();
        m_lastSearchTimestamp = thisSearchTimestamp;

        RestAPI.searchForPeople(searchString, new RetrofitCallback<Responses.SearchPeopleResponse>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.SearchPeopleResponse searchPeopleResponse) {
                // Responses after detach change nothing, including the no-results string.
                if (isDetached()) {
                    // Safe if fragment not attached anymore
                    return;
                }

                // A newer search or a short-text reset has replaced this one.
                if (thisSearchTimestamp != m_lastSearchTimestamp) {
                    return;
                }

                List<AddFriendPerson> searchPeople = new ArrayList<>();

                // A null account list is treated the same as zero results.
                if (searchPeopleResponse.accounts != null) {
                    for (Responses.AddFriendPersonResponse addFriendPersonResponse : searchPeopleResponse.accounts) {
                        AddFriendPerson addFriendPerson = AddFriendPerson.addFriendPersonWithAddFriendResponse(addFriendPersonResponse);
                        searchPeople.add(addFriendPerson);
                    }
                }

                m_loadingSpinner.setVisibility(View.INVISIBLE);

                if (searchPeople.size() == 0) {
                    // Records the query that was sent, since searchString is the captured
                    // parameter, not the field.
                    m_lastNoResultsSearchString = searchString;

                    m_preSearchTextView.setVisibility(View.INVISIBLE);
                    m_noResultsTextView.setVisibility(View.VISIBLE);
                } else {
                    m_lastNoResultsSearchString = null;

                    m_preSearchTextView.setVisibility(View.INVISIBLE);
                    m_noResultsTextView.setVisibility(View.INVISIBLE);
                }

                // Passes the built list, which may be empty.
                onSearchResultsReceived(searchPeople);
            }

            @Override
            public void failure() {
                if (isDetached()) {
                    // Safe if fragment not attached anymore
                    return;
                }

                if (thisSearchTimestamp != m_lastSearchTimestamp) {
                    return;
                }

                // On failure only the spinner is hidden; the list and labels keep their previous
                // state.
                m_loadingSpinner.setVisibility(View.INVISIBLE);
            }
        });
    }


    // Private Helper Methods

    private void onSearchResultsReceived(final List<AddFriendPerson> searchResults) {
        m_searchPeople = searchResults;

        m_adapter.updatePeople(searchResults);
        // Redraws every row rather than only the changed ones.
        m_adapter.notifyDataSetChanged();
    }

    private void hideKeyboard() {
        if (m_hideKeyboardListener != null) {
            m_hideKeyboardListener.hideKeyboard();
        }
    }


    // SearchPeopleAdapter.Listener Implementation

    @Override
    public void onPersonClicked(final AddFriendPerson person) {
        if (m_listener != null) {
            m_listener.openAccountForPerson(person);
        }
    }

    @Override
    public void onFollowPersonClicked(final AddFriendPerson person, final int row) {
        // Set on the same object the adapter shows. No redraw is requested here, so the row shows
        // the flag only when it is next bound.
        person.currentlyPerformingFollowCall = true;

        RestAPI.followUser(person.userId, new RetrofitCallback<Responses.FollowUser>(getContext()) {
            @Override
            public void success(Responses.FollowUser followUser) {
                // The person is updated before the detach check, so its state is correct even if
                // no redraw follows.
                person.currentlyPerformingFollowCall = false;
                person.isFollowed = true;

                if (isDetached() || (m_adapter == null)) {
                    return;
                }

                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void failure() {
                // isFollowed keeps its earlier value, so the row returns to its state before the
                // tap.
                person.currentlyPerformingFollowCall = false;

                if (isDetached() || (m_adapter == null)) {
                    return;
                }

                m_adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Invite taps are accepted and ignored.
     */
    @Override
    public void onInvitePersonClicked(final AddFriendPerson person, final int row) {
    }

    @Override
    public void onUnfollowPersonClicked(final AddFriendPerson person, final int row) {
        // Mirrors onFollowPersonClicked, but success sets isFollowed to false.
        person.currentlyPerformingFollowCall = true;

        RestAPI.unfollowUser(person.userId, new RetrofitCallback<Responses.FollowUser>(getContext()) {
            @Override
            public void success(Responses.FollowUser followUser) {
                person.currentlyPerformingFollowCall = false;
                person.isFollowed = false;

                if (isDetached() || (m_adapter == null)) {
                    return;
                }

                m_adapter.notifyDataSetChanged();
            }

            @Override
            public void failure() {
                // A failed unfollow leaves the person still shown as followed.
                person.currentlyPerformingFollowCall = false;

                if (isDetached() || (m_adapter == null)) {
                    return;
                }

                m_adapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_add_friends;
    }
}
