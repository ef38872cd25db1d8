/*
 * Shows a searchable list of story collaborators in a RecyclerView and tracks, per collaborator
 * id, whether each is not invited, being invited, or invited by audio or video. setCollaborators
 * must run first: it stores the full list, seeds the state map and builds the Filter, so before it
 * the list is empty, getFilter returns null and state updates cannot run. Filtering swaps the
 * shown list for a subset of the full one, while invite states live in a separate map looked up by
 * id at bind time. A tap on a row's post button hands the invitee to the ClickListener and then
 * reports it as inviting.
 */
package com.zennerix.activity.stories.collaborators;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;
import com.zennerix.adapter.SearchableAdapter;
import com.zennerix.restapi.Responses;
import com.zennerix.util.ImageUtil;
import com.zennerix.util.PPTextUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StoryCollaboratorUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SearchableAdapter{
    //region members
    private static final String TAG = "StoryCollaboratorUsersAdapter";

    private final Context m_context;
    private final LayoutInflater m_inflater;

    /**
     * Full list from setCollaborators; the filter always searches this one.
     */
    private List<Responses.EventInvitee> m_collaborators;
    /**
     * List currently shown; positions in getItem and onBindViewHolder index into this one, not the
     * full list.
     */
    private List<Responses.EventInvitee> m_filteredCollaborators;

    private Filter m_filter;

    public enum ContributorItemState {
        ContributorItemStateNotInvited,
        ContributorItemStateInviting,
        ContributorItemStateInvited
    }

    public enum ContributorInviteType {
        ContributorInviteTypeVideo,
        ContributorInviteTypeAudio
    }

    public static final class ContributorInviteState {
        public ContributorItemState state;
        public ContributorInviteType type;
    }

    /**
     * Keyed by invitee getId(); entries are changed in place, so a click listener holding one sees
     * later updates.
     */
    private Map<String, ContributorInviteState> m_collaboratorInviteStates;

    //endregion
    private final ClickListener m_clickListener;
    private String m_currentUserId;

    public StoryCollaboratorUsersAdapter(final Context context, final ClickListener clickListener,
                                         final String currentUserId) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_clickListener = clickListener;
        m_currentUserId = currentUserId;
    }

    /**
     * Applies each entry through notifyInviteStateChange and removes it from the passed map, so
     * the caller's map is empty afterwards; ids with no row are dropped without effect.
     */
    public void updateWithInviteeStates(Map<String, ContributorInviteState> invitees) {
        if( invitees != null && invitees.size() > 0) {
            for (Iterator<Map.Entry<String, ContributorInviteState>> inviteesIterator = invitees.entrySet().iterator(); inviteesIterator.hasNext(); ) {
                Map.Entry<String, ContributorInviteState> entry = inviteesIterator.next();
                ContributorInviteState value = entry.getValue();
                notifyInviteStateChange(entry.getKey(), value.state, value.type);

                inviteesIterator.remove();
            }
        }
    }

    /**
     * Replaces the data and resets every invitee to NotInvited with Audio type, discarding earlier
     * states. Invitees sharing an id share one state because the later put overwrites the earlier.
     * The list must be non-null since it is iterated.
     */
    public void setCollaborators(List<Responses.EventInvitee> invitees) {
        m_collaborators = invitees;
        m_filteredCollaborators = invitees;

        m_collaboratorInviteStates = new HashMap<>();
        for(Responses.EventInvitee invitee: invitees) {
            StoryCollaboratorUsersAdapter.ContributorInviteState state = new StoryCollaboratorUsersAdapter.ContributorInviteState();
            state.state = StoryCollaboratorUsersAdapter.ContributorItemState.ContributorItemStateNotInvited;
            state.type = StoryCollaboratorUsersAdapter.ContributorInviteType.ContributorInviteTypeAudio;
            m_collaboratorInviteStates.put(invitee.getId(), state);
        }

        m_filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android runs this off the main thread; matching is case-insensitive because both
                // sides are lowercased.
                final String lowerCaseConstraint = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // An empty constraint returns the full collaborator list.
                if (!TextUtils.isEmpty(lowerCaseConstraint)) {
                    test(results, lowerCaseConstraint);
                } else {
                    results.values = m_collaborators;
                    results.count = m_collaborators.size();
                }

                return results;
            }

            // Keeps collaborators whose full name or username contains the constraint
            private void test(FilterResults results, String lowerCaseConstraint) {
                final List<Responses.EventInvitee> list = m_collaborators;

                int count = list.size();
                final ArrayList<Responses.EventInvitee> nlist = new ArrayList<>(count);

                for (Responses.EventInvitee p : list) {
                    String fullName = "";
                    // For constraint "n sm", Ann Smith matches because her name becomes "ann
                    // smith"; a null first name yields " smith", which still matches "smith".
                    fullName += ((p.first_name != null ? p.first_name.toLowerCase() : "") + " " + (p.last_name != null ? p.last_name.toLowerCase() : ""));

                    if (fullName.contains(lowerCaseConstraint) ||  (p.username != null && p.username.toLowerCase().contains(lowerCaseConstraint))) {
                        nlist.add(p);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // getItemCount treats a null value as empty.
                m_filteredCollaborators = (List<Responses.EventInvitee>) results.values;
                // Redraws every row because the shown list was swapped wholesale.
                notifyDataSetChanged();
            }

        };
        notifyDataSetChanged();
    }

    /**
     * Updates the state in place and redraws all rows; an id with no entry is ignored. Needs
     * setCollaborators to have run, since the map is created there.
     */
    public void notifyInviteStateChange(final String userId, final ContributorItemState inviteState, final ContributorInviteType inviteType) {
        ContributorInviteState state = m_collaboratorInviteStates.get(userId);
        if (state != null) {
            state.state = inviteState;
            state.type = inviteType;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View view = m_inflater.inflate(R.layout.contributor_guest_item, viewGroup, false);
        return new CollaboratorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final CollaboratorViewHolder holder = (CollaboratorViewHolder) viewHolder;

        final Responses.EventInvitee collaborator = getItem(position);

        holder.m_name.setText(PPTextUtils.decodeUTF8EncodedString(m_context.getString(R.string.full_name, collaborator.first_name, collaborator.last_name)));
        holder.m_username.setText(PPTextUtils.decodeUTF8EncodedString(collaborator.username));

        // Holders are recycled, so a photo load still pending for this view's previous invitee is
        // cancelled before the new image or placeholder is set.
        Picasso.with(holder.itemView.getContext()).cancelRequest(holder.m_userPhoto);

        if(!TextUtils.isEmpty(collaborator.profile_pic)) {
            final String url = ImageUtil.compatibleImageUrl(collaborator.profile_pic);
            // compatibleImageUrl may yield null or empty; both fall back to the placeholder, as a
            // missing profile_pic does.
            if (url != null && url.length() > 0) {
                ImageUtil.setProfilePic(collaborator.user_id, holder.m_userPhoto, url, R.drawable.no_image_icon);
            }
            else
                holder.m_userPhoto.setImageResource(R.drawable.no_image_icon);
        }
        else {
            holder.m_userPhoto.setImageResource(R.drawable.no_image_icon);
        }

        // Stripes by position in the shown list: odd positions get off-white, even ones white, so
        // position 3 is off-white; stripes shift as filtering moves rows.
        holder.itemView.setBackgroundColor(position % 2 == 1 ? ContextCompat.getColor(holder.itemView.getContext(), R.color.slightly_off_white_color) : ContextCompat.getColor(holder.itemView.getContext(), R.color.white));

        // Every invitee from setCollaborators has an entry, so this lookup relies on the shown
        // item coming from that list.
        final ContributorInviteState itemInviteState = m_collaboratorInviteStates.get(collaborator.getId());

        // INVISIBLE rather than GONE keeps each control's space, so the row layout does not shift
        // between states.
        if (itemInviteState.state == ContributorItemState.ContributorItemStateNotInvited) {
            holder.m_postButton.setVisibility(View.VISIBLE);
            holder.m_progressSpinner.setVisibility(View.INVISIBLE);
            holder.m_audioIcon.setVisibility(View.INVISIBLE);
            holder.m_videoIcon.setVisibility(View.INVISIBLE);
            holder.m_name.setTextColor(ContextCompat.getColor(m_context, R.color.dark_text));
        }
        else if (itemInviteState.state == ContributorItemState.ContributorItemStateInviting) {
            holder.m_postButton.setVisibility(View.INVISIBLE);
            holder.m_progressSpinner.setVisibility(View.VISIBLE);
            holder.m_audioIcon.setVisibility(View.INVISIBLE);
            holder.m_videoIcon.setVisibility(View.INVISIBLE);
            holder.m_name.setTextColor(ContextCompat.getColor(m_context, R.color.light_grey));
        }
        else {
            // Invited: only the icon matching the invite type is shown.
            holder.m_postButton.setVisibility(View.INVISIBLE);
            holder.m_progressSpinner.setVisibility(View.INVISIBLE);
            holder.m_audioIcon.setVisibility(itemInviteState.type == ContributorInviteType.ContributorInviteTypeAudio ? View.VISIBLE : View.INVISIBLE);
            holder.m_videoIcon.setVisibility(itemInviteState.type == ContributorInviteType.ContributorInviteTypeVideo ? View.VISIBLE : View.INVISIBLE);
            holder.m_name.setTextColor(ContextCompat.getColor(m_context, R.color.light_grey));
        }

        // Each bind installs a new listener that replaces the one for the holder's previous
        // invitee; it checks the state at tap time, so taps while not in NotInvited do nothing,
        // and a null listener leaves the button inert.
        holder.m_postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInviteState.state == ContributorItemState.ContributorItemStateNotInvited && m_clickListener != null) {
                    m_clickListener.onClickUser(collaborator);
                    // The listener is told first, then the state is updated by user_id with the
                    // Video type.
                    notifyInviteStateChange(collaborator.user_id, ContributorItemState.ContributorItemStateInviting, ContributorInviteType.ContributorInviteTypeVideo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero before setCollaborators.
        return m_filteredCollaborators != null ? m_filteredCollaborators.size() : 0;
    }

    /**
     * Position indexes the filtered list and must be below getItemCount.
     */
    public Responses.EventInvitee getItem(int position) {
        return m_filteredCollaborators.get(position);
    }



    //region CollaboratorViewHolder
    static class CollaboratorViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.user_photo) ImageView m_userPhoto;
        @BindView(R.id.name_text_view) TextView m_name;
        @BindView(R.id.username_text_view) TextView m_username;
        @BindView(R.id.post_button) ImageButton m_postButton;
        @BindView(R.id.progress_spinner) ProgressBar m_progressSpinner;
        @BindView(R.id.audio_icon) ImageView m_audioIcon;
        @BindView(R.id.video_icon) ImageView m_videoIcon;

        public CollaboratorViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding; the returned unbinder is
            // not kept, so these views stay referenced for the holder's life.
            ButterKnife.bind(this, itemView);
        }
    }
    //endregion

    @Override
    public Filter getFilter() {
        // Null until setCollaborators builds the filter.
        return m_filter;
    }

    /**
     * Receives the invitee whose post button was tapped while still not invited.
     */
    public interface ClickListener {
        void onClickUser(final Responses.EventInvitee collaborator);
    }
}
