/*
 * Feeds a sectioned invitee list to a RecyclerView. InviteesDataController maps each flat position
 * to an IndexPath, which is either a section header or a row; a row with no person is treated as a
 * group. The adapter picks the holder type from that mapping and binds each holder with the
 * controller's data. It passes itself to the holders as their click listener and forwards each
 * click, with its section, row and position, to the one Listener set through setListener.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zennerix.R;
import com.zennerix.model.common.IndexPath;
import com.zennerix.model.common.Person;
import com.zennerix.model.event.invitees.InviteeGroupMapped;

public class InviteesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements InviteeViewHolder.InviteeRowClickListener, InviteeGroupViewHolder.GroupRowClickListener
{
    private static final String TAG = "InviteesAdapter";

    /**
     * The ordinal of each value is the RecyclerView view type number, which onCreateViewHolder
     * maps back through values().
     */
    private enum ViewType {
        Header,
        Group,
        Invitee
    }

	/**
	 * Outside receiver for clicks from every row type. While none is set, clicks are dropped.
	 */
	public interface Listener
	{
        void onInviteeClicked( final Person invitee, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView );
        void onGroupClicked( final InviteeGroupMapped inviteeGroup, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView );
        void onGroupDeleteClicked( final InviteeGroupMapped inviteeGroup, final int sectionIndex, final int rowIndex, final int absolutePosition, final View listItemView );
	}

    private final Context           m_context;
    private final LayoutInflater    m_inflater;
    private Listener                m_listener;
    /**
     * Source of every position mapping, title, group and person; getItemCount reports 0 while it
     * is null.
     */
    private InviteesDataController m_inviteeDataController;

    public InviteesAdapter( final Context context, final InviteesDataController inviteesDataController )
    {
        m_context = context;
        m_inflater = LayoutInflater.from( context );
        m_inviteeDataController = inviteesDataController;
    }

    public void setListener( final Listener listener )
    {
        m_listener = listener;
    }

    @Override
    public int getItemViewType( final int position )
    {
        // Unlike getItemCount, this throws when the controller is missing instead of treating the
        // list as empty.
        if (m_inviteeDataController == null)
        {
            throw new RuntimeException("InviteesAdapter getViewType called but inviteeDataController not set");
        } else {
            IndexPath indexPath = m_inviteeDataController.getIndexPathForPosition( position );
            if ( indexPath.isHeader ) {
                return ViewType.Header.ordinal();
            } else {
                // A row with no person is taken to be a group row, and onBindViewHolder then asks
                // groupForIndexPath for its group.
                Person person = m_inviteeDataController.personForIndexPath( indexPath.sectionIndex, indexPath.rowIndex );
                if ( person == null ) {
                    return ViewType.Group.ordinal();
                } else {
                    return ViewType.Invitee.ordinal();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        View view;

        // viewType comes from getItemViewType as an enum ordinal; a number outside the enum throws
        // an array index error here, before the switch runs.
        ViewType type = ViewType.values()[viewType];

        switch (type) {
            case Header: {
                view = m_inflater.inflate(R.layout.invitee_row_header, parent, false);
                return new InviteeHeaderViewHolder(view);
            }
            case Group: {
                view = m_inflater.inflate(R.layout.invitee_row_group, parent, false);
                return new InviteeGroupViewHolder(view);
            }
            case Invitee: {
                view = m_inflater.inflate(R.layout.invitee_row_invitee, parent, false);
                return new InviteeViewHolder(view);
            }
        }
        // Java does not count a switch over an enum as covering every case, so the method needs
        // this line after the switch.
        throw new IllegalArgumentException("invalid viewType " + viewType);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
    {
        // The type is recomputed from the current data and checked against the holder's class,
        // because the holder was made for its view type when it was created. On a mismatch, the
        // error is logged and the holder is left unbound.
        ViewType type = ViewType.values()[getItemViewType (position)];
        IndexPath indexPath = m_inviteeDataController.getIndexPathForPosition( position );

        if ( type == ViewType.Header && holder instanceof InviteeHeaderViewHolder)
        {
            InviteeHeaderViewHolder headerHolder = (InviteeHeaderViewHolder)holder;
            headerHolder.configureViewHolder(m_inviteeDataController.headerTitleForSectionIndex(indexPath.sectionIndex));
        }
        else if ( type == ViewType.Group && holder instanceof InviteeGroupViewHolder)
        {
            InviteeGroupViewHolder groupHolder = (InviteeGroupViewHolder)holder;
            InviteeGroupMapped group = m_inviteeDataController.groupForIndexPath( indexPath.sectionIndex, indexPath.rowIndex );
            if ( group != null ) {
                // The bind position is stored in the holder and reported later as
                // absolutePosition.
                groupHolder.configureViewHolder(group, indexPath.sectionIndex, indexPath.rowIndex, position, this);
            } else {
                Log.e( TAG, "ERROR: InviteesAdapter::onBindViewHolder group is null");
            }
        }
        else if ( type == ViewType.Invitee && holder instanceof InviteeViewHolder )
        {
            InviteeViewHolder inviteeHolder = (InviteeViewHolder)holder;
            Person person = m_inviteeDataController.personForIndexPath( indexPath.sectionIndex, indexPath.rowIndex );
            if ( person != null ) {
                // Selection state is read from the controller at bind time. A later change shows
                // on an on-screen row after a rebind or a call to
                // InviteeViewHolder.updateSelected.
                inviteeHolder.configureViewHolder(person, indexPath.sectionIndex, indexPath.rowIndex, position, m_inviteeDataController.isPersonSelected(person), this );
            } else {
                Log.e( TAG, "ERROR: InviteesAdapter::onBindViewHolder personForRow is null");
            }
        }
        else
        {
            Log.e(TAG, "ERROR: ViewHolder Type and provided ViewHolder do not match");
        }
    }

    @Override
    public int getItemCount()
    {
        // Without a controller the list is empty.
        if ( m_inviteeDataController == null ) return 0;
        // One header row per section plus the rows of every section
        int count = m_inviteeDataController.numberOfSections();
        // end keeps the section count, because count grows inside the loop and must not change how
        // many sections are visited. Example: 2 sections with 3 and 1 rows give 2 + 3 + 1 = 6
        // positions.
        for ( int i = 0, end = count; i < end; ++i ) {
            count += m_inviteeDataController.numberOfRowsInSection(i);
        }
        return count;
    }

    /**
     * This and the two group callbacks below forward to m_listener unchanged and do nothing when
     * no listener is set.
     */
    @Override
    public void onInviteeClicked( Person invitee, int sectionIndex, int rowIndex, int absolutePosition, View listItemView )
    {
        if ( m_listener != null )
        {
            m_listener.onInviteeClicked( invitee, sectionIndex, rowIndex, absolutePosition, listItemView );
        }
    }

    @Override
    public void onGroupClicked( InviteeGroupMapped inviteeGroup, int sectionIndex, int rowIndex, int absolutePosition, View listItemView )
    {
        if ( m_listener != null )
        {
            m_listener.onGroupClicked( inviteeGroup, sectionIndex, rowIndex, absolutePosition, listItemView );
        }
    }

    @Override
    public void onDeleteGroupClicked( InviteeGroupMapped inviteeGroup, int sectionIndex, int rowIndex, int absolutePosition, View listItemView )
    {
        if ( m_listener != null )
        {
            m_listener.onGroupDeleteClicked(inviteeGroup, sectionIndex, rowIndex, absolutePosition, listItemView);
        }
    }
}
