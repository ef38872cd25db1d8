/*
 * Shows the user's tell-story requests in three tabs (sent, received, completed), and lets them
 * filter, sort, search and act on each request. Each tab has a data fetcher, created on first use,
 * and a stats view of type toggles and counts. onResume starts all three fetches. When a fetcher
 * reports all results in onAllCompleted, its tab's counts are updated, and if that tab is showing,
 * a new data controller is built from the results and handed to the list adapter. The sort bar,
 * search box and stats toggles write into the current controller and then refresh the adapter. Row
 * actions (decline, switch to video or audio) go through the fetchers, and on success only the
 * matching visible rows are refreshed; story taps are passed to the host activity's Listener.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.Constants;
import com.zennerix.PPActivity;
import com.zennerix.PPFragment;
import com.zennerix.PPStylishTopBarActivity;
import com.zennerix.R;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.data.datafetchers.stories.CompleteTellStoriesDataFetcher;
import com.zennerix.data.datafetchers.stories.ReceivedTellStoriesDataFetcher;
import com.zennerix.data.datafetchers.stories.SentTellStoriesDataFetcher;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequestGroup;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RetrofitCallback;
import com.zennerix.view.PPRecyclerView;
import com.zennerix.view.common.SearchBoxView;
import com.zennerix.view.new_design.common.header_tabs.HeaderTabsLayout;
import com.zennerix.view.new_design.stories.ManageStoriesSortBarView;
import com.zennerix.view.new_design.stories.ManageStoriesStatsView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the listener for its own header tabs, sort bar, stats views, search box, fetchers and
 * data controllers, so every callback below compares the sender by identity with the fields it
 * owns to decide which tab the event belongs to.
 */
public class ManageTellingStoriesFragment extends PPFragment implements HeaderTabsLayout.Listener, ManageStoriesSortBarView.Listener, ManageStoriesStatsView.Listener,
        BaseDataFetcher.DataFetcherListener, ManageTellingStoriesBaseDataController.Listener, SearchBoxView.SearchBoxListener {
    private static final String TAG = "ManageTellingStoriesFragment";

    // region Constants
    private static final int TELL_STORY_TAB_SENT = 0;
    /**
     * These tab indexes are the positions passed to and received from the header tabs layout; the
     * swipe-refresh and selection code treats any index other than sent or received as the
     * completed tab.
     */
    private static final int TELL_STORY_TAB_RECEIVED = 1;
    private static final int TELL_STORY_TAB_COMPLETED = 2;
    // endregion

    // region Views
    @BindView(R.id.header_tabs) HeaderTabsLayout m_headerTabsLayout;
    /**
     * Its sort-bar type is switched in selectTab so the bar matches the tab being shown.
     */
    @BindView(R.id.sort_bar) ManageStoriesSortBarView m_sortBar;
    /**
     * There is one stats view per tab; only the view in m_currentStatsView is shown, but their
     * toggle states are kept in step by onStatsActiveStateUpdated.
     */
    @BindView(R.id.sent_stats_view) ManageStoriesStatsView m_sentStatsView;
    @BindView(R.id.received_stats_view) ManageStoriesStatsView m_receivedStatsView;
    @BindView(R.id.complete_stats_view) ManageStoriesStatsView m_completeStatsView;
    @BindView(R.id.recycler_view) PPRecyclerView m_recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout m_swipeRefreshLayout;
    /**
     * Hidden by the first fillWithData call, whether or not any tab's data is ready yet.
     */
    @BindView(R.id.loading_spinner) ProgressBar m_loadingSpinner;
    @BindView(R.id.search_view) SearchBoxView m_searchView;
    /**
     * Shown only when the current data controller reports no filtered results; see
     * updateNoResultsLabel.
     */
    @BindView(R.id.no_results_text_view) TextView m_noResultsTextView;
    // endregion

    // region Members
    private Listener m_listener;
    /**
     * Starts at 0 (the sent tab), so the first selectTab(0) in onResume counts as no change and
     * does not animate the sent stats view in.
     */
    private int m_currentSelectedTabIndex;
    /**
     * Set to the sent stats view in onViewCreated so that selectTab always has an outgoing view to
     * hide; its toggles are the source for filtering and for syncing the other two stats views.
     */
    private ManageStoriesStatsView m_currentStatsView;
    /**
     * The three fetchers are created lazily by the load methods, and their identity tells
     * updateStatsCounts and onAllCompleted which tab a callback is for.
     */
    private SentTellStoriesDataFetcher m_sentTellStoriesFetcher;
    private ReceivedTellStoriesDataFetcher m_receivedTellStoriesFetcher;
    private CompleteTellStoriesDataFetcher m_completeTellStoriesFetcher;
    /**
     * Rebuilt on a tab change, which resets the list, but kept and given a new controller when a
     * refetch completes, so the scroll position is preserved.
     */
    private ManageTellingStoriesAdapter m_adapter;
    /**
     * Stays null until fillWithData first finds the current tab's fetcher complete; every method
     * that uses it checks for null first.
     */
    private ManageTellingStoriesBaseDataController m_currentDataController;
    /**
     * The per-tab controllers are recreated on every fill; the tap handlers compare the sender
     * with them to decide which fetcher or host action to use.
     */
    private ManageTellingStoriesSentDataController m_sentDataController;
    private ManageTellingStoriesReceivedDataController m_receivedDataController;
    private ManageTellingStoriesCompleteDataController m_completeDataController;
    /**
     * Holds either the event-name or the time sort index from the sort bar, and is passed to every
     * new controller so a refetch keeps the chosen sort.
     */
    private int m_currentSortIndex;
    /**
     * Set true in onViewCreated and cleared by the first onResume, so the default tab and sort are
     * applied once per created view rather than on every resume.
     */
    private boolean m_initialDisplay;
    // endregion

    public static ManageTellingStoriesFragment newInstance() {
        ManageTellingStoriesFragment fragment = new ManageTellingStoriesFragment();
        return fragment;
    }

    /**
     * Binds every child listener to this fragment before any data loads; nothing is fetched here,
     * because the fetches start in onResume.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_initialDisplay = true;
        configureTopBar();
        m_currentStatsView = m_sentStatsView;
        m_recyclerView.setLinearLayoutManager(RecyclerView.VERTICAL);
        m_headerTabsLayout.setListener(this);
        m_sortBar.setListener(this);
        m_sentStatsView.setListener(this);
        m_receivedStatsView.setListener(this);
        m_completeStatsView.setListener(this);
        // Only the completed tab's stats view uses this mode; its counts are sent and received
        // totals instead of declined and expired (see updateStatsCounts).
        m_completeStatsView.setCompleteItemsMode(true);
        m_searchView.setListener(this);
        // Pull to refresh refetches only the visible tab; its spinner is stopped in onAllCompleted
        // or onPageFailed.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (m_currentSelectedTabIndex == TELL_STORY_TAB_SENT)
                    loadSentTellStories();
                else if (m_currentSelectedTabIndex == TELL_STORY_TAB_RECEIVED)
                    loadReceivedTellStories();
                else
                    loadCompleteTellStories();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The host must implement Listener to receive open-story calls; otherwise m_listener stays
     * null and onStoryItemTapped does nothing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Listener) {
            m_listener = (Listener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        m_listener = null;
    }

    /**
     * Every resume refetches all three tabs, so the counts on hidden tabs stay current, not just
     * the visible list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (m_initialDisplay) {
            m_initialDisplay = false;
            // With the index already 0, this only sets the sort-bar type and applies the toggles;
            // no stats-view swap happens.
            selectTab(0);
            // Passing false selects the time sort as the default.
            updateEventNameSortSelected(false);
        }
        loadSentTellStories();
        loadReceivedTellStories();
        loadCompleteTellStories();
    }

    /**
     * Sets the title, and hides the done button only when the host activity has the stylish top
     * bar.
     */
    private void configureTopBar() {
        PPActivity ppActivity = getPPActivity();
        if (ppActivity != null) {
            ppActivity.setActionBarTitle("Manage Stories");
            if (ppActivity instanceof PPStylishTopBarActivity) {
                PPStylishTopBarActivity stylishTopBarActivity = (PPStylishTopBarActivity) ppActivity;
                stylishTopBarActivity.getStylishTopBar().setDoneHidden(true);
            }
        }
    }

    /**
     * Switches the sort bar and the visible stats view to the given tab; the data controller is
     * not swapped here, so callers such as onTabChanged must call fillWithData afterwards.
     */
    private void selectTab(final int tabIndex) {
        m_headerTabsLayout.selectTabAtIndex(tabIndex);
        // Computed before the index is overwritten, so reselecting the same tab does not animate
        // its stats view out and back in.
        boolean tabSelectionChanged = (m_currentSelectedTabIndex != tabIndex);
        m_currentSelectedTabIndex = tabIndex;
        switch (tabIndex) {
            case TELL_STORY_TAB_SENT: {
                m_sortBar.setSortBarType(ManageStoriesSortBarView.SortBarType.SortBarTypeSent);
                if (tabSelectionChanged) {
                    if (m_currentStatsView != null) {
                        // The new view is shown and the outgoing one hidden, each passed the
                        // negation of the outgoing view's isAnimating(), so a switch made
                        // mid-animation passes false to both calls.
                        m_sentStatsView.showStatsView(!m_currentStatsView.isAnimating());
                        m_currentStatsView.hideStatsView(!m_currentStatsView.isAnimating());
                    }
                    m_currentStatsView = m_sentStatsView;
                }
                break;
            }
            case TELL_STORY_TAB_RECEIVED: {
                m_sortBar.setSortBarType(ManageStoriesSortBarView.SortBarType.SortBarTypeReceived);
                if (tabSelectionChanged) {
                    if (m_currentStatsView != null) {
                        m_receivedStatsView.showStatsView(!m_currentStatsView.isAnimating());
                        m_currentStatsView.hideStatsView(!m_currentStatsView.isAnimating());
                    }
                    m_currentStatsView = m_receivedStatsView;
                }
                break;
            }
            case TELL_STORY_TAB_COMPLETED: {
                m_sortBar.setSortBarType(ManageStoriesSortBarView.SortBarType.SortBarTypeComplete);
                if (tabSelectionChanged) {
                    if (m_currentStatsView != null) {
                        m_completeStatsView.showStatsView(!m_currentStatsView.isAnimating());
                        m_currentStatsView.hideStatsView(!m_currentStatsView.isAnimating());
                    }
                    m_currentStatsView = m_completeStatsView;
                }
                break;
            }
        }
        // At this point m_currentDataController may still be the previous tab's controller; the
        // new tab's toggles are applied to the right controller when fillWithData runs next.
        updateDataControllerActiveTypes();
    }

    /**
     * Maps the sort bar's boolean to a sort index: true gives the event-name index, false the time
     * index.
     */
    private void updateEventNameSortSelected(final boolean eventNameSortSelected) {
        m_currentSortIndex = (eventNameSortSelected) ? ManageStoriesSortBarView.MANAGE_STORIES_SORT_EVENT_NAME_INDEX : ManageStoriesSortBarView.MANAGE_STORIES_SORT_TIME_INDEX;
    }

    /**
     * Creates the fetcher and registers this fragment as its listener only once, so repeated loads
     * don't add duplicate listeners; each call starts a new fetch whose result arrives in
     * onAllCompleted.
     */
    private void loadSentTellStories() {
        if (m_sentTellStoriesFetcher == null) {
            m_sentTellStoriesFetcher = new SentTellStoriesDataFetcher();
            m_sentTellStoriesFetcher.addListener(this);
        }
        m_sentTellStoriesFetcher.fetchItems();
    }

    private void loadReceivedTellStories() {
        if (m_receivedTellStoriesFetcher == null) {
            m_receivedTellStoriesFetcher = new ReceivedTellStoriesDataFetcher();
            m_receivedTellStoriesFetcher.addListener(this);
        }
        m_receivedTellStoriesFetcher.fetchItems();
    }

    private void loadCompleteTellStories() {
        if (m_completeTellStoriesFetcher == null) {
            m_completeTellStoriesFetcher = new CompleteTellStoriesDataFetcher();
            m_completeTellStoriesFetcher.addListener(this);
        }
        m_completeTellStoriesFetcher.fetchItems();
    }

    /**
     * Builds a controller only for the visible tab, and only when that tab's fetcher exists and
     * has retrieved all results; otherwise the existing controller and adapter are left as they
     * are.
     */
    private void fillWithData(final boolean keepScrollPosition) {
        m_loadingSpinner.setVisibility(View.INVISIBLE);

        // Create a data controller for the current tab once its results are retrieved, and set it in adapter
        if (m_currentSelectedTabIndex == TELL_STORY_TAB_SENT && m_sentTellStoriesFetcher != null && m_sentTellStoriesFetcher.allResultsRetrieved) {
            // The new controller takes the current sort index and search text, so a refetch does
            // not drop the user's sort or filter.
            m_sentDataController = new ManageTellingStoriesSentDataController(m_sentTellStoriesFetcher.getResultsArray(), m_currentSortIndex);
            m_sentDataController.setListener(this);
            m_sentDataController.setFilterString(m_searchView.getSearchText());
            m_currentDataController = m_sentDataController;
            // keepScrollPosition is true when a refetch completes: the existing adapter just swaps
            // its controller. It is false on a tab change, and also when no adapter exists yet, so
            // a fresh adapter is set.
            if (keepScrollPosition && m_adapter != null) {
                m_adapter.setDataController(m_sentDataController);
            } else {
                m_adapter = new ManageTellingStoriesAdapter(getContext(), m_currentDataController);
                m_recyclerView.setAdapter(m_adapter);
            }
        }
        else if (m_currentSelectedTabIndex == TELL_STORY_TAB_RECEIVED && m_receivedTellStoriesFetcher != null && m_receivedTellStoriesFetcher.allResultsRetrieved) {
            m_receivedDataController = new ManageTellingStoriesReceivedDataController(m_receivedTellStoriesFetcher.getResultsArray(), m_currentSortIndex);
            m_receivedDataController.setListener(this);
            m_receivedDataController.setFilterString(m_searchView.getSearchText());
            m_currentDataController = m_receivedDataController;
            if (keepScrollPosition && m_adapter != null) {
                m_adapter.setDataController(m_receivedDataController);
            } else {
                m_adapter = new ManageTellingStoriesAdapter(getContext(), m_currentDataController);
                m_recyclerView.setAdapter(m_adapter);
            }
        }
        else if (m_currentSelectedTabIndex == TELL_STORY_TAB_COMPLETED && m_completeTellStoriesFetcher != null && m_completeTellStoriesFetcher.allResultsRetrieved) {
            m_completeDataController = new ManageTellingStoriesCompleteDataController(m_completeTellStoriesFetcher.getResultsArray(), m_currentSortIndex);
            m_completeDataController.setListener(this);
            m_completeDataController.setFilterString(m_searchView.getSearchText());
            m_currentDataController = m_completeDataController;
            if (keepScrollPosition && m_adapter != null) {
                m_adapter.setDataController(m_completeDataController);
            } else {
                m_adapter = new ManageTellingStoriesAdapter(getContext(), m_currentDataController);
                m_recyclerView.setAdapter(m_adapter);
            }
        }

        // Applies the current stats toggles to the new controller, refreshes the adapter and
        // updates the no-results label.
        updateDataControllerActiveTypes();
    }

    /**
     * With no controller yet, the label keeps whatever visibility it already has.
     */
    private void updateNoResultsLabel() {
        if (m_currentDataController != null) {
            m_noResultsTextView.setVisibility((m_currentDataController.hasFilteredResults()) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Copies all eight toggle flags from the visible stats view into the controller, then
     * refreshes the list; this does nothing until both a controller and a stats view exist.
     */
    private void updateDataControllerActiveTypes() {
        if (m_currentDataController != null && m_currentStatsView != null) {
            m_currentDataController.setActiveTypes(
                    m_currentStatsView.isVideoActive(),
                    m_currentStatsView.isAudioActive(),
                    m_currentStatsView.isMusicActive(),
                    m_currentStatsView.isDeclinedActive(),
                    m_currentStatsView.isExpiredActive(),
                    m_currentStatsView.isInfluencerActive(),
                    m_currentStatsView.isSentActive(),
                    m_currentStatsView.isReceivedActive()
            );
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
            updateNoResultsLabel();
        }
    }

    /**
     * The completed tab reports sent and received counts where the other two tabs report declined
     * and expired; a sender that matches none of the three fetchers is ignored.
     */
    private void updateStatsCounts(final Object sender) {
        if (sender == m_sentTellStoriesFetcher) {
            m_sentStatsView.setVideoCount(m_sentTellStoriesFetcher.videoCount);
            m_sentStatsView.setAudioCount(m_sentTellStoriesFetcher.audioCount);
            m_sentStatsView.setMusicCount(m_sentTellStoriesFetcher.musicCount);
            m_sentStatsView.setDeclinedCount(m_sentTellStoriesFetcher.declinedCount);
            m_sentStatsView.setExpiredCount(m_sentTellStoriesFetcher.expiredCount);
            m_sentStatsView.setInfluencerCount(m_sentTellStoriesFetcher.influencerCount);
        } else if (sender == m_receivedTellStoriesFetcher) {
            m_receivedStatsView.setVideoCount(m_receivedTellStoriesFetcher.videoCount);
            m_receivedStatsView.setAudioCount(m_receivedTellStoriesFetcher.audioCount);
            m_receivedStatsView.setMusicCount(m_receivedTellStoriesFetcher.musicCount);
            m_receivedStatsView.setDeclinedCount(m_receivedTellStoriesFetcher.declinedCount);
            m_receivedStatsView.setExpiredCount(m_receivedTellStoriesFetcher.expiredCount);
            m_receivedStatsView.setInfluencerCount(m_receivedTellStoriesFetcher.influencerCount);
        } else if (sender == m_completeTellStoriesFetcher) {
            m_completeStatsView.setVideoCount(m_completeTellStoriesFetcher.videoCount);
            m_completeStatsView.setAudioCount(m_completeTellStoriesFetcher.audioCount);
            m_completeStatsView.setMusicCount(m_completeTellStoriesFetcher.musicCount);
            m_completeStatsView.setSentCount(m_completeTellStoriesFetcher.sentCount);
            m_completeStatsView.setRecvCount(m_completeTellStoriesFetcher.recvCount);
            m_completeStatsView.setInfluencerCount(m_completeTellStoriesFetcher.influencerCount);
        }
    }

    /**
     * After a single request changes on the server, this refreshes the tab counts and then only
     * the visible rows showing that request, matched by identifier, rather than rebuilding the
     * whole list.
     */
    private void singleRequestUpdated(TellStoryRequest tellStoryRequest, final BaseDataFetcher dataFetcher) {
        updateStatsCounts(dataFetcher);

        // Without a layout manager, the loop over child views is skipped and the whole adapter is
        // refreshed instead.
        if (m_recyclerView.getLayoutManager() != null) {
            List<GroupSubSentTellStoryViewHolder> subCellViewHolders = new ArrayList<>();

            int numChildren = m_recyclerView.getChildCount();
            for (int i = 0; i <= numChildren; i++) {
                final View childView = m_recyclerView.getChildAt(i);
                // Children that come back null are skipped.
                if (childView != null) {
                    RecyclerView.ViewHolder childViewHolder = m_recyclerView.getChildViewHolder(childView);
                    // Group rows hold several sub-cells, so the matching sub-cell is refreshed
                    // within the group rather than through the adapter.
                    if (childViewHolder instanceof SentGroupTellStoryViewHolder) {
                        SentGroupTellStoryViewHolder sentGroupTellStoryViewHolder = (SentGroupTellStoryViewHolder) childViewHolder;
                        for (GroupSubSentTellStoryViewHolder eachCellViewHolder : sentGroupTellStoryViewHolder.getSubCellViewHolders()) {
                            if (eachCellViewHolder.getTellStoryRequest() != null && eachCellViewHolder.getTellStoryRequest().identifier.equals(tellStoryRequest.identifier)) {
                                sentGroupTellStoryViewHolder.refreshSubCellAtRowIndex(eachCellViewHolder.getIndex());
                            }
                        }
                    }
                    else if (childViewHolder instanceof SentRecvTellStoryViewHolder) {
                        SentRecvTellStoryViewHolder sentRecvTellStoryViewHolder = (SentRecvTellStoryViewHolder) childViewHolder;
                        // Only a non-negative holder index is passed to notifyItemChanged.
                        if (sentRecvTellStoryViewHolder.getIndex() >= 0 && sentRecvTellStoryViewHolder.getTellStoryRequest() != null && sentRecvTellStoryViewHolder.getTellStoryRequest().identifier.equals(tellStoryRequest.identifier)) {
                            m_adapter.notifyItemChanged(sentRecvTellStoryViewHolder.getIndex());
                        }
                    }
                }
            }
        } else {
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }
    }

    // region HeaderTabsLayout.Listener implementation

    @Override
    public void onTabChanged(final int tabIndex) {
        // Stops any refresh started on the previous tab; fillWithData(false) then shows the new
        // tab with a fresh adapter, or leaves the old list in place until the new tab's fetch
        // completes.
        m_swipeRefreshLayout.setRefreshing(false);
        m_searchView.hideKeyboard();
        selectTab(tabIndex);
        fillWithData(false);
    }

    // endregion

    // region ManageStoriesSortBarView.Listener implementation

    @Override
    public void onManageStoriesSortChanged(final boolean sortSelected) {
        // true means the event-name sort was chosen, and false the time sort.
        updateEventNameSortSelected(sortSelected);

        // Only the visible tab's controller is re-sorted now; the other tabs pick up
        // m_currentSortIndex when their controllers are rebuilt in fillWithData.
        if (m_currentDataController != null) {
            m_currentDataController.setSortIndex(m_currentSortIndex);
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
        }

        m_searchView.hideKeyboard();
    }

    // endregion

    @Override
    public void onStatsActiveStateUpdated(final ManageStoriesStatsView sender) {
        // Copies the visible view's toggles into the other two stats views, so all tabs share one
        // filter state. For example, turning audio off on the sent tab also turns it off on the
        // received and completed tabs.
        if (m_currentStatsView != m_sentStatsView) {
            m_sentStatsView.setItemsActive(
                    m_currentStatsView.isVideoActive(),
                    m_currentStatsView.isAudioActive(),
                    m_currentStatsView.isMusicActive(),
                    m_currentStatsView.isDeclinedActive(),
                    m_currentStatsView.isExpiredActive(),
                    m_currentStatsView.isInfluencerActive(),
                    m_currentStatsView.isSentActive(),
                    m_currentStatsView.isReceivedActive()
            );
        }
        if (m_currentStatsView != m_receivedStatsView) {
            m_receivedStatsView.setItemsActive(
                    m_currentStatsView.isVideoActive(),
                    m_currentStatsView.isAudioActive(),
                    m_currentStatsView.isMusicActive(),
                    m_currentStatsView.isDeclinedActive(),
                    m_currentStatsView.isExpiredActive(),
                    m_currentStatsView.isInfluencerActive(),
                    m_currentStatsView.isSentActive(),
                    m_currentStatsView.isReceivedActive()
            );
        }
        if (m_currentStatsView != m_completeStatsView) {
            m_completeStatsView.setItemsActive(
                    m_currentStatsView.isVideoActive(),
                    m_currentStatsView.isAudioActive(),
                    m_currentStatsView.isMusicActive(),
                    m_currentStatsView.isDeclinedActive(),
                    m_currentStatsView.isExpiredActive(),
                    m_currentStatsView.isInfluencerActive(),
                    m_currentStatsView.isSentActive(),
                    m_currentStatsView.isReceivedActive()
            );
        }

        // Applies the synced toggles to the visible tab's controller and refreshes the list and
        // label.
        updateDataControllerActiveTypes();
        m_searchView.hideKeyboard();
    }

    // region SearchBoxView.SearchBoxListener implementation

    @Override
    public void onSearchBoxFocused() {
    }

    @Override
    public void onSearchTextChanged(final String newText) {
        // Reads the text from the search view rather than the newText argument; an empty or null
        // text clears the filter with an empty string.
        if (TextUtils.isEmpty(m_searchView.getSearchText())) {
            if (m_currentDataController != null) {
                m_currentDataController.setFilterString("");
            }
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
            updateNoResultsLabel();
        } else {
            if (m_currentDataController != null) {
                m_currentDataController.setFilterString(m_searchView.getSearchText());
            }
            if (m_adapter != null) {
                m_adapter.notifyDataSetChanged();
            }
            updateNoResultsLabel();
        }
    }

    @Override
    public void onSearchTriggered(final String searchText) {
    }

    // endregion

    @Override
    public void onItemAdded(final BaseDataFetcher dataFetcher, final int newItemIndex) {
    }

    /**
     * The item and page callbacks do nothing; the list is only rebuilt when a fetcher reports all
     * results in onAllCompleted.
     */
    @Override
    public void onItemRemoved(final BaseDataFetcher dataFetcher, final int removedIndex) {
    }

    @Override
    public void onItemUpdated(final BaseDataFetcher dataFetcher, final int itemIndex) {
    }

    @Override
    public void onPageCompleted(final BaseDataFetcher dataFetcher) {
    }

    /**
     * Updates the counts of whichever tab finished, and rebuilds the list only if that tab is the
     * one being shown, keeping the scroll position.
     */
    @Override
    public void onAllCompleted(final BaseDataFetcher dataFetcher) {
        m_swipeRefreshLayout.setRefreshing(false);
        updateStatsCounts(dataFetcher);
        if (dataFetcher == m_sentTellStoriesFetcher) {
            if (m_currentSelectedTabIndex == TELL_STORY_TAB_SENT) {
                fillWithData(true);
            }
        } else if (dataFetcher == m_receivedTellStoriesFetcher) {
            if (m_currentSelectedTabIndex == TELL_STORY_TAB_RECEIVED) {
                fillWithData(true);
            }
        } else if (dataFetcher == m_completeTellStoriesFetcher) {
            if (m_currentSelectedTabIndex == TELL_STORY_TAB_COMPLETED) {
                fillWithData(true);
            }
        }

        // Runs even when the finished fetcher was for a hidden tab, so the label reflects the
        // visible tab's current controller.
        updateNoResultsLabel();
    }

    /**
     * A failed page only stops the pull-to-refresh spinner; the list and counts stay as they were.
     */
    @Override
    public void onPageFailed(final BaseDataFetcher dataFetcher, final String errorMessage) {
        m_swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The decline goes to the fetcher of the tab whose controller raised it; the completed tab has
     * no decline path, so taps from its controller are ignored.
     */
    @Override
    public void onDeclineTellStoryTapped(final TellStoryRequest tellStoryRequest, final int rowIndex, final Object sender) {
        if (sender == m_sentDataController) {
            m_sentTellStoriesFetcher.declineTellStory(tellStoryRequest, new RetrofitCallback<Responses.BaseResponse>(getContext()) {
                @Override
                protected void success(final Responses.BaseResponse baseResponse) {
                    // On success, only the declined request's visible row and that tab's counts
                    // are refreshed.
                    singleRequestUpdated(tellStoryRequest, m_sentTellStoriesFetcher);
                }
            });
        } else if (sender == m_receivedDataController) {
            m_receivedTellStoriesFetcher.declineTellStory(tellStoryRequest, new RetrofitCallback<Responses.BaseResponse>(getContext()) {
                @Override
                protected void success(final Responses.BaseResponse baseResponse) {
                    singleRequestUpdated(tellStoryRequest, m_receivedTellStoriesFetcher);
                }
            });
        }
    }

    /**
     * Switching the type is only handled for the sent tab; a request that is already video sends
     * no server call.
     */
    @Override
    public void onTellStoryVideoTapped(final TellStoryRequest tellStoryRequest, final int rowIndex, final Object sender) {
        if (sender == m_sentDataController) {
            if (tellStoryRequest.getStoryDictationType() == Constants.StoryDictationType.VIDEO) {
                return;
            }
            m_sentTellStoriesFetcher.updateTellStoryToVideoType(tellStoryRequest, new Callback<Responses.BaseResponse>() {
                @Override
                public void success(final Responses.BaseResponse baseResponse, final Response response) {
                    singleRequestUpdated(tellStoryRequest, m_sentTellStoriesFetcher);
                }

                // A failed type change leaves the row as it was, with no message shown.
                @Override
                public void failure(final RetrofitError error) {
                }
            });
        }
    }

    /**
     * Mirrors the video handler: sent tab only, and no call when the request is already audio.
     */
    @Override
    public void onTellStoryAudioTapped(final TellStoryRequest tellStoryRequest, final int rowIndex, final Object sender) {
        if (sender == m_sentDataController) {
            if (tellStoryRequest.getStoryDictationType() == Constants.StoryDictationType.AUDIO) {
                return;
            }
            m_sentTellStoriesFetcher.updateTellStoryToAudioType(tellStoryRequest, new Callback<Responses.BaseResponse>() {
                @Override
                public void success(final Responses.BaseResponse baseResponse, final Response response) {
                    singleRequestUpdated(tellStoryRequest, m_sentTellStoriesFetcher);
                }

                @Override
                public void failure(final RetrofitError error) {
                }
            });
        }
    }

    /**
     * Tell story item was tapped in the view.
     */
    @Override
    public void onStoryItemTapped(final TellStoryRequest tellStoryRequest, final ManageTellingStoriesBaseDataController dataController) {
        // Without a host listener the tap is dropped. Otherwise the tab is told apart by which
        // controller sent it: completed opens the story, sent opens the event for the sent story,
        // and received opens the event to tell the story.
        if (m_listener != null) {
            if (dataController == m_completeDataController) {
                m_listener.openStoryForRequest(tellStoryRequest);
            } else if (dataController == m_sentDataController) {
                m_listener.openEventForSentStory(tellStoryRequest);
            } else if (dataController == m_receivedDataController) {
                m_listener.openEventToTellStory(tellStoryRequest);
            }
        }
    }

    /**
     * Declines every request in the group through the sent fetcher, one server call per member;
     * each success refreshes that member's sub-cell and the sent counts on its own. A null group
     * or a null member list does nothing.
     */
    @Override
    public void onDeclineGroupTellStoryTapped(final TellStoryRequestGroup tellStoryRequest, final int rowIndex, final Object sender) {
        List<TellStoryRequest> tellStoryRequests = null;
        if (tellStoryRequest != null && tellStoryRequest.tellStoryRequests != null) {
            tellStoryRequests = tellStoryRequest.tellStoryRequests;
        }
        if (tellStoryRequests != null) {
            for (final TellStoryRequest eachRequest : tellStoryRequests) {
                m_sentTellStoriesFetcher.declineTellStory(eachRequest, new Callback<Responses.BaseResponse>() {
                    @Override
                    public void success(final Responses.BaseResponse baseResponse, final Response response) {
                        singleRequestUpdated(eachRequest, m_sentTellStoriesFetcher);
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                    }
                });
            }
        }
    }

    @Override
    public void onGroupTellStoryVideoTapped(final TellStoryRequestGroup tellStoryRequest, final int rowIndex, final Object sender) {
        List<TellStoryRequest> tellStoryRequests = null;
        if (tellStoryRequest != null && tellStoryRequest.tellStoryRequests != null) {
            // Iterates over a copy of the group's members taken at tap time.
            tellStoryRequests = new ArrayList<>(tellStoryRequest.tellStoryRequests);
        }
        if (tellStoryRequests != null) {
            for (final TellStoryRequest eachRequest : tellStoryRequests) {
                // Members already of video type are skipped; for example, a group of three with
                // one video member sends two update calls.
                if (eachRequest.getStoryDictationType() == Constants.StoryDictationType.VIDEO) {
                    continue;
                }
                m_sentTellStoriesFetcher.updateTellStoryToVideoType(eachRequest, new Callback<Responses.BaseResponse>() {
                    @Override
                    public void success(final Responses.BaseResponse baseResponse, final Response response) {
                        singleRequestUpdated(eachRequest, m_sentTellStoriesFetcher);
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                    }
                });
            }
        }
    }

    @Override
    public void onGroupTellStoryAudioTapped(final TellStoryRequestGroup tellStoryRequest, final int rowIndex, final Object sender) {
        List<TellStoryRequest> tellStoryRequests = null;
        if (tellStoryRequest != null && tellStoryRequest.tellStoryRequests != null) {
            // Same snapshot-and-skip pattern as the video handler, here skipping members that are
            // already audio.
            tellStoryRequests = new ArrayList<>(tellStoryRequest.tellStoryRequests);
        }
        if (tellStoryRequests != null) {
            for (final TellStoryRequest eachRequest : tellStoryRequests) {
                if (eachRequest.getStoryDictationType() == Constants.StoryDictationType.AUDIO) {
                    continue;
                }
                m_sentTellStoriesFetcher.updateTellStoryToAudioType(eachRequest, new Callback<Responses.BaseResponse>() {
                    @Override
                    public void success(final Responses.BaseResponse baseResponse, final Response response) {
                        singleRequestUpdated(eachRequest, m_sentTellStoriesFetcher);
                    }

                    @Override
                    public void failure(final RetrofitError error) {
                    }
                });
            }
        }
    }

    /**
     * Called when a group row's height changes; notifying that single position makes the list
     * rebind it at the new size.
     */
    @Override
    public void onGroupItemHeightChanged(final int index) {
        if (m_adapter != null) {
            m_adapter.notifyItemChanged(index);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_manage_telling_stories;
    }

    /**
     * Implemented by the host activity and called only from onStoryItemTapped; which method runs
     * depends on the tab the tapped story came from.
     */
    public interface Listener {
        void openEventForSentStory(final TellStoryRequest tellStoryRequest);
        void openEventToTellStory(final TellStoryRequest tellStoryRequest);
        void openStoryForRequest(final TellStoryRequest tellStoryRequest);
    }
}
