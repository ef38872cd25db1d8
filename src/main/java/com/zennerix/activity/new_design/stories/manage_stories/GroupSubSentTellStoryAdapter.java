/*
 * Adapts a list of TellStoryRequest objects into RecyclerView rows that all share one layout and
 * one holder type. onBindViewHolder configures each GroupSubSentTellStoryViewHolder with its item
 * and position and passes this adapter as the holder's listener. The holder callbacks are then
 * relayed to an outer Listener registered through setListener, and the decline, video and audio
 * events are renamed for that interface. Any callback that arrives while no outer listener is set
 * is dropped.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.model.story.telling_stories.TellStoryRequest;

import java.util.List;

public class GroupSubSentTellStoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupSubSentTellStoryViewHolder.Listener {

    private static final String TAG = GroupSubSentTellStoryAdapter.class.getSimpleName();

    /**
     * Outer callbacks; each gets the request and adapter position that the holder stored when it
     * was last bound.
     */
    public interface Listener {
        void onGroupSubItemClicked(final TellStoryRequest in_requestRecv, final int in_index);
        void onGroupSubItemDeclineClicked(final TellStoryRequest in_requestRecv, final int in_index);
        void onGroupSubItemVideoClicked(final TellStoryRequest in_requestSent, final int in_index);
        void onGroupSubItemAudioClicked(final TellStoryRequest in_requestSent, final int in_index);
    }

    private final LayoutInflater m_inflater;
    private final Context m_context;
    /**
     * The caller's list is stored by reference, so the adapter sees later changes to it.
     * RecyclerView only redraws rows after the matching notify call.
     */
    private List<TellStoryRequest> m_tellStoryRequests;
    private Listener m_listener;

    public GroupSubSentTellStoryAdapter(final Context in_context,  final List<TellStoryRequest> in_tellStoryRequests) {
        super();

        m_context = in_context;
        m_inflater = LayoutInflater.from(in_context);
        m_tellStoryRequests = in_tellStoryRequests;
    }

    /**
     * May be called at any time, because each relay method reads m_listener when the event arrives
     * rather than when the row is bound.
     */
    public void setListener(final Listener in_listener) {
        m_listener = in_listener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int in_viewType) {
        // create a new view
        View itemView = m_inflater.inflate(R.layout.group_sub_sent_tell_story_item_row, parent, false);
        // attachToRoot is false so RecyclerView can add the row to the parent itself.
        return new GroupSubSentTellStoryViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder in_holder, int in_position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final TellStoryRequest requestSent = m_tellStoryRequests.get(in_position);
        // Every holder is created as GroupSubSentTellStoryViewHolder, so this check always passes
        // here; it guards the cast.
        if (in_holder instanceof GroupSubSentTellStoryViewHolder) {
            GroupSubSentTellStoryViewHolder holder = (GroupSubSentTellStoryViewHolder)in_holder;
            // The position is passed as the index, so the index later reported on a click is the
            // position at the time of binding.
            holder.configureWithTellStoryRequest(requestSent, in_position, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, matching the single layout that onCreateViewHolder inflates.
        return 0;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        return (m_tellStoryRequests != null) ? m_tellStoryRequests.size() : 0;
    }

    @Override
    public void onGroupSubItemClicked(final TellStoryRequest in_requestSent, final int in_index) {
        if (m_listener != null) {
            m_listener.onGroupSubItemClicked(in_requestSent, in_index);
        }
    }

    @Override
    public void onDeclineSubItemClicked(final TellStoryRequest in_requestSent, final int in_index) {
        if (m_listener != null) {
            m_listener.onGroupSubItemDeclineClicked(in_requestSent, in_index);
        }
    }

    @Override
    public void onSubItemVideoClicked(final TellStoryRequest in_requestSent, final int in_index) {
        if (m_listener != null) {
            m_listener.onGroupSubItemVideoClicked(in_requestSent, in_index);
        }
    }

    @Override
    public void onSubItemAudioClicked(final TellStoryRequest in_requestSent, final int in_index) {
        if (m_listener != null) {
            m_listener.onGroupSubItemAudioClicked(in_requestSent, in_index);
        }
    }
}
