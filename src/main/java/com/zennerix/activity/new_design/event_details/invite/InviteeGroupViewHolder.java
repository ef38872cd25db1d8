/*
 * Shows one invitee group as a list row: a title and a horizontal strip of member avatars, inside
 * a swipe-reveal layout that uncovers a delete control. For each bind, the adapter calls
 * configureViewHolder. It first clears the row through resetViewHolder, then stores the group, its
 * section, row and list position, and the listener. The two click handlers pass those stored
 * values back to the listener, so a click on a recycled row reports the group it currently shows.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.zennerix.R;
import com.zennerix.model.event.invitees.InviteeGroupMapped;
import com.zennerix.view.new_design.event.InviteeAvatarHorizontalListView;

import java.util.HashSet;

public class InviteeGroupViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Callbacks for taps on a group row. Each receives the values stored by the last
     * configureViewHolder call plus the row's root view.
     */
    public interface GroupRowClickListener
    {
        void onGroupClicked(final InviteeGroupMapped inviteeGroup, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView);
        void onDeleteGroupClicked(final InviteeGroupMapped inviteeGroup, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView);
    }

    @BindView(R.id.invitee_group_title_view ) TextView                      m_titleView;
    @BindView(R.id.invitee_group_invitees_widget) InviteeAvatarHorizontalListView m_inviteesWidget;


    /**
     * Public, so code outside the holder can reach the swipe state of this row.
     */
    @BindView(R.id.swipe_reveal_layout) public SwipeRevealLayout                   m_swipeRevealLayout;

    /**
     * Binding state from the last configure call; null and -1 after a reset mean the row is
     * unbound.
     */
    private InviteeGroupMapped  m_currentGroup;
    private int                 m_currentSectionIndex;
    private int                 m_currentRowIndex;
    private int                 m_currentAbsolutePosition;

    private GroupRowClickListener m_groupListener;

    public InviteeGroupViewHolder( final View itemView )
    {
        super( itemView );
        ButterKnife.bind( this, itemView );
    }

    /**
     * Puts the row back to its unbound state: an empty title, an empty avatar set and no listener,
     * so a click arriving after a reset is ignored.
     */
    public void resetViewHolder()
    {
        m_currentGroup = null;
        m_currentSectionIndex = -1;
        m_currentRowIndex = -1;
        m_currentAbsolutePosition = -1;
        m_titleView.setText( "" );
        m_inviteesWidget.setInvitees( itemView.getContext(), new HashSet<>() );
        m_groupListener = null;
    }

    /**
     * group must not be null, because its inner group name and its mapped invitees are read
     * directly. The avatar widget gets a new HashSet of the map's values, so invitees that are
     * equal to one another appear once.
     */
    public void configureViewHolder( final InviteeGroupMapped group, final int sectionIndex, final int rowIndex, final int absolutePosition, final GroupRowClickListener groupRowClickListener )
    {
        resetViewHolder();

        m_currentGroup = group;
        m_currentSectionIndex = sectionIndex;
        m_currentRowIndex = rowIndex;
        m_currentAbsolutePosition = absolutePosition;
        m_groupListener = groupRowClickListener;

        m_titleView.setText( group.inviteeGroup.name );
        m_inviteesWidget.setInvitees( itemView.getContext(), new HashSet<>( group.mappedInvitees.values() ));
    }

    @OnClick(R.id.group_row_click_capture_view)
    public void onClickGroup( final View view )
    {
        // While the row is swiped open, the first tap only closes it with animation and does not
        // report a group click.
        if ( m_swipeRevealLayout.isClosed() == false) {
            m_swipeRevealLayout.close(true);
        } else {
            if ( m_groupListener != null ) {
                m_groupListener.onGroupClicked( m_currentGroup, m_currentSectionIndex, m_currentRowIndex, m_currentAbsolutePosition, itemView);
            }
        }
    }

    @OnClick(R.id.delete_group_click_capture_view)
    public void onClickDeleteGroup( final View view )
    {
        if ( m_groupListener != null ) {
            // The row is closed without animation before the listener runs, so the delete handling
            // starts from a closed row.
            m_swipeRevealLayout.close(false);
            m_groupListener.onDeleteGroupClicked( m_currentGroup, m_currentSectionIndex, m_currentRowIndex, m_currentAbsolutePosition, itemView);
        }
    }
}
