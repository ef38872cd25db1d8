/*
 * Header row of a section in the invitee list, showing the section title that the adapter passes
 * in.
 */
package com.zennerix.activity.new_design.event_details.invite;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennerix.R;

public class InviteeHeaderViewHolder extends RecyclerView.ViewHolder
{
    @BindView(R.id.invitee_header_title_view ) TextView  m_inviteeTitleText;
    @BindView(R.id.invitee_header_background_view) View     m_backgroundView;

    public InviteeHeaderViewHolder( final View itemView )
    {
        super( itemView );
        ButterKnife.bind( this, itemView );
    }

    /**
     * Clears the title. configureViewHolder overwrites the title without calling this first.
     */
    public void resetViewHolder() {
        m_inviteeTitleText.setText("");
    }

    public void configureViewHolder( final String title )
    {
        m_inviteeTitleText.setText( title );
    }
}
