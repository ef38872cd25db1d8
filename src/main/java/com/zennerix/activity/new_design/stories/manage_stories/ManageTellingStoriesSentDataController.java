/*
 * Feeds the sent-story list to a recycler view, where runs of requests are merged into expandable
 * group rows. On construction, adjacent requests for the same event that are less than an hour
 * apart become one TellStoryRequestGroup. Both the grouped list and a filtered, sorted copy used
 * by rows are kept. The filter and type setters rebuild the filtered copy and also pass the new
 * settings into each group. Tapping a group toggles its identifier in m_openGroups, and that set
 * drives both the row height and the open state given to the group holder. Taps on single requests
 * and all media or decline actions go to the inherited listener.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequestBase;
import com.zennerix.model.story.telling_stories.TellStoryRequestGroup;
import com.zennerix.model.story.telling_stories.TellStorySentRequest;
import com.zennerix.view.new_design.stories.ManageStoriesSortBarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManageTellingStoriesSentDataController extends ManageTellingStoriesBaseDataController implements SentRecvTellStoryViewHolder.Listener, SentGroupTellStoryViewHolder.Listener {

    private static final String TAG = ManageTellingStoriesSentDataController.class.getSimpleName();
    /**
     * Equals 3,600,000 ms, one hour; two requests group only when the gap between them is strictly
     * below this.
     */
    private static final long INCLUDE_IN_GROUP_MILLISECONDS = 1000 * 60 * 60;

    // data
    private List<TellStoryRequestBase> m_sentTellStories;

    /**
     * Identifiers of expanded groups. They are keyed by identifier rather than by position, so the
     * open state survives filtering and re-sorting.
     */
    private Set<String> m_openGroups;

    /**
     * List that rows are read from by adapter position; single requests and groups are mixed in
     * it.
     */
    private List<TellStoryRequestBase> m_filteredSentTellStories;

    // constructor
    public ManageTellingStoriesSentDataController(final List<TellStoryRequestBase> tellStories, int sortIndex) {
        super(tellStories, sortIndex);

        // store our tell stories
        List<TellStoryRequestBase> sentTellStoryRequestGroups = listWithGroupsFromTellStoriesList(tellStories);

        // The grouped list is kept as the full source set; the filtered copy below starts in the
        // same order and is unsorted until a setter runs.
        m_sentTellStories = new ArrayList<>(sentTellStoryRequestGroups);

        m_filteredSentTellStories = new ArrayList<>(sentTellStoryRequestGroups);

        m_openGroups = new HashSet<>();
    }

    /**
     * Compares each request only with the one just before it in the input, so groups depend on
     * input order and can chain. Example: requests for one event at 0:00, 0:50 and 1:40 form one
     * group, because each gap is 50 minutes, even though the first and last are 100 minutes apart.
     */
    private List<TellStoryRequestBase> listWithGroupsFromTellStoriesList(List<TellStoryRequestBase> sentTellStories) {
        List<TellStoryRequestBase> groupedTellStories = new ArrayList<>();

        // parse the tell stories and group them by event and time
        List<TellStoryRequest> currentGroup = null;
        TellStoryRequest previousTellRequest = null;
        for (TellStoryRequestBase tellStoryRequestBase : sentTellStories) {
            if (tellStoryRequestBase instanceof TellStoryRequest) {
                TellStoryRequest request = (TellStoryRequest)tellStoryRequestBase;
                // A request with a null date never joins a group; it closes any open group and
                // starts fresh as a single entry.
                if (null != previousTellRequest &&
                    previousTellRequest.event_id.equals(request.event_id) &&
                    null != previousTellRequest.request_date &&
                    null != request.request_date &&
                    Math.abs(previousTellRequest.request_date.getTime() - request.request_date.getTime()) < INCLUDE_IN_GROUP_MILLISECONDS ) {
                    // stories are for the same event and within the given time range of each other, so group them together
                    if (currentGroup == null) {
                        // create a new group starting with previous request
                        currentGroup = new ArrayList<>();
                        // The previous request is already the last single entry in
                        // groupedTellStories; it stays there until the group closes.
                        currentGroup.add(previousTellRequest);
                    }
                    // Members after the first go only into currentGroup, so the last element of
                    // groupedTellStories stays the group's first request.
                    currentGroup.add(request);
                } else {
                    if (currentGroup != null) {
                        // group ends here, store the group so far as a new group
                        TellStoryRequestGroup groupRequest = new TellStoryRequestGroup(currentGroup);
                        // Removes that first request, left as a single entry, and puts the whole
                        // group in its place.
                        groupedTellStories.remove(groupedTellStories.size() - 1);
                        groupedTellStories.add(groupRequest);
                        currentGroup = null;

                    }
                    // add the tell story to the sorted list
                    groupedTellStories.add(request);
                }
                // Updated for every valid request, so the next one is compared with its direct
                // neighbour and not with the group's start.
                previousTellRequest = request;
            } else {
                // Entries of other types are logged and dropped. They do not reset
                // previousTellRequest, so requests on either side of them can still group.
                Log.e(TAG, "ERROR: sorting initial tell story requests into groups, invalid type supplied");
            }
        }

        // add last group
        if (currentGroup != null) {
            // group ends here, store the group so far as a new group
            TellStoryRequestGroup groupRequest = new TellStoryRequestGroup(currentGroup);
            // A group still open at the end of the input is closed the same way, replacing its
            // first request.
            groupedTellStories.remove(groupedTellStories.size() - 1);
            groupedTellStories.add(groupRequest);
        }

        // Returns a new list; the constructor then copies it again for both the full and the
        // filtered lists.
        return new ArrayList<>(groupedTellStories);
    }

    @Override
    public boolean hasFilteredResults() {
        return m_filteredSentTellStories != null && m_filteredSentTellStories.size() > 0;
    }

    @Override
    public void setFilterString(final String filterString) {
        super.setFilterString(filterString);
        updateFilteredLists();
        // Every group receives the new filter string, including groups hidden now.
        for (TellStoryRequestBase requestBase : m_sentTellStories) {
            // Only group entries take the filter string; single requests are matched only by
            // updateFilteredLists.
            if (requestBase instanceof TellStoryRequestGroup) {
                ((TellStoryRequestGroup)requestBase).setFilterString(filterString);
            }
        }
    }

    @Override
    public void setActiveTypes(boolean includeVideos, boolean includeAudios, boolean includeMusic, boolean includeDeclined, boolean includeExpired, boolean justInfluencers, boolean includeSent, boolean includeRecv) {
        super.setActiveTypes(includeVideos, includeAudios, includeMusic, includeDeclined, includeExpired, justInfluencers, includeSent, includeRecv);
        updateFilteredLists();
        // As with the filter, every group receives the new types, including groups hidden now.
        for (TellStoryRequestBase requestBase : m_sentTellStories) {
            if (requestBase instanceof TellStoryRequestGroup) {
                ((TellStoryRequestGroup)requestBase).setActiveTypes(includeVideos, includeAudios, includeMusic, includeDeclined, includeExpired, justInfluencers, includeSent, includeRecv);
            }
        }
    }

    @Override
    public void setSortIndex(final int sortIndex) {
        super.setSortIndex(sortIndex);
        updateFilteredLists();
    }

    /**
     * Same matching as for received stories, but a group entry is tested as a whole through its
     * own decoded username and event name.
     */
    public void updateFilteredLists() {
        m_filteredSentTellStories = new ArrayList<>();

        String lowercaseFilterString = "";
        if (m_filterString != null) {
            lowercaseFilterString = m_filterString.toLowerCase();
        }

        // go through all tell stories, filter out anything not matching the filter
        for (TellStoryRequestBase tellStoryGroup : m_sentTellStories) {
            String lowercaseUserName = tellStoryGroup.decodedUsername().toLowerCase();
            String lowercaseEventName = tellStoryGroup.decodedEventname().toLowerCase();
            if (TextUtils.isEmpty(lowercaseFilterString) || lowercaseUserName.contains(lowercaseFilterString) || lowercaseEventName.contains(lowercaseFilterString)) {
                if (isTellStoryTypeActive(tellStoryGroup)) {
                    m_filteredSentTellStories.add(tellStoryGroup);
                }
            }
        }

        // sort lists based on the sort index
        if (m_sortIndex == ManageStoriesSortBarView.MANAGE_STORIES_SORT_USER_NAME_INDEX) {
            // Any other sort index falls back to the time comparator.
            m_filteredSentTellStories.sort(m_sortUsernameComparator);
        } else if (m_sortIndex == ManageStoriesSortBarView.MANAGE_STORIES_SORT_EVENT_NAME_INDEX) {
            m_filteredSentTellStories.sort(m_sortEventNameComparator);
        } else {
            m_filteredSentTellStories.sort(m_sortTimeComparator);
        }
    }

    @Override
    public int tableRowCount() {
        return m_filteredSentTellStories != null ? m_filteredSentTellStories.size() : 0;
    }

    @Override
    public void configureViewHolder(RecyclerView.ViewHolder holder, int indexPath) {
        // A single-row holder is configured only when its entry is a TellStorySentRequest;
        // otherwise the holder is left as it was.
        if (holder instanceof SentRecvTellStoryViewHolder) {
            if (m_filteredSentTellStories.get(indexPath) instanceof TellStorySentRequest) {
                ((SentRecvTellStoryViewHolder) holder).configureWithTellStoryRequest((TellStorySentRequest) m_filteredSentTellStories.get(indexPath), indexPath, this);
            }
        } else if (holder instanceof SentGroupTellStoryViewHolder) {
            // correct type, get our requests and configure
            SentGroupTellStoryViewHolder groupHolder = (SentGroupTellStoryViewHolder)holder;
            TellStoryRequestBase requestBase = m_filteredSentTellStories.get(indexPath);
            // Open state comes from m_openGroups by identifier, so it is the same after the row
            // moves within the list.
            boolean requestOpen = isRequestOpen(indexPath);
            // The cast relies on itemTypeForIndex having reported a group here, so the adapter
            // created this holder type.
            groupHolder.configureWithTellStoryRequest((TellStoryRequestGroup)requestBase, indexPath, requestOpen, this);
        }
    }

    @Override
    public StoryRequestType itemTypeForIndex(int index) {
        // Anything that is not a group, including types other than TellStorySentRequest, is
        // reported as a sent row.
        if (m_filteredSentTellStories.get(index) instanceof TellStoryRequestGroup) {
            return StoryRequestType.StoryRequestTypeGroup;
        } else {
            return StoryRequestType.StoryRequestTypeSent;
        }
    }

    @Override
    public int rowHeightForIndex(Context context, int indexPath) {
        TellStoryRequestBase base = m_filteredSentTellStories.get(indexPath);
        if (base instanceof TellStoryRequestGroup) {
            // Height depends on whether the group is open, so asking again after a toggle gives
            // the new height.
            boolean isGroupOpen = m_openGroups.contains(base.identifier);
            TellStoryRequestGroup groupRequest = (TellStoryRequestGroup)base;
            return SentGroupTellStoryViewHolder.heightForGroupRequest(context, groupRequest, isGroupOpen);
        }

        // Single rows use one fixed height.
        return context.getResources().getDimensionPixelSize(R.dimen.manage_stories_sent_row_height);
    }

    public boolean isRequestOpen(int requestIndex) {
        TellStoryRequestBase base = m_filteredSentTellStories.get(requestIndex);
        // Returns false for a null entry or an identifier that is not in the open set.
        return (null != base && m_openGroups.contains(base.identifier));
    }

    /**
     * For a group, only the open set changes; nothing is redrawn or reported here. A single
     * request goes to the listener, and nothing happens while none is set.
     */
    public void onRowClicked(int rowIndex) {
        TellStoryRequestBase tellStoryRequestBase = m_filteredSentTellStories.get(rowIndex);

        // toggle expanded row
        if (tellStoryRequestBase instanceof TellStoryRequestGroup) {
            if (m_openGroups.contains(tellStoryRequestBase.identifier)) {
                m_openGroups.remove(tellStoryRequestBase.identifier);
            } else {
                m_openGroups.add(tellStoryRequestBase.identifier);
            }
        } else if (tellStoryRequestBase instanceof TellStoryRequest) {
            if (null != m_listener) {
                m_listener.onStoryItemTapped((TellStoryRequest)tellStoryRequestBase, this);
            }
        }
    }

    @Override
    public void onReceivedTellStoryClicked(TellStoryRequest storyRequest, int tappedIndex) {
        onRowClicked(tappedIndex);
    }

    @Override
    public void onSentTellStoryClicked(TellStoryRequest storyRequest, int tappedIndex) {
        onRowClicked(tappedIndex);
    }

    @Override
    public void onGroupItemClicked(TellStoryRequestGroup tellStoryGroup, int groupIndex) {
        // Tapping a group header toggles its expanded state through onRowClicked.
        onRowClicked(groupIndex);
    }

    @Override
    public void onGroupTellStoryVideoClicked(TellStoryRequestGroup tellStoryRequestGroup, int groupIndex) {
        if (null != m_listener) {
            // Group video taps are passed on with the group's row index.
            m_listener.onGroupTellStoryVideoTapped(tellStoryRequestGroup, groupIndex, this);
        }
    }

    @Override
    public void onGroupTellStoryAudioClicked(TellStoryRequestGroup tellStoryRequestGroup, int groupIndex) {
        if (null != m_listener) {
            // Group audio taps are passed on the same way.
            m_listener.onGroupTellStoryAudioTapped(tellStoryRequestGroup, groupIndex, this);
        }
    }

    @Override
    public void onDeclineGroupTellStoryClicked(TellStoryRequestGroup tellStoryRequestGroup, int groupIndex) {
        if (null != m_listener) {
            // A decline tap on the whole group goes to the listener with the group and its row
            // index.
            m_listener.onDeclineGroupTellStoryTapped(tellStoryRequestGroup, groupIndex, this);
        }
    }

    @Override
    public void onGroupItemHeightChanged(int groupIndex) {
        if (null != m_listener) {
            // Lets the listener update the layout once an expanding or collapsing group changes
            // height.
            m_listener.onGroupItemHeightChanged(groupIndex);
        }
    }

    @Override
    public void onGroupSubTellStoryClicked(TellStoryRequest tellStoryRequest, int groupIndex, int subRowIndex) {
        if (null != m_listener) {
            // we need to handle this as if the user has clicked on the individual tell story
            m_listener.onStoryItemTapped(tellStoryRequest, this);
        }
    }

    @Override
    public void onGroupSubTellStoryDeclineClicked(TellStoryRequest tellStoryRequest, int groupIndex, int subRowIndex) {
        if (null != m_listener) {
            // The group's row index, not subRowIndex, is passed as the index for a decline inside
            // a group.
            m_listener.onDeclineTellStoryTapped(tellStoryRequest, groupIndex, this);
        }
    }

    @Override
    public void onGroupSubTellStoryVideoClicked(TellStoryRequest tellStoryRequest, int groupIndex, int subRowIndex) {
        if (null != m_listener) {
            // As with decline, the index passed on is the group's row index.
            m_listener.onTellStoryVideoTapped(tellStoryRequest, groupIndex, this);
        }
    }

    @Override
    public void onGroupSubTellStoryAudioClicked(TellStoryRequest tellStoryRequest, int groupIndex, int subRowIndex) {
        if (null != m_listener) {
            // Audio for a sub-row also passes the group's row index.
            m_listener.onTellStoryAudioTapped(tellStoryRequest, groupIndex, this);
        }
    }

    @Override
    public void onDeclineTellStoryClicked(TellStoryRequest tellStoryRequest, int tappedIndex) {
        if (null != m_listener) {
            // A decline on a single sent row passes that row's own index.
            m_listener.onDeclineTellStoryTapped(tellStoryRequest, tappedIndex, this);
        }
    }

    @Override
    public void onSentTellStoryVideoClicked(TellStoryRequest tellStorySentRequest, int requestIndex) {
        if (null != m_listener) {
            // Video for a single sent row passes that row's index.
            m_listener.onTellStoryVideoTapped(tellStorySentRequest, requestIndex, this);
        }
    }

    @Override
    public void onSentTellStoryAudioClicked(TellStoryRequest tellStorySentRequest, int requestIndex) {
        if (null != m_listener) {
            // Audio for a single sent row passes that row's index.
            m_listener.onTellStoryAudioTapped(tellStorySentRequest, requestIndex, this);
        }
    }
}
