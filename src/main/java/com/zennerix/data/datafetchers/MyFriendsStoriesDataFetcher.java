package com.zennerix.data.datafetchers;

import com.zennerix.ZenneRixApp;
import com.zennerix.model.story.FriendStory;
import com.zennerix.restapi.Responses;
import com.zennerix.restapi.RestAPI;
import com.zennerix.restapi.RetrofitCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

/**
 * Pulls the friends stories list in one request and keeps the results until the next fetch starts.
 */
public class MyFriendsStoriesDataFetcher {

    ///region - Constructor

    public MyFriendsStoriesDataFetcher()
    {
        super();

        // Created once and reused; each fetch clears this list instead of replacing it, and copies
        // handed out earlier are unaffected.
        m_storiesResultsArray = new ArrayList<>();
    }

    ///endregion


    ///region - Public Methods

    /**
     * Get the fetched friends stories
     * @return - a copy of the fetched stories
     */
    public ArrayList<FriendStory> getStoriesResults()
    {
        // A new list, so callers cannot change the stored results; the FriendStory objects inside
        // are shared.
        return new ArrayList<>(m_storiesResultsArray);
    }

    /**
     * Cancel the current fetch operation
     */
    public void cancel()
    {
        // Only drops the listener: a request in flight still runs and appends its results, but
        // nobody is notified.
        m_listener = null;
    }

    /**
     * Set the listener that will be notified on completion of the stories pull
     * @param listener - the listener to be notified
     */
    public void setListener(final Listener listener)
    {
        m_listener = listener;
    }

    /**
     * Perform the entire fetch operation
     */
    public void fetchMyFriendsStories()
    {
        //set get current time
        m_initialRequestTime = (new Date()).getTime();

        //clear all fetched data
        m_storiesResultsArray.clear();

        //fetch/refresh the entire list
        fetchNextStoriesPage();
    }

    ///endregion


    ///region - Private Methods
    /**
     * fetch the next page of stories, or initate the fetch with the first page
     */
    private void fetchNextStoriesPage()
    {
        // Captured per request; if fetchMyFriendsStories runs again before this response arrives,
        // m_initialRequestTime changes and this response is ignored.
        final long p_fetchTime = m_initialRequestTime;

        //make the api call to the server and pull data
        RestAPI.getFriendsStories(new RetrofitCallback<Responses.GetFriendsStoriesResponse>(ZenneRixApp.getAppContext()) {
            @Override
            public void success(Responses.GetFriendsStoriesResponse responseData) {
                //check fetch time if still valid to proceed
                if (p_fetchTime != m_initialRequestTime) return;

                //sort by update date, newest first
                responseData.mystories.sort(new Comparator<FriendStory>() {
                    @Override
                    public int compare(FriendStory o1, FriendStory o2) {
                        // Stories without an update date sort after dated ones instead of
                        // throwing on the null.
                        if (o1.updated == null) return o2.updated == null ? 0 : 1;
                        if (o2.updated == null) return -1;
                        // Arguments reversed so later dates sort first.
                        return o2.updated.compareTo(o1.updated);
                    }
                });

                //append any results to the array
                m_storiesResultsArray.addAll(responseData.mystories);

                //notify we're done
                if (m_listener != null) m_listener.onAllStoriesPulled(MyFriendsStoriesDataFetcher.this);
            }

            @Override
            public void failure() {
                //check fetch time if still valid to proceed
                if (p_fetchTime != m_initialRequestTime) return;

                // The message is fixed, so the listener gets no detail about the cause.
                if (m_listener != null) m_listener.onStoriesPageFailed(MyFriendsStoriesDataFetcher.this, "Failed to fetch pull friends stories");
            }
        });
    }

    ///endregion



    ///region - Listener
    /**
     * Listener used to notify when the stories fetch operation is complete
     */
    public interface Listener
    {
        /**
         * Notify when we've completed a set of stories
         * @param fetcher - the fetcher
         */
        void onStoriesPageCompleted(final MyFriendsStoriesDataFetcher fetcher);

        /**
         * Notify when the current page failed to finish loading
         * @param fetcher
         * @param errorMessage
         */
        void onStoriesPageFailed(final MyFriendsStoriesDataFetcher fetcher, final String errorMessage);

        /**
         * Notify when all stories have been pulled
         * @param fetcher - the fetcher
         */
        void onAllStoriesPulled(final MyFriendsStoriesDataFetcher fetcher);
    }
    ///endregion


    ///region - Individual Message storage
    /**
     * storage array
     */
    private ArrayList<FriendStory> m_storiesResultsArray;


    ///endregion


    ///region - Private Properties
    private long m_initialRequestTime;

    /**
     * Null means nobody is notified; cancel() sets it back to null.
     */
    private Listener m_listener;
    ///endregion
}
