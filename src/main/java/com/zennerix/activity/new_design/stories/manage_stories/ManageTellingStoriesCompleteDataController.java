/*
 * Keeps the full list of completed tell story requests and a derived filtered list that the
 * adapter reads. Each filter, type or sort setter stores its value through the base and then
 * rebuilds the filtered list with updateFilteredLists, so after each setter the rows follow the
 * latest settings. Every row is of the complete type with one fixed height, and a row tap goes
 * back to the listener with this controller as sender.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.model.story.telling_stories.TellStoryCompleteRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequestBase;
import com.zennerix.view.new_design.stories.ManageStoriesSortBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are completed tell story requests, sent and received alike. Besides the text and types
 * they are filtered by direction, which only this tab's stats view offers.
 */
public class ManageTellingStoriesCompleteDataController extends ManageTellingStoriesBaseDataController implements CompleteTellStoryViewHolder.Listener {

    /**
     * Own copy of the input list, not changed afterwards; every rebuild starts from it.
     */
    private final List<TellStoryRequestBase> m_completeTellStories;

    /**
     * Starts as an unsorted copy of the input, so rows keep input order until a setter or
     * updateFilteredLists runs.
     */
    private List<TellStoryRequestBase> m_filteredCompleteTellStories;

    public ManageTellingStoriesCompleteDataController(final List<TellStoryRequestBase> tellStories, int sortIndex) {
        super(tellStories, sortIndex);

        m_completeTellStories = new ArrayList<>(tellStories);
        m_filteredCompleteTellStories = new ArrayList<>(tellStories);
    }

    @Override
    public boolean hasFilteredResults() {
        return m_filteredCompleteTellStories.size() > 0;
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
     * Rebuilds the filtered list from the full list: a case-insensitive match on user or event
     * name, the active types and direction, then the sort.
     */
    public void updateFilteredLists() {
        // Built fresh from the full list on each call, so a switch turned back on brings its rows
        // back.
        m_filteredCompleteTellStories = new ArrayList<>();

        // A null filter becomes empty, which lets every row past the text test. Example: filter
        // "Ann" becomes "ann" and matches the user name "Joanna"; toLowerCase here uses the
        // default locale.
        final String lowercaseFilterString = (m_filterString != null) ? m_filterString.toLowerCase() : "";

        for (TellStoryRequestBase tellStory : m_completeTellStories) {
            if (TextUtils.isEmpty(lowercaseFilterString) || tellStory.decodedUsername().toLowerCase().contains(lowercaseFilterString) || tellStory.decodedEventname().toLowerCase().contains(lowercaseFilterString)) {
                // Direction check: outgoing rows need m_includeSent, all others m_includeRecv;
                // with both off nothing is shown.
                if (isTellStoryTypeActive(tellStory) && (tellStory.isOutgoing() ? m_includeSent : m_includeRecv)) {
                    m_filteredCompleteTellStories.add(tellStory);
                }
            }
        }

        // Any index other than the two name constants sorts newest first.
        if (m_sortIndex == ManageStoriesSortBarView.MANAGE_STORIES_SORT_USER_NAME_INDEX) {
            m_filteredCompleteTellStories.sort(m_sortUsernameComparator);
        } else if (m_sortIndex == ManageStoriesSortBarView.MANAGE_STORIES_SORT_EVENT_NAME_INDEX) {
            m_filteredCompleteTellStories.sort(m_sortEventNameComparator);
        } else {
            m_filteredCompleteTellStories.sort(m_sortTimeComparator);
        }
    }

    @Override
    public int tableRowCount() {
        return m_filteredCompleteTellStories.size();
    }

    @Override
    public void configureViewHolder(RecyclerView.ViewHolder holder, int indexPath) {
        // Rows that are not TellStoryCompleteRequest, or holders of another class, are left as
        // they are; an index at or past tableRowCount() throws.
        if (holder instanceof CompleteTellStoryViewHolder && m_filteredCompleteTellStories.get(indexPath) instanceof TellStoryCompleteRequest) {
            ((CompleteTellStoryViewHolder) holder).configureWithTellStoryCompleteRequest((TellStoryCompleteRequest) m_filteredCompleteTellStories.get(indexPath), indexPath, this);
        }
    }

    @Override
    public StoryRequestType itemTypeForIndex(int index) {
        // Every row has the same type, whatever the index.
        return StoryRequestType.StoryRequestTypeComplete;
    }

    @Override
    public int rowHeightForIndex(Context context, int indexPath) {
        // Every row gets the same height.
        return context.getResources().getDimensionPixelSize(R.dimen.manage_stories_sent_row_height);
    }

    @Override
    public void onCompleteStoryRowClicked(final TellStoryCompleteRequest tellStoryRequest, final int index) {
        // Taps before setListener are dropped, and the index is not passed on.
        if (null != m_listener) {
            m_listener.onStoryItemTapped(tellStoryRequest, this);
        }
    }
}
