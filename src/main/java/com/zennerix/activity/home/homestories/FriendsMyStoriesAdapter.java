/*
 * Supplies the friends story strip. Its first cell is always the local user's own story, and the
 * remaining cells are friends' stories taken from the list in order. Row 0 draws from UserData and
 * from the state passed to setHasMyStoryItems, while each later row maps to the list entry one
 * position earlier. Taps go to a ClickListener, and holders are reset through resetUI when they
 * are recycled.
 */
package com.zennerix.activity.home.homestories;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.UserData;
import com.zennerix.model.story.FriendStory;
import com.zennerix.view.InfiniteScrollingAdapter;
import com.zennerix.view.InfinitelyScrollable;

import java.util.Date;
import java.util.List;

public class FriendsMyStoriesAdapter extends InfiniteScrollingAdapter {
    private static final String TAG = "FriendsMyStoriesAdapter";

    public interface ClickListener {
        void onMyStoryClicked();
        void onAddToMyStoryClicked();
        void onFriendStoryClicked(final FriendStory story);
        void onFriendMyStoryUsernameClicked(final FriendStory story);
    }

    private ClickListener m_clickListener;
    /**
     * These three stay false, 0 and null until setHasMyStoryItems is first called, and only row 0
     * uses them.
     */
    private boolean m_hasMyStoryItems;
    private int m_streakCount;
    private Date m_streakEnd;
    private List<FriendStory> m_stories;

    public FriendsMyStoriesAdapter(Context context, List<FriendStory> stories, final InfinitelyScrollable infinitelyScrollable, ClickListener clickListener) {
        super(context, infinitelyScrollable);
        m_stories = stories;
        m_clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        View view = m_inflater.inflate(R.layout.friend_story_item, parent, false);
        return new FriendsMyStoryViewHolder(view);
    }

    /**
     * notifyDataSetChanged rebinds the rows, and that is how the local user cell at row 0 picks up
     * the new values.
     */
    public void setHasMyStoryItems(final boolean hasItems, final int streakCount, final Date streakEnd) {
        m_hasMyStoryItems = hasItems;
        m_streakCount = streakCount;
        m_streakEnd = streakEnd;
        notifyDataSetChanged();
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        // Only this adapter's own holder type is reset, and any other holder passed in is left
        // alone.
        if (holder instanceof FriendsMyStoryViewHolder) {
            ((FriendsMyStoryViewHolder)holder).resetUI();
        }
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
        FriendsMyStoryViewHolder myStoryHolder = (FriendsMyStoryViewHolder)holder;
        // The local user story cell is the 0th row, then we shift our data source index to compensate
        if (position == 0) {
            // The add button and the whole cell get separate listeners: the button leads to
            // onAddToMyStoryClicked and the cell to onMyStoryClicked.
            myStoryHolder.updateUIWithLocalUserStory(UserData.getLocalUserPerson(), m_hasMyStoryItems, m_streakCount, m_streakEnd, position);

            myStoryHolder.m_addMyStoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_clickListener != null) m_clickListener.onAddToMyStoryClicked();
                }
            });

            myStoryHolder.m_clickCaptureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_clickListener != null) m_clickListener.onMyStoryClicked();
                }
            });
        } else {
            // For example, position 3 reads m_stories.get(2). Position 0 never reaches this
            // branch, so the index is never negative.
            final FriendStory friendStory = m_stories.get(position - 1);
            myStoryHolder.updateUIWithFriendStory(friendStory, position);

            // Listeners are replaced on each bind, so a reused holder reports this row's story
            // rather than the one it last showed.
            myStoryHolder.m_clickCaptureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_clickListener != null)
                        m_clickListener.onFriendStoryClicked(friendStory);
                }
            });

            myStoryHolder.m_creatorClickCaptureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_clickListener != null) m_clickListener.onFriendMyStoryUsernameClicked(friendStory);
                }
            });
        }
    }

    @Override
    public int getItemCount2() {
        // One extra row for the local user's story cell
        return m_stories != null ? m_stories.size() + 1 : 1;
    }
}
