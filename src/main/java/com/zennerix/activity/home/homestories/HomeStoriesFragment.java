/*
 * Shows the home screen's story rows: a tile for the local user's own story inside the friends
 * row, plus rows of friends' stories, event stories and collaborator stories, each in a horizontal
 * list. onViewCreated starts four independent fetchers, and each completion callback rebuilds one
 * row's adapter from the matching fetcher's results. Every load cancels and replaces its fetcher
 * field, and onAllCompleted matches the caller against those fields by reference. Between onAttach
 * and onDetach the fragment listens on the event bus, so upload, story and profile events can
 * refresh the own-story tile or the collaborator row. Pull-to-refresh reloads all four rows when a
 * connection is available.
 */
package com.zennerix.activity.home.homestories;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zennerix.PPFragment;
import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.busevents.UserProfileChangedEvent;
import com.zennerix.busevents.photo_events.PhotoUploadProgressEvent;
import com.zennerix.busevents.photo_events.UploadFinishedEvent;
import com.zennerix.busevents.story_events.MyStoryChangedEvent;
import com.zennerix.busevents.story_events.StoryUploadFinishedEvent;
import com.zennerix.data.datafetchers.BaseDataFetcher;
import com.zennerix.data.datafetchers.CollaboratorStoriesDataFetcher;
import com.zennerix.data.datafetchers.EventStoriesDataFetcher;
import com.zennerix.data.datafetchers.MyFriendsStoriesDataFetcher;
import com.zennerix.data.datafetchers.MyStoryDataFetcher;
import com.zennerix.model.photo.UploadPhoto;
import com.zennerix.model.story.ContributorStory;
import com.zennerix.model.story.EventStory;
import com.zennerix.model.story.FriendStory;
import com.zennerix.model.story.MyStoryPhoto;
import com.zennerix.util.BusProvider;
import com.zennerix.util.NetworkUtil;
import com.zennerix.util.upload.UploadPhotoUtil;
import com.zennerix.view.InfinitelyScrollable;
import com.zennerix.view.PPRecyclerView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for all three adapters and as the listener for every fetcher, so a
 * single instance receives every row's clicks and load results.
 */
public class HomeStoriesFragment extends PPFragment implements
        MyFriendsStoriesDataFetcher.Listener,
        FriendsMyStoriesAdapter.ClickListener,
        EventStoriesAdapter.ClickListener,
        TellMyStorysAdapter.ClickListener,
        InfinitelyScrollable,
        BaseDataFetcher.DataFetcherListener
{
    public static final String TAG = "HomeStoriesFragment";
    public static HomeStoriesFragment newInstance()
    {
        return new HomeStoriesFragment();
    }

    /**
     * Navigation callbacks the host context must implement; when it does not, m_listener stays
     * null and every click handler below does nothing.
     */
    public interface Listener
    {
        /**
         * Receives the local user's id and a null story when the own-story tile is opened from
         * onMyStoryClicked.
         */
        void openFriendMyStory(final String userId, final FriendStory friendStory);
        void openUserAccount(final String userId);
        void openEventStory(final EventStory eventStory);
        void openTellContributorStory(final ContributorStory story);
        void openManageTellStories();
        void onAddToMyStoryClicked();
    }

    /**
     * These five views are assigned from the layout by HomeStoriesFragment_ViewBinding and set
     * back to null by its unbind.
     */
    @BindView(R.id.my_friends_recycler_view)
    PPRecyclerView m_myFriendsStoriesRecyclerView;

    @BindView(R.id.event_stories_recycler_view)
    PPRecyclerView m_eventStoriesRecyclerView;

    @BindView(R.id.collaborators_recycler_view)
    PPRecyclerView m_collaboratorsRecyclerView;

    @BindView(R.id.collaborators_stories_card_view)
    CardView m_collaboratorsCardView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout m_swipeRefreshLayout;

    /**
     * Adapters are never updated in place; each fill method builds a new one and attaches it.
     */
    private FriendsMyStoriesAdapter m_friendsMyStoryAdapter;
    private EventStoriesAdapter m_eventStoriesAdapter;
    private TellMyStorysAdapter m_tellStoriesAdapter;

    private Listener m_listener;

    /**
     * Each load replaces these with new instances, so they always hold the latest request, which
     * is what onAllCompleted compares callers against.
     */
    private MyFriendsStoriesDataFetcher m_myFriendsStoriesFetcher;
    private EventStoriesDataFetcher m_eventStoriesDataFetcher;
    private CollaboratorStoriesDataFetcher m_collaboratorStoriesDataFetcher;
    private MyStoryDataFetcher m_myStoryDataFetcher;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_stories;
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        setMyStoryProfileImage();
        loadMyStory();
        loadEventStories();
        // Five blank placeholder stories fill the friends row until onAllStoriesPulled supplies
        // real results.
        generateEmptyFriendStories();
        loadMyFriendsStories();
        loadTellMyStories();

        // disable pull-to-refresh while a horizontal list is being dragged
        m_myFriendsStoriesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                m_swipeRefreshLayout.setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });

        // Same rule as above, applied to the event stories row.
        m_eventStoriesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                m_swipeRefreshLayout.setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });

        m_collaboratorsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                m_swipeRefreshLayout.setEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
            }
        });

        // A detached fragment (null context) or missing connection stops the spinner at once;
        // otherwise the spinner stays on until the my-story fetcher completes in onAllCompleted.
        m_swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                Context context = getContext();
                if (context == null || !NetworkUtil.hasInternetConnection(context))
                {
                    m_swipeRefreshLayout.setRefreshing(false);
                }
                else
                {
                    reload();
                }
            }
        });
    }

    /**
     * The listener is kept only when the context implements Listener; bus registration here must
     * stay paired with the unregister in onDetach.
     */
    public void onAttach(Context context)
    {
        super.onAttach(context);
        if(context instanceof HomeStoriesFragment.Listener) {
            m_listener = (HomeStoriesFragment.Listener) context;
        }
        BusProvider.get().register(this);
    }

    /**
     * m_myStoryDataFetcher is cancelled without a null check, so loadMyStory must already have
     * created it; the other three fetchers are checked first.
     */
    public void onDetach()
    {
        super.onDetach();
        m_listener = null;

        m_myStoryDataFetcher.cancel();

        if (m_eventStoriesDataFetcher != null) {
            m_eventStoriesDataFetcher.cancel();
        }
        if (m_myFriendsStoriesFetcher != null) {
            m_myFriendsStoriesFetcher.cancel();
        }
        if (m_collaboratorStoriesDataFetcher != null) {
            m_collaboratorStoriesDataFetcher.cancel();
        }

        BusProvider.get().unregister(this);
    }

    /**
     * Repeats the initial loads except the placeholders, so the friends row keeps its current
     * items until new results arrive.
     */
    private void reload()
    {
        loadMyStory();
        loadEventStories();
        loadMyFriendsStories();
        loadTellMyStories();
    }

    /**
     * Cancels any earlier fetcher before starting a new one for the local user's id; its results
     * arrive through onAllCompleted.
     */
    private void loadMyStory()
    {
        if (m_myStoryDataFetcher != null) {
            m_myStoryDataFetcher.cancel();
        }

        m_myStoryDataFetcher = new MyStoryDataFetcher(UserData.getLocalUserId());
        m_myStoryDataFetcher.addListener(this);
        m_myStoryDataFetcher.fetchItems();
    }

    private void loadEventStories()
    {
        if (m_eventStoriesDataFetcher != null)
        {
            m_eventStoriesDataFetcher.cancel();
        }
        m_eventStoriesDataFetcher = new EventStoriesDataFetcher();
        m_eventStoriesDataFetcher.addListener(this);
        m_eventStoriesDataFetcher.fetchItems();
    }

    /**
     * Unlike the other fetchers, this one takes a single listener via setListener and reports
     * through onAllStoriesPulled rather than onAllCompleted.
     */
    private void loadMyFriendsStories()
    {
        if (m_myFriendsStoriesFetcher != null) {
            m_myFriendsStoriesFetcher.cancel();
        }

        m_myFriendsStoriesFetcher = new MyFriendsStoriesDataFetcher();
        m_myFriendsStoriesFetcher.setListener(this);
        m_myFriendsStoriesFetcher.fetchMyFriendsStories();
    }

    private void loadTellMyStories()
    {
        if (m_collaboratorStoriesDataFetcher != null) {
            m_collaboratorStoriesDataFetcher.cancel();
        }

        m_collaboratorStoriesDataFetcher = new CollaboratorStoriesDataFetcher();
        m_collaboratorStoriesDataFetcher.addListener(this);
        m_collaboratorStoriesDataFetcher.fetchItems();
    }

    /**
     * The own-story tile counts as having items when either fetched photos or pending uploads
     * exist; for example 0 fetched photos and 1 pending upload gives true. Streak values pass
     * through unchanged. Nothing happens until the friends adapter exists.
     */
    private void updateMyStoryCardUI()
    {
        ArrayList<UploadPhoto> pendingMyStoryUploadPhotos = UploadPhotoUtil.sharedInstance().getAllMyStoryUploadPhotos();
        List<MyStoryPhoto> myStoryPhotos = m_myStoryDataFetcher.getResultsArray();
        int streakCount = m_myStoryDataFetcher.getStreakCount();
        Date streakDate = m_myStoryDataFetcher.getStreakEndDate();

        if (m_friendsMyStoryAdapter != null)
        {
            m_friendsMyStoryAdapter.setHasMyStoryItems((myStoryPhotos != null && myStoryPhotos.size() > 0) ||
                    (pendingMyStoryUploadPhotos != null && pendingMyStoryUploadPhotos.size() > 0),
                    streakCount, streakDate);
        }
    }

    /**
     * Non-empty results get a new adapter whose own-story state is set before it is attached; null
     * or empty results restore the placeholders and then refresh the tile.
     */
    private void fillMyFriendsStories()
    {
        if (m_myFriendsStoriesFetcher != null) {
            ArrayList<FriendStory> friendStories = m_myFriendsStoriesFetcher.getStoriesResults();
            if (friendStories != null && friendStories.size() > 0) {
                m_myFriendsStoriesRecyclerView.setLinearLayoutManager(RecyclerView.HORIZONTAL);
                m_friendsMyStoryAdapter = new FriendsMyStoriesAdapter(
                        getContext(),
                        friendStories,
                        this,
                        this);

                ArrayList<UploadPhoto> pendingMyStoryUploadPhotos = UploadPhotoUtil.sharedInstance().getAllMyStoryUploadPhotos();
                List<MyStoryPhoto> myStoryPhotos = m_myFriendsStoriesFetcher != null ? m_myStoryDataFetcher.getResultsArray() : null;
                int streakCount = m_myFriendsStoriesFetcher != null ? m_myStoryDataFetcher.getStreakCount() : 0;
                Date streakDate = m_myFriendsStoriesFetcher != null ? m_myStoryDataFetcher.getStreakEndDate() : null;

                m_friendsMyStoryAdapter.setHasMyStoryItems(
                        (myStoryPhotos != null && myStoryPhotos.size() > 0) ||
                            (pendingMyStoryUploadPhotos != null && pendingMyStoryUploadPhotos.size() > 0),
                            streakCount, streakDate);

                m_myFriendsStoriesRecyclerView.setAdapter(m_friendsMyStoryAdapter);
            }
            else {
                generateEmptyFriendStories();
                updateMyStoryCardUI();
            }
        }
    }

    /**
     * Always builds five default FriendStory objects. The new adapter has not yet received
     * setHasMyStoryItems, which is why fillMyFriendsStories calls updateMyStoryCardUI right after
     * this.
     */
    private void generateEmptyFriendStories()
    {
        ArrayList<FriendStory> friendStories = new ArrayList<>();
        for (int i = 0; i < 5; i++)
        {
            FriendStory empty_story = new FriendStory();
            friendStories.add(empty_story);
        }

        m_myFriendsStoriesRecyclerView.setLinearLayoutManager(RecyclerView.HORIZONTAL);
        m_friendsMyStoryAdapter = new FriendsMyStoriesAdapter(
                getContext(),
                friendStories,
                this,
                this);

        m_myFriendsStoriesRecyclerView.setAdapter(m_friendsMyStoryAdapter);
    }

    /**
     * Hands the fetcher's list straight to a new adapter, with no emptiness check, unlike the
     * friends row.
     */
    private void fillEventStories()
    {
        if (m_eventStoriesDataFetcher != null) {
            List<EventStory> eventStories = m_eventStoriesDataFetcher.getResultsArray();

            m_eventStoriesRecyclerView.setLinearLayoutManager(RecyclerView.HORIZONTAL);
            m_eventStoriesAdapter = new EventStoriesAdapter(
                    getContext(),
                    eventStories,
                    this,
                    this);

            m_eventStoriesRecyclerView.setAdapter(m_eventStoriesAdapter);
        }
    }

    /**
     * Makes the collaborator card visible whenever results are filled; nothing here hides it
     * again. Runs both on fetch completion and after an upload removes a story.
     */
    private void fillTellMyStoryStories()
    {
        if (m_collaboratorStoriesDataFetcher != null) {
            List<ContributorStory> contributorStories = m_collaboratorStoriesDataFetcher.getResultsArray();

            m_collaboratorsCardView.setVisibility(View.VISIBLE);
            m_collaboratorsRecyclerView.setLinearLayoutManager(RecyclerView.HORIZONTAL);
            m_tellStoriesAdapter = new TellMyStorysAdapter(
                    getContext(),
                    contributorStories,
                    this,
                    this);

            m_collaboratorsRecyclerView.setAdapter(m_tellStoriesAdapter);
        }
    }

    /////////////////////////////////////////////////////////////////
    ///            UI handler

    private void addToMyStory()
    {
        if (m_listener != null) {
            m_listener.onAddToMyStoryClicked();
        }
    }

    private void setMyStoryProfileImage()
    {
    }
    /////////////////////////////////////////////////////////////////
    ///            FriendsMyStoriesAdapter.ClickListener implementation

    public void onFriendStoryClicked(final FriendStory story)
    {
        // Clicks are ignored when the story or its account_fk is missing, so no story is opened
        // without a user id.
        if (m_listener != null && story != null && story.account_fk != null) {
            m_listener.openFriendMyStory(story.account_fk, story);
        }
    }

    public void onFriendMyStoryUsernameClicked(final FriendStory story)
    {
        if (m_listener != null) {
            m_listener.openUserAccount(story.account_fk);
        }
    }

    public void onAddToMyStoryClicked()
    {
        addToMyStory();
    }

    /**
     * Only fetched photos decide the outcome; pending uploads do not. For example 0 fetched photos
     * and 2 pending uploads light the tile via updateMyStoryCardUI, yet a click here goes to the
     * add-to-story flow.
     */
    public void onMyStoryClicked()
    {
        if (m_listener != null) {
            List<MyStoryPhoto> myStoryPhotos = m_myStoryDataFetcher.getResultsArray();
            if (myStoryPhotos != null && myStoryPhotos.size() > 0) {
                m_listener.openFriendMyStory(UserData.getLocalUserId(), null);
            } else {
                addToMyStory();
            }
        }
    }

    /////////////////////////////////////////////////////////////////
    ///            EventStoriesAdapter.ClickListener implementation

    public void onEventStoryClicked(final EventStory story)
    {
        if (m_listener != null) {
            m_listener.openEventStory(story);
        }
    }

    public void onEventStoryUsernameClicked(final EventStory story)
    {
        if (m_listener != null) {
            // The user id comes from the event story's nested account rather than a field on the
            // story itself.
            m_listener.openUserAccount(story.account.id);
        }
    }

    /////////////////////////////////////////////////////////////////
    ///            TellMyStorysAdapter.ClickListener implementation

    public void onTellStoryClicked(final ContributorStory story)
    {
        if (m_listener != null) {
            m_listener.openTellContributorStory(story);
        }
    }

    public void onManageTellingStoriesClicked()
    {
        if (m_listener != null) {
            m_listener.openManageTellStories();
        }
    }

    /**
     * Progress events arrive for every upload; an id with no known upload is ignored, and only
     * my-story uploads refresh the tile.
     */
    @Subscribe
    public void onUploadProgressEvent(final PhotoUploadProgressEvent event)
    {
        UploadPhoto photo = UploadPhotoUtil.sharedInstance().getUploadPhotoForId(event.m_uploadPhotoId);
        if (photo != null)
        {
            if (photo.uploadPhotoType == UploadPhoto.UploadPhotoType.UploadPhotoTypeMyStory)
            {
                updateMyStoryCardUI();
            }
        }
    }

    @Subscribe
    public void onUploadFinishedEvent(final UploadFinishedEvent event)
    {
    }

    /**
     * Refetches the local user's story; the tile is updated when that fetch completes in
     * onAllCompleted.
     */
    @Subscribe
    public void onMyStoryChangedEvent(final MyStoryChangedEvent event)
    {
        loadMyStory();
    }

    /**
     * Redraws the whole friends row so the own-story tile reflects the new profile; events for
     * other users' profiles are ignored.
     */
    @Subscribe
    public void onUserProfileChanged(UserProfileChangedEvent event)
    {
        String userId = UserData.getLocalUserId();
        if (event.m_profile != null && userId.equals(event.m_profile.id)) {
            m_friendsMyStoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the matching collaborator story from the fetcher's held results and rebuilds the row
     * from them, without a new network fetch.
     */
    @Subscribe
    public void onStoryUploadFinished(StoryUploadFinishedEvent event) {
        if (event == null || event.m_photo == null) {
            return;
        }

        if (m_collaboratorStoriesDataFetcher != null) {
            m_collaboratorStoriesDataFetcher.removeStoryWithId(event.m_photo.eventstory_id);
            fillTellMyStoryStories();
        }
    }

    /////////////////////////////////////////////////////////////////
    ///            MyFriendsStoriesDataFetcher.Listener implementation

    public void onAllStoriesPulled(final MyFriendsStoriesDataFetcher fetcher)
    {
        // Reads results from the m_myFriendsStoriesFetcher field rather than from the fetcher
        // argument.
        fillMyFriendsStories();
    }

    /////////////////////////////////////////////////////////////////
    ///            BaseDataFetcher.DataFetcherListener implementation

    @Override
    public void onItemAdded(BaseDataFetcher fetcher, int index) {

    }

    @Override
    public void onItemRemoved(BaseDataFetcher fetcher, int index) {

    }

    @Override
    public void onItemUpdated(BaseDataFetcher fetcher, int index) {

    }

    /**
     * Dispatches by reference. Only the my-story fetcher stops the refresh spinner: after a
     * pull-to-refresh starts four loads, the spinner stops as soon as my-story completes, even if
     * event stories are still loading.
     */
    public void onAllCompleted(final BaseDataFetcher fetcher)
    {
        if (fetcher == m_eventStoriesDataFetcher) {
            fillEventStories();
        } else if (fetcher == m_myStoryDataFetcher) {
            m_swipeRefreshLayout.setRefreshing(false);
            updateMyStoryCardUI();
        } else if (fetcher == m_collaboratorStoriesDataFetcher) {
            fillTellMyStoryStories();
        }
    }

    @Override
    public void onPageFailed(BaseDataFetcher fetcher, String message) {

    }

    @Override
    public void onPageCompleted(BaseDataFetcher fetcher) {

    }

    //////////////////////////////////////////////////////////////////////
    ///             MyFriendsStoriesDataFetcher.Listener methods

    public void onStoriesPageCompleted(final MyFriendsStoriesDataFetcher fetcher)
    {

    }

    public void onStoriesPageFailed(final MyFriendsStoriesDataFetcher fetcher, final String message)
    {

    }

    //////////////////////////////////////////////////////////////////////
    ///             InfinitelyScrollable methods

    public boolean canLoadMore()
    {
        // Always false, and onLoadMore does nothing, so rows change only through reload, the fetch
        // callbacks and bus events.
        return false;
    }

    public void onLoadMore()
    {

    }

    @Override
    public boolean showSpinnerOnLoading() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }
}
