/*
 * Defers everything to a swappable data controller. The controller maps each position to a
 * StoryRequestType, whose ordinal is the view type, and it supplies row heights and fills the
 * holders. The adapter only inflates the layout for that type and applies the height before
 * binding; replacing the controller redraws the whole list.
 */
package com.zennerix.activity.new_design.stories.manage_stories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;

/**
 * Shows the rows of whichever data controller it is given: the controller says each row's kind,
 * height and contents, the adapter makes the matching view holder.
 */
public class ManageTellingStoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context m_context;
    private final LayoutInflater m_inflater;
    /**
     * Not final so setDataController can swap it; a null controller makes getItemCount report an
     * empty list.
     */
    private ManageTellingStoriesBaseDataController m_dataController;

    public ManageTellingStoriesAdapter(final Context context, final ManageTellingStoriesBaseDataController dataController) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_dataController = dataController;
    }

    public void setDataController(final ManageTellingStoriesBaseDataController dataController) {
        m_dataController = dataController;
        // A full refresh, since the new controller's rows may differ in count and kind.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is turned back into the enum through values() in onCreateViewHolder, so the
        // enum's order must not change while the list is shown.
        return m_dataController.itemTypeForIndex(position).ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (StoryRequestType.values()[viewType]) {
            case StoryRequestTypeGroup:
                return new SentGroupTellStoryViewHolder(m_inflater.inflate(R.layout.sent_group_tell_story_item_row, parent, false));
            case StoryRequestTypeComplete:
                return new CompleteTellStoryViewHolder(m_inflater.inflate(R.layout.complete_tell_story_item_row, parent, false));
            case StoryRequestTypeReceived:
                return new SentRecvTellStoryViewHolder(m_inflater.inflate(R.layout.received_tell_story_item_row, parent, false));
            // Any type not named above, including sent rows, gets the sent layout with the same
            // holder class as received rows.
            default:
                return new SentRecvTellStoryViewHolder(m_inflater.inflate(R.layout.sent_tell_story_item_row, parent, false));
        }
    }

    /**
     * The row takes the height the controller gives; an open group is taller.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Set before configuring, so a recycled row takes its own height rather than the one from
        // its last position.
        holder.itemView.getLayoutParams().height = m_dataController.rowHeightForIndex(m_context, position);
        m_dataController.configureViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return (m_dataController != null) ? m_dataController.tableRowCount() : 0;
    }
}
