/*
 * Feeds the received-story list to a recycler view. It keeps a full copy of the received requests
 * and a filtered, sorted copy that every row method reads by index. Each setter updates the
 * inherited state first and then rebuilds the filtered copy, so the filter text, the active types
 * and the sort order always apply together. Row taps and decline taps go to the inherited listener
 * along with this controller. Every row reports the received type and has one fixed height.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.model.story.telling_stories.TellStoryRecvRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequestBase;
import com.zennerix.view.new_design.stories.ManageStoriesSortBarView;

import java.util.ArrayList;
import java.util.List;

public class ManageTellingStoriesReceivedDataController extends ManageTellingStoriesBaseDataController implements SentRecvTellStoryViewHolder.Listener {

    private static final String TAG = ManageTellingStoriesReceivedDataController.class.getSimpleName();

    /**
     * Full list of received requests, a shallow copy of the constructor argument so later changes
     * to the caller's list do not reach it.
     */
    private List<TellStoryRequestBase> m_receivedTellStories;

    /**
     * List that rows are read from, indexed by adapter position; it starts as the input in its
     * given order and is replaced by updateFilteredLists.
     */
    private List<TellStoryRequestBase> m_filteredReceivedTellStories;

    // constructor
    public ManageTellingStoriesReceivedDataController(final List<TellStoryRequestBase> tellStories, int sortIndex) {
        super(tellStories, sortIndex);

        // store our tell stories
        m_receivedTellStories = new ArrayList<>(tellStories);

        m_filteredReceivedTellStories = new ArrayList<>(tellStories);
    }

    @Override
    public boolean hasFilteredResults() {
        // Reports false both when the list is null and when it is empty.
        return m_filteredReceivedTellStories != null && m_filteredReceivedTellStories.size() > 0;
    }

    @Override
    public void setFilterString(final String filterString) {
        super.setFilterString(filterString);
        updateFilteredLists();
    }

    @Override
    public void setActiveTypes(boolean includeVideos, boolean includeAudios, boolean includeMusic, boolean includeDeclined, boolean includeExpired, boolean justInfluencers, boolean includeSent, boolean includeRecv) {
        super.setActiveTypes(includeVideos, includeAudios, includeMusic, includeDeclined, includeExpired, justInfluencers, includeSent, includeRecv);

        updateFilteredLists();
    }

    @Override
    public void setSortIndex(final int sortIndex) {
        super.setSortIndex(sortIndex);

        updateFilteredLists();
    }

    /**
     * Builds a fresh list: an entry stays if the filter is empty or appears, case-insensitively,
     * in its decoded username or event name, and its type is active. Example: filter "Ann" becomes
     * "ann" and keeps a user named "JoAnna".
     */
    public void updateFilteredLists() {
        m_filteredReceivedTellStories = new ArrayList<>();

        // A null filter is treated as empty, so every entry passes the text test and only the type
        // check applies.
        String lowercaseFilterString = "";
        if (m_filterString != null) {
            lowercaseFilterString = m_filterString.toLowerCase();
        }

        // go through all tell stories, filter out anything not matching the filter
        for (TellStoryRequestBase tellStory : m_receivedTellStories) {
            String lowercaseUserName = tellStory.decodedUsername().toLowerCase();
            String lowercaseEventName = tellStory.decodedEventname().toLowerCase();
            if (TextUtils.isEmpty(lowercaseFilterString) || lowercaseUserName.contains(lowercaseFilterString) || lowercaseEventName.contains(lowercaseFilterString)) {

                if (isTellStoryTypeActive(tellStory)) {
                    m_filteredReceivedTellStories.add(tellStory);
                }
            }
        }

        // sort lists based on the sort index
        if (m_sortIndex == ManageStoriesSortBarView.MANAGE_STORIES_SORT_USER_NAME_INDEX) {
            m_filteredReceivedTellStories.sort(m_sortUsernameComparator);
        } else if (m_sortIndex == ManageStoriesSortBarView.MANAGE_STORIES_SORT_EVENT_NAME_INDEX) {
            m_filteredReceivedTellStories.sort(m_sortEventNameComparator);
        } else {
            m_filteredReceivedTellStories.sort(m_sortTimeComparator);
        }
    }

    @Override
    public int tableRowCount() {
        // Returns zero rather than failing when the filtered list has not been set.
        return m_filteredReceivedTellStories != null ? m_filteredReceivedTellStories.size() : 0;
    }

    @Override
    public void configureViewHolder(RecyclerView.ViewHolder holder, int indexPath) {
        // Only this holder type is configured; the cast requires every received entry to be a
        // TellStoryRecvRequest.
        if (holder instanceof SentRecvTellStoryViewHolder) {
            ((SentRecvTellStoryViewHolder)holder).configureWithTellStoryRequest((TellStoryRecvRequest)m_filteredReceivedTellStories.get(indexPath), indexPath, this);
        }
    }

    @Override
    public StoryRequestType itemTypeForIndex(int index) {
        // Every row is the received type whatever its index, so the adapter always creates the
        // single-row holder.
        return StoryRequestType.StoryRequestTypeReceived;
    }

    @Override
    public int rowHeightForIndex(Context context, int indexPath) {
        // Every row gets the same height, read from the dimension the sent controller also uses
        // for its single rows.
        return context.getResources().getDimensionPixelSize(R.dimen.manage_stories_sent_row_height);
    }

    /**
     * rowIndex indexes the filtered list, so it must match the current filter and sort. Only
     * TellStoryRequest entries reach the listener, and nothing happens while no listener is set.
     */
    public void onRowClicked(int rowIndex) {
        TellStoryRequestBase tellStoryRequest = m_filteredReceivedTellStories.get(rowIndex);

        if (tellStoryRequest instanceof TellStoryRequest) {
            if (null != m_listener) {
                m_listener.onStoryItemTapped((TellStoryRequest)tellStoryRequest, this);
            }
        }
    }

    @Override
    public void onReceivedTellStoryClicked(TellStoryRequest storyRequest, int tappedIndex) {
        // The request passed in is ignored, and the entry is read again by index from the filtered
        // list.
        onRowClicked(tappedIndex);
    }

    @Override
    public void onSentTellStoryClicked(TellStoryRequest storyRequest, int tappedIndex) {
        onRowClicked(tappedIndex);
    }

    /**
     * Received rows take no action on video or audio clicks.
     */
    @Override
    public void onSentTellStoryVideoClicked(TellStoryRequest tellStorySentRequest, int indexPath) {
    }

    @Override
    public void onSentTellStoryAudioClicked(TellStoryRequest tellStorySentRequest, int indexPath) {
    }

    @Override
    public void onDeclineTellStoryClicked(TellStoryRequest tellStoryRequest, int tappedIndex) {
        // The tapped index is passed on unchanged as the row position.
        if (null != m_listener) {
            m_listener.onDeclineTellStoryTapped(tellStoryRequest, tappedIndex, this);
        }
    }
}
