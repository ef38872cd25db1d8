/*
 * Feeds a list of invitee groups into a RecyclerView, one row per group showing its mapped
 * invitees as avatars and its name. Each bind stores the row's group in the holder's currentGroup,
 * and a click on the row passes that stored group to the GroupClickedListener. Because holders are
 * recycled, currentGroup always reflects the position last bound to that row.
 */
package com.zennerix.view.new_design.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zennerix.R;
import com.zennerix.model.event.invitees.InviteeGroupMapped;
import com.zennerix.view.new_design.event.InviteeAvatarHorizontalListView;

import java.util.HashSet;
import java.util.List;

/**
 * Declares the generic ViewHolder type but only ever creates GroupViewHolder, which is what makes
 * the cast in onBindViewHolder hold.
 */
public class UpdateGroupItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = UpdateGroupItemAdapter.class.getSimpleName();

    public interface GroupClickedListener {
        void onGroupClicked(final InviteeGroupMapped group);
    }

    /**
     * Non-static inner class so the click handler can reach the adapter's listener field.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind; a click before any bind would report null.
         */
        public InviteeGroupMapped currentGroup;
        @BindView(R.id.invitee_group_invitees_widget) InviteeAvatarHorizontalListView m_inviteesWidget;
        @BindView(R.id.invitee_group_title_view) TextView m_groupTitleView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.group_row_click_capture_view)
        public void onGroupCaptureViewClicked(final View view) {
            // A null listener makes row clicks do nothing.
            if (m_groupClickedListener != null) {
                m_groupClickedListener.onGroupClicked(currentGroup);
            }
        }
    }

    private List<InviteeGroupMapped> m_groups;

    private Context m_context;
    private LayoutInflater m_inflater;
    private GroupClickedListener m_groupClickedListener;

    public UpdateGroupItemAdapter(final Context context, final List<InviteeGroupMapped> groups, final GroupClickedListener listener) {
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_groups = groups;
        m_groupClickedListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows and never calls
        // onBindViewHolder.
        return m_groups != null ? m_groups.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates without attaching to the parent; RecyclerView adds the row itself.
        View view = m_inflater.inflate(R.layout.dialog_add_to_group_list_row, viewGroup, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder) viewHolder;

        InviteeGroupMapped group = m_groups.get(position);
        groupViewHolder.currentGroup = group;

        // Only the map's values are shown, deduplicated by the HashSet, so keys play no part in
        // the avatars.
        groupViewHolder.m_inviteesWidget.setInvitees(m_context, new HashSet<>(group.mappedInvitees.values()));
        groupViewHolder.m_groupTitleView.setText(group.inviteeGroup.name);
    }

}
