/*
 * Holds the filter text, sort index and eight include switches shared by the manage stories tabs,
 * plus the three comparators and the type test that subclasses apply when they rebuild their rows.
 * The constructor stores only the sort index; the subclass keeps and filters the list itself. The
 * adapter reads rows through the abstract methods, and the subclass's view holders report taps,
 * which the controller forwards to m_listener. The setters here only store values, so a subclass
 * overrides them when a change must refilter.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.Constants;
import com.zennerix.model.story.telling_stories.TellStoryRequest;
import com.zennerix.model.story.telling_stories.TellStoryRequestBase;
import com.zennerix.model.story.telling_stories.TellStoryRequestGroup;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Rows of one manage stories tab for ManageTellingStoriesAdapter: subclasses keep the requests,
 * filter them by text and the active types and sort them by the sort index; this base keeps those
 * settings, the comparators and the type test.
 */
public abstract class ManageTellingStoriesBaseDataController {

    /**
     * Implemented by ManageTellingStoriesFragment. The sender is the controller that raised the tap.
     */
    public interface Listener {
        /**
         * Row taps carry the controller that owns the row, typed as the controller here rather
         * than as Object as in the callbacks below.
         */
        void onStoryItemTapped(final TellStoryRequest tellStoryRequest, final ManageTellingStoriesBaseDataController dataController);
        void onDeclineTellStoryTapped(final TellStoryRequest tellStoryRequest, final int rowIndex, final Object sender);
        void onTellStoryVideoTapped(final TellStoryRequest tellStoryRequest, final int rowIndex, final Object sender);
        void onTellStoryAudioTapped(final TellStoryRequest tellStoryRequest, final int rowIndex, final Object sender);
        void onDeclineGroupTellStoryTapped(final TellStoryRequestGroup tellStoryRequest, final int rowIndex, final Object sender);
        void onGroupTellStoryVideoTapped(final TellStoryRequestGroup tellStoryRequest, final int rowIndex, final Object sender);
        void onGroupTellStoryAudioTapped(final TellStoryRequestGroup tellStoryRequest, final int rowIndex, final Object sender);
        void onGroupItemHeightChanged(final int index);
    }

    /**
     * Null until setListener runs; the subclass checks it before forwarding a tap.
     */
    protected Listener m_listener;
    /**
     * The complete tab treats null like an empty string, so every row passes its text test.
     */
    protected String m_filterString;
    /**
     * Subclasses compare it with the ManageStoriesSortBarView index constants; in the complete tab
     * a value matching neither name constant sorts by time.
     */
    protected int m_sortIndex;

    /**
     * All switches start true, so every request passes until setActiveTypes runs.
     */
    protected boolean m_includeVideos = true;
    protected boolean m_includeAudios = true;
    protected boolean m_includeMusic = true;
    protected boolean m_includeDeclined = true;
    protected boolean m_includeExpired = true;
    protected boolean m_includeInfluencers = true;
    protected boolean m_includeSent = true;
    protected boolean m_includeRecv = true;

    /**
     * Case-insensitive ascending order of decoded user names, so "anna" and "Anna" compare equal
     * and keep their list order under a stable sort.
     */
    protected final Comparator<TellStoryRequestBase> m_sortUsernameComparator = new Comparator<TellStoryRequestBase>() {
        @Override
        public int compare(TellStoryRequestBase lhs, TellStoryRequestBase rhs) {
            return lhs.decodedUsername().compareToIgnoreCase(rhs.decodedUsername());
        }
    };

    /**
     * The same ordering, on the decoded event name.
     */
    protected final Comparator<TellStoryRequestBase> m_sortEventNameComparator = new Comparator<TellStoryRequestBase>() {
        @Override
        public int compare(TellStoryRequestBase lhs, TellStoryRequestBase rhs) {
            return lhs.decodedEventname().compareToIgnoreCase(rhs.decodedEventname());
        }
    };

    /**
     * Newest first; requests without a date go last.
     */
    protected final Comparator<TellStoryRequestBase> m_sortTimeComparator = new Comparator<TellStoryRequestBase>() {
        @Override
        public int compare(TellStoryRequestBase lhs, TellStoryRequestBase rhs) {
            final Date lhsDate = lhs.getRequestDate();
            final Date rhsDate = rhs.getRequestDate();
            // Example: lhs null and rhs set gives 1 - 0 = 1, so lhs sorts after; both null gives 0
            // and keeps their order.
            if (lhsDate == null || rhsDate == null) {
                return (lhsDate == null ? 1 : 0) - (rhsDate == null ? 1 : 0);
            }
            // The arguments are swapped so that a later date compares as smaller and comes first.
            return rhsDate.compareTo(lhsDate);
        }
    };

    /**
     * The requests are kept by the subclass, in the form its rows need.
     */
    public ManageTellingStoriesBaseDataController(final List<TellStoryRequestBase> tellStories, int sortIndex) {
        // tellStories is not read here; the subclass copies it after super returns.
        m_sortIndex = sortIndex;
    }

    public void setListener(final Listener listener) {
        m_listener = listener;
    }

    public void setFilterString(final String filterString) {
        m_filterString = filterString;
    }

    public void setSortIndex(final int sortIndex) {
        m_sortIndex = sortIndex;
    }

    /**
     * Only stores the values, with justInfluencers going into m_includeInfluencers; subclasses
     * refilter in their overrides.
     */
    public void setActiveTypes(boolean includeVideos, boolean includeAudios, boolean includeMusic, boolean includeDeclined, boolean includeExpired, boolean justInfluencers, boolean includeSent, boolean includeRecv) {
        m_includeVideos = includeVideos;
        m_includeAudios = includeAudios;
        m_includeMusic = includeMusic;
        m_includeDeclined = includeDeclined;
        m_includeExpired = includeExpired;
        m_includeInfluencers = justInfluencers;
        m_includeSent = includeSent;
        m_includeRecv = includeRecv;
    }

    /**
     * The same rules as TellStoryRequestGroup: influencer, declined and expired requests follow
     * their own switch before the commentary type counts. A group is shown while any of its
     * requests would be.
     */
    protected boolean isTellStoryTypeActive(final TellStoryRequestBase tellStoryRequestBase) {
        // A group passes if at least one member passes; a null or empty member list gives false,
        // which hides the group.
        if (tellStoryRequestBase instanceof TellStoryRequestGroup) {
            final List<TellStoryRequest> requests = ((TellStoryRequestGroup) tellStoryRequestBase).tellStoryRequests;
            if (requests != null) {
                for (TellStoryRequest request : requests) {
                    if (isTellStoryTypeActive(request)) {
                        return true;
                    }
                }
            }
            return false;
        }
        // Any other subclass of the base has no type to test and always passes.
        if (!(tellStoryRequestBase instanceof TellStoryRequest)) {
            return true;
        }
        final TellStoryRequest request = (TellStoryRequest) tellStoryRequestBase;
        // Order matters: an influencer request answers only to the influencer switch even when it
        // is also declined or expired, and a declined one ignores the expired switch. Example: a
        // declined audio request with audios on and declined off is hidden.
        if (request.isInfluencer()) return m_includeInfluencers;
        if (request.isDeclined()) return m_includeDeclined;
        if (request.isExpired()) return m_includeExpired;

        final Constants.StoryDictationType storyDictationType = request.getStoryDictationType();
        if (storyDictationType == Constants.StoryDictationType.AUDIO) return m_includeAudios;
        if (storyDictationType == Constants.StoryDictationType.VIDEO) return m_includeVideos;
        if (storyDictationType == Constants.StoryDictationType.MUSIC) return m_includeMusic;
        // A dictation type outside the three, or null, passes.
        return true;
    }

    /**
     * True while the filtered rows are non-empty.
     */
    public abstract boolean hasFilteredResults();

    public abstract int tableRowCount();

    /**
     * indexPath is a row position below tableRowCount().
     */
    public abstract void configureViewHolder(RecyclerView.ViewHolder holder, int indexPath);

    public abstract StoryRequestType itemTypeForIndex(int index);

    public abstract int rowHeightForIndex(Context context, int indexPath);
}
